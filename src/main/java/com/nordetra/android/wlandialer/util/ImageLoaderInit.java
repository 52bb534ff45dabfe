/*
 * Sets up the process-wide Universal Image Loader, which has to be initialized before any display
 * call. Every image shows the wifidefault drawable while loading, for an empty URI and on failure,
 * and is cached both in memory and on disk.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderInit {

	public static void initImageLoader(Context context) {
		try {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.wifidefault) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.wifidefault)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.wifidefault) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置图片在内存中缓存。
					.cacheOnDisc(true).build();

			// Memory-cached bitmaps are limited to 480x800 and only one size per image is kept in
			// memory. The memory and disk caches are each 2 MB (2 * 1024 * 1024 = 2,097,152
			// bytes).
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.memoryCacheExtraOptions(480, 800)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.discCacheSize(2 * 1024 * 1024)
					.writeDebugLogs()
					.defaultDisplayImageOptions(options)
					.build();
			// Initialize ImageLoader with configur
			ImageLoader.getInstance().init(config);
		} catch (Exception exc) {
			LogTool.e(exc);
		}

	}
}
