/* Stand-in: universal-image-loader's core.ImageLoader under the renamed "com.imageloader.display.ImageDisplay"; hands on to UIL 1.9.5. */
package com.imageloader.display;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplay {
	private static final ImageDisplay instance = new ImageDisplay();

	public static ImageDisplay getInstance() {
		return instance;
	}

	public void displayImage(String uri, ImageView view, DisplayOptions options) {
		ImageLoader.getInstance().displayImage(uri, view, options.options);
	}
}
