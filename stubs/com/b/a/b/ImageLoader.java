/* Stand-in: universal-image-loader's core.ImageLoader under its real name in the ProGuard package; hands on to UIL 1.9.5. */
package com.b.a.b;

import android.widget.ImageView;

public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
		d_2.a().a(uri, view, options.options);
	}
}
