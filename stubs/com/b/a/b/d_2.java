/* Stand-in: universal-image-loader's core.ImageLoader under its ProGuard name "com.b.a.b.d_2"; hands on to UIL 1.9.5. */
package com.b.a.b;

import android.widget.ImageView;

import com.b.a.b.f.a_2;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
	private static final d_2 instance = new d_2();

	/** getInstance */
	public static d_2 a() {
		return instance;
	}

	/** displayImage */
	public void a(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(uri, view);
	}

	/** displayImage with options */
	public void a(String uri, ImageView view, c_2 options) {
		ImageLoader.getInstance().displayImage(uri, view, options.options);
	}

	/** displayImage with a listener */
	public void a(String uri, ImageView view, a_2 listener) {
		ImageLoader.getInstance().displayImage(uri, view, a_2.Adapter.of(listener));
	}

	/** displayImage with options and a listener */
	public void a(String uri, ImageView view, c_2 options, a_2 listener) {
		ImageLoader.getInstance().displayImage(uri, view, options.options, a_2.Adapter.of(listener));
	}

	/** loadImage */
	public void a(String uri, a_2 listener) {
		ImageLoader.getInstance().loadImage(uri, a_2.Adapter.of(listener));
	}
}
