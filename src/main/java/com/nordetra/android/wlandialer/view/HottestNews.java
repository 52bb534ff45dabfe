/*
 * Shows a news block: a headline entry, three further entries, a loading spinner, a failure notice
 * that hides itself, and refresh and more links. A caller runs initViews with a Context after the
 * children are attached, which also starts the spinner rotating, and then binds entries and
 * listeners. Images are looked up through DbHelper by URL and, on a miss, fetched through
 * ImageLoaderHelper with the result passed back to DbHelper. setProgressVisibility and
 * showLoadingFailed toggle the spinner and the failure notice. A Timer plus a Handler bring the
 * hiding of the notice back to the thread that built the view.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.image.ImageLoaderHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HottestNews extends LinearLayout {

	private RelativeLayout headNewsLayout;
	private LinearLayout firstNewsLayout;
	private LinearLayout secondNewsLayout;
	private LinearLayout thirdNewsLayout;
	private ImageView headNewsImage;
	private ImageView firstNewsImage;
	private ImageView secondNewsImage;
	private ImageView thirdNewsImage;
	private TextView hottestNewsTitle;
	private TextView headNewsTitle;
	private TextView firstNewsTitle;
	private TextView secondNewsTitle;
	private TextView thirdNewsTitle;
	private LinearLayout newsProgress;
	private LinearLayout loadingFailed;
	private TextView refreshNews;
	private TextView moreNews;
	
	public HottestNews(Context context) {
		super(context);
	}
	
	public HottestNews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HottestNews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Collects all child views and starts the rotation on progress_img once; nothing in this class
	 * clears that animation afterwards. The refresh link starts enabled.
	 */
	public void initViews(Context context) {
		headNewsLayout = (RelativeLayout) findViewById(R.id.head_news_layout);
		firstNewsLayout = (LinearLayout) findViewById(R.id.first_news_layout);
		secondNewsLayout = (LinearLayout) findViewById(R.id.second_news_layout);
		thirdNewsLayout = (LinearLayout) findViewById(R.id.third_news_layout);
		headNewsImage = (ImageView) findViewById(R.id.head_news_image);
		firstNewsImage = (ImageView) findViewById(R.id.first_news_image);
		secondNewsImage = (ImageView) findViewById(R.id.second_news_image);
		thirdNewsImage = (ImageView) findViewById(R.id.third_news_image);
		hottestNewsTitle = (TextView) findViewById(R.id.hottest_news_title);
		headNewsTitle = (TextView) findViewById(R.id.head_news_title);
		firstNewsTitle = (TextView) findViewById(R.id.first_news_title);
		secondNewsTitle = (TextView) findViewById(R.id.second_news_title);
		thirdNewsTitle = (TextView) findViewById(R.id.third_news_title);
		newsProgress = (LinearLayout) findViewById(R.id.news_progress);
		Animation progress_anim = AnimationUtils.loadAnimation(context, R.anim.animation_rotate);
		// Replaces whatever interpolator the animation resource set with a linear one, so the spin
		// runs at a constant speed.
		progress_anim.setInterpolator(context, android.R.interpolator.linear);
		findViewById(R.id.progress_img).startAnimation(progress_anim);
		loadingFailed = (LinearLayout) findViewById(R.id.loading_failed);
		refreshNews = (TextView) findViewById(R.id.refresh_news);
		refreshNews.setEnabled(true);
		moreNews = (TextView) findViewById(R.id.more_news);
	}
	
	public void bindHeadNews(final Context context, String image, CharSequence title) {
		// A DbHelper hit shows the stored bitmap immediately. Null falls through to a download
		// whose completed bitmap is saved back with saveNewsBitmap under the loader-reported URI.
		// The three other bind methods repeat this flow for their own image and title.
		Bitmap bmp = DbHelper.loadNewsBitmap(context, image);
		if (bmp != null) {
			headNewsImage.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(image, headNewsImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveNewsBitmap(context, imageUri, loadedImage);
				}
			});
		}
		// The title is set at once in both branches, so it can show before the downloaded image.
		headNewsTitle.setText(title);
	}
	
	public void bindFirstNews(final Context context, String image, CharSequence title) {
		Bitmap bmp = DbHelper.loadNewsBitmap(context, image);
		if (bmp != null) {
			firstNewsImage.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(image, firstNewsImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveNewsBitmap(context, imageUri, loadedImage);
				}
			});
		}
		firstNewsTitle.setText(title);
	}
	
	public void bindSecondNews(final Context context, String image, CharSequence title) {
		Bitmap bmp = DbHelper.loadNewsBitmap(context, image);
		if (bmp != null) {
			secondNewsImage.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(image, secondNewsImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveNewsBitmap(context, imageUri, loadedImage);
				}
			});
		}
		secondNewsTitle.setText(title);
	}
	
	public void bindThirdNews(final Context context, String image, CharSequence title) {
		Bitmap bmp = DbHelper.loadNewsBitmap(context, image);
		if (bmp != null) {
			thirdNewsImage.setImageBitmap(bmp);
		} else {
			ImageLoaderHelper.displayImage(image, thirdNewsImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					DbHelper.saveNewsBitmap(context, imageUri, loadedImage);
				}
			});
		}
		thirdNewsTitle.setText(title);
	}
	
	public void setProgressVisibility(int visibility) {
		// Showing the spinner also hides any failure notice, so the two never appear together. Any
		// other value, such as INVISIBLE or GONE, changes only the spinner and leaves the failure
		// notice as it was.
		if (visibility == View.VISIBLE) {
			newsProgress.setVisibility(View.VISIBLE);
			loadingFailed.setVisibility(View.GONE);
		} else {
			newsProgress.setVisibility(visibility);
		}
	}
	
	/**
	 * The handler is created during construction, so the no-argument Handler binds to the Looper
	 * of the thread that builds the view. Messages therefore run there, which lets a Timer
	 * callback get loadingFailed hidden; the message content is ignored.
	 */
	private Handler loadingFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingFailed.setVisibility(View.GONE);
		}
	};
	
	public void showLoadingFailed() {
		newsProgress.setVisibility(View.GONE);
		loadingFailed.setVisibility(View.VISIBLE);
		// Each call starts a fresh Timer whose thread waits 5000 ms and then posts to
		// loadingFailedHandler, so the notice hides about five seconds after it appears. If
		// setProgressVisibility(VISIBLE) hides it earlier, the pending post still fires and simply
		// sets GONE again.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				loadingFailedHandler.sendEmptyMessage(0);
			}
		}, 5000);
	}
	
	/**
	 * Changes only the enabled state and leaves the listener in place; while disabled, the link
	 * ignores taps.
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshNews.setEnabled(enabled);
	}
	
	public void setMoreNewsClickListener(OnClickListener listener) {
		moreNews.setOnClickListener(listener);
	}
	
	public void setRefreshClickListener(OnClickListener listener) {
		refreshNews.setOnClickListener(listener);
	}
	
	/**
	 * The headline and the three news click setters attach to the whole entry containers, not just
	 * the image or title.
	 */
	public void setHeadNewsClickListener(OnClickListener listener) {
		headNewsLayout.setOnClickListener(listener);
	}
	
	public void setFirstNewsClickListener(OnClickListener listener) {
		firstNewsLayout.setOnClickListener(listener);
	}
	
	public void setSecondNewsClickListener(OnClickListener listener) {
		secondNewsLayout.setOnClickListener(listener);
	}
	
	public void setThirdNewsClickListener(OnClickListener listener) {
		thirdNewsLayout.setOnClickListener(listener);
	}
}
