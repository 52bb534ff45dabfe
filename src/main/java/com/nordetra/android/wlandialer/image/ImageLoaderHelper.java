package com.nordetra.android.wlandialer.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a picture from its address through the image loader that util.ImageLoaderInit sets up.
 */
public class ImageLoaderHelper {

	public static void displayImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
