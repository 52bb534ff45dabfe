package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button: state 0 shows its text on a blue button; state 1 (downloading) fills the
 * button from the left with the progress and shows the text with the percentage.
 */
public class AnimDownloadProgressButton extends TextView {
	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int state;
	private int maxProgress = 100;
	private int progress;

	public AnimDownloadProgressButton(Context context) {
		this(context, null);
	}

	public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		backPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		progressPaint.setColor(Color.rgb(0x0D, 0x47, 0xA1));
	}

	public int getState() {
		return state;
	}

	/** 0: normal, 1: downloading. */
	public void setState(int state) {
		this.state = state;
		backPaint.setColor(state == 1 ? Color.rgb(0x90, 0xCA, 0xF9) : Color.rgb(0x1E, 0x88, 0xE5));
		invalidate();
	}

	public void setCurrentText(CharSequence text) {
		setText(text);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	/** Shows text followed by the share of maxProgress that progress stands for. */
	public void setProgressText(String text, int progress) {
		this.progress = progress;
		int percent = maxProgress > 0 ? (int) (100L * progress / maxProgress) : 0;
		setText(text + percent + "%");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, backPaint);
		if (state == 1 && maxProgress > 0) {
			rect.right = getWidth() * Math.min(1f, (float) progress / maxProgress);
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
		super.onDraw(canvas);
	}
}
