/*
 * Draws progress as a child ImageView whose width is the layout width times currentProgress
 * divided by maxProgress. updateBar rebuilds that view from the bar drawable each time.
 * setProgress stores the value and posts progressThread to a main-looper handler, so its run
 * method executes on the UI thread, not as a new thread. barWidth is learned only in onDraw, and
 * setBarDrawable must be called before any update draws.
 */
package com.nordetra.android.wlandialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ProgressBar extends RelativeLayout {
	int barWidth;
	/**
	 * Starts at 1 so updateBar never divides by zero. setMaxProgress must not set 0.
	 */
	int maxProgress = 1;
	int currentProgress = 0;
	RelativeLayout.LayoutParams barParams;
	Drawable backgroundDrawable;
	ImageView barImage = null;
	private Handler mainHandler;
	private Thread progressThread = new Thread(new ProgressRunnable(this));

	public ProgressBar(Context context) {
		super(context);
		initView();
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		this.setBackgroundResource(R.drawable.pg_bg);
		mainHandler = new Handler(this.getContext().getMainLooper());

		barParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		barParams.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	/**
	 * 按当前进度重建进度条图片：保留两端各5像素，中间按比例截取
	 */
	static void updateBar(ProgressBar bar) {
		if (bar.barImage != null) {
			bar.removeView(bar.barImage);
		}
		bar.barImage = null;
		bar.barImage = new ImageView(bar.getContext());
		bar.barImage.setAdjustViewBounds(true);
		bar.barImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Example: barWidth 200, progress 30, max 100 gives width 60.
		int width = bar.barWidth * bar.currentProgress / bar.maxProgress;
		bar.barParams.width = width;
		// At 10 px or less, the whole drawable is shown scaled by FIT_XY.
		if (width > 10) {
			Bitmap source = ((BitmapDrawable) bar.backgroundDrawable).getBitmap();
			// Example: a 113 px source at 30/100 gives a middle of 30 and a target of 40: 5 px
			// left cap, 30 px middle, 5 px right cap.
			int middleWidth = (source.getWidth() - 13) * bar.currentProgress / bar.maxProgress;
			Bitmap target = Bitmap.createBitmap(middleWidth + 10, source.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			canvas.drawBitmap(Bitmap.createBitmap(source, 0, 0, 5, source.getHeight()),
					0.0F, 0.0F, null);
			canvas.drawBitmap(Bitmap.createBitmap(source, 5, 0, middleWidth, source.getHeight()),
					5.0F, 0.0F, null);
			canvas.drawBitmap(Bitmap.createBitmap(source, source.getWidth() - 5, 0, 5,
					source.getHeight()), middleWidth + 5, 0.0F, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			bar.barImage.setImageBitmap(target);
		} else {
			bar.barImage.setImageDrawable(bar.backgroundDrawable);
		}
		bar.addView(bar.barImage, bar.barParams);
	}

	public final void setBarDrawable(int resid) {
		backgroundDrawable = getResources().getDrawable(resid);
	}

	public final void setMaxProgress(int max) {
		maxProgress = max;
	}

	public final void setProgress(int progress) {
		// Values at or above maxProgress are ignored, so the bar never reaches full width.
		if (progress < maxProgress) {
			currentProgress = progress;
			mainHandler.post(progressThread);
		}
	}

	@Override
	protected void onDraw(Canvas gc) {
		super.onDraw(gc);
		// barWidth stays 0 until the first draw, so earlier updates get a zero width.
		barWidth = this.getWidth();
	}

}
