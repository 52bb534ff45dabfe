/* Stand-in: universal-image-loader's listener.ImageLoadingListener under its ProGuard name "com.b.a.b.f.a_2". */
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b_2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface a_2 {
	/** onLoadingStarted */
	void a(String imageUri, View view);

	/** onLoadingFailed */
	void a(String imageUri, View view, b_2 failReason);

	/** onLoadingComplete */
	void a(String imageUri, View view, Bitmap loadedImage);

	/** onLoadingCancelled */
	void b(String imageUri, View view);

	/** Hands UIL's events on to a listener of this shape. */
	final class Adapter implements ImageLoadingListener {
		private final a_2 listener;

		private Adapter(a_2 listener) {
			this.listener = listener;
		}

		public static ImageLoadingListener of(a_2 listener) {
			return listener == null ? null : new Adapter(listener);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			listener.a(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			listener.a(imageUri, view, new b_2());
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			listener.a(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			listener.b(imageUri, view);
		}
	}
}
