/*
 * Shows three tappable entries, each a container with an image and a title, inside a LinearLayout
 * whose children come from an inflated layout. Once the view tree is in place, a caller runs
 * initViews to look up the child views. It then calls the bind methods to fill each entry and the
 * click setters to wire each container. Images are first requested from DbHelper by URL. On a null
 * result they are fetched through ImageLoaderHelper, and the finished bitmap is handed back to
 * DbHelper under the URI the loader reports.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.image.ImageLoaderHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ContentNavigate extends LinearLayout {
	
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	
	public ContentNavigate(Context context) {
		super(context);
	}
	
	public ContentNavigate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public ContentNavigate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Every other method uses these fields, so this must run first. findViewById only searches
	 * descendants already attached to this view; if they are missing, the fields stay null and
	 * later calls throw NullPointerException.
	 */
	public void initViews() {
		layout1 = (LinearLayout) findViewById(R.id.content_layout1);
		layout2 = (LinearLayout) findViewById(R.id.content_layout2);
		layout3 = (LinearLayout) findViewById(R.id.content_layout3);
		image1 = (ImageView) findViewById(R.id.content_image1);
		text1 = (TextView) findViewById(R.id.content_text1);
		image2 = (ImageView) findViewById(R.id.content_image2);
		text2 = (TextView) findViewById(R.id.content_text2);
		image3 = (ImageView) findViewById(R.id.content_image3);
		text3 = (TextView) findViewById(R.id.content_text3);
	}
	
	public void bindItem1(final Context context, String url, CharSequence title) {
		// A non-null bitmap from DbHelper is shown at once and no download starts; null means the
		// image must come from ImageLoaderHelper.
		Bitmap bmp = DbHelper.loadContentBitmap(context, url);
		if (bmp != null) {
			image1.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(url, image1, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Passes the downloaded bitmap to DbHelper keyed by the URI the loader
					// reports, pairing with the loadContentBitmap lookup at the top of the method.
					DbHelper.saveContentBitmap(context, imageUri, loadedImage);
				}
			});
		}
		// The title is set straight away in both branches, so on a miss the text can appear before
		// the image finishes loading.
		text1.setText(title);
	}
	
	/**
	 * Same lookup-then-download flow as bindItem1, aimed at the second entry's image and title.
	 */
	public void bindItem2(final Context context, String url, CharSequence title) {
		Bitmap bmp = DbHelper.loadContentBitmap(context, url);
		if (bmp != null) {
			image2.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(url, image2, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveContentBitmap(context, imageUri, loadedImage);
				}
			});
		}
		text2.setText(title);
	}
	
	/**
	 * Same flow again for the third entry.
	 */
	public void bindItem3(final Context context, String url, CharSequence title) {
		Bitmap bmp = DbHelper.loadContentBitmap(context, url);
		if (bmp != null) {
			image3.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(url, image3, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveContentBitmap(context, imageUri, loadedImage);
				}
			});
		}
		text3.setText(title);
	}
	
	/**
	 * Clicks attach to the whole container of each entry, so a tap on its image or its text
	 * triggers the listener.
	 */
	public void setItem1ClickListener(OnClickListener listener) {
		layout1.setOnClickListener(listener);
	}
	
	public void setItem2ClickListener(OnClickListener listener) {
		layout2.setOnClickListener(listener);
	}

	public void setItem3ClickListener(OnClickListener listener) {
		layout3.setOnClickListener(listener);
	}
}
