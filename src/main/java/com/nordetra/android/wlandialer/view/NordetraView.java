/*
 * Lays out a connection icon near the top-right of the screen, a ring bitmap centred on the same
 * point, and a small percentage label placed at the end of a progress arc. initViews sizes
 * everything from the icon's intrinsic width and the display width, and it keeps the ring's Canvas
 * so onLayout can erase and repaint the arc in place. A progress of -1 means no arc and a hidden
 * label, 0 to 1 sweeps up to 270 degrees, and 2 draws a full ring with the label hidden.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;

public class NordetraView extends RelativeLayout implements View.OnTouchListener {

	private int radius, halfIconSize, screenWidth;
	private float ringSpacing;
	private ImageView iconView;
	private int iconResId = R.drawable.connect_failed;
	private Canvas ringCanvas;
	private Bitmap ringBitmap;
	private Point anchorPoint;
	private TextView progressLabel;
	private float progress = -1;
	private int cachedLabelWidth = -1;
	private int cachedLeftMargin = -1;
	private int cachedTopMargin = -1;

	public NordetraView(Context context) {
		super(context);
		initViews();
	}

	public NordetraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NordetraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The local copy keeps the requested value, while the field may be reset to -1 just below
		// when the label has not been measured yet.
		float progress = this.progress;
		if (progress != -1) {
			if (progressLabel.getWidth() == 0) {
				this.progress = -1;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
		// 只处理 0~1、2 和 -1 的进度值
		if (progress > 1 || progress < 0) {
			if (progress != 2 && progress != -1) {
				return;
			}
		}
		// The field differs from the local copy only when that reset ran, so the arc is redrawn
		// only on that path, and the field is then set back to the requested value.
		if (progress == this.progress) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		int strokeWidth = NetworkUtil.dp(5);
		this.progress = progress;
		// 清除
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeWidth + 5);
		// SRC_IN with a transparent colour leaves zero alpha wherever the stroke lands, erasing
		// the old arc. The erased band is wider than the arc drawn next.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		RectF rect = new RectF();
		rect.left = radius - halfIconSize - strokeWidth / 2 - 1;
		rect.top = radius - halfIconSize - strokeWidth / 2 - 1;
		rect.right = radius + halfIconSize + strokeWidth / 2;
		rect.bottom = radius + halfIconSize + strokeWidth / 2;
		ringCanvas.drawArc(rect, 0, 360, false, paint);
		if (progress == -1) {
			progressLabel.setVisibility(View.INVISIBLE);
		} else {
			// 绘制进度弧
			paint.setXfermode(null);
			paint.setStrokeWidth(strokeWidth);
			rect.left = radius - halfIconSize - strokeWidth / 2 + 1;
			rect.top = radius - halfIconSize - strokeWidth / 2 + 1;
			rect.right = radius + halfIconSize + strokeWidth / 2 - 2;
			rect.bottom = radius + halfIconSize + strokeWidth / 2 - 2;
			paint.setColor(0xff5ee6bf);
			// Angles run clockwise from three o'clock, so the arc starts at the lower right. A
			// progress of 0.5 sweeps 135 degrees and ends at 180, on the left; a progress of 2
			// gives a 540-degree sweep, which draws the whole circle.
			ringCanvas.drawArc(rect, 45, 270 * this.progress, false, paint);

			float rr = 45 + 270 * this.progress;
			progressLabel.setText(((int) (this.progress * 100)) + "%");
			if (this.progress != 0) {
				progressLabel.setVisibility(View.VISIBLE);
			} else {
				progressLabel.setVisibility(View.INVISIBLE);
			}

			int leftMargin = -1;
			int topMargin = -1;

			int width = progressLabel.getWidth();
			int height = progressLabel.getHeight();
			// This check and the width check below override the one above, so the label ends up
			// visible whenever its width is nonzero and the progress is not 2.
			if (this.progress == 2) {
				progressLabel.setVisibility(View.INVISIBLE);
			} else {
				progressLabel.setVisibility(View.VISIBLE);
			}
			// The margins place the label on a circle of radius halfIconSize plus
			// NetworkUtil.dp(2) around anchorPoint at angle rr, centred horizontally and sitting
			// above that point. At rr = 180 it lies left of the icon, with its bottom on the
			// icon's centre line.
			if (width == 0) {
				progressLabel.setVisibility(View.INVISIBLE);
			} else {
				// 标签放在进度弧末端的外侧
				leftMargin = (int) (anchorPoint.x + (halfIconSize + NetworkUtil
						.dp(2)) * Math.cos(Math.toRadians(rr)))
						- width / 2;
				topMargin = (int) (anchorPoint.y + (halfIconSize + NetworkUtil
						.dp(2)) * Math.sin(Math.toRadians(rr)))
						- height;
				RelativeLayout.LayoutParams params = (LayoutParams) progressLabel
						.getLayoutParams();
				// If the label would pass screenWidth, it is pulled back to end there. Its top is
				// then shifted by NetworkUtil.dp(8), up when progress is above 0.5 and down
				// otherwise, but only while topMargin is still 0.
				if (leftMargin + width > screenWidth) {
					leftMargin = screenWidth - width;
					if (params.topMargin == 0) {
						if (this.progress > 0.5) {
							topMargin -= NetworkUtil.dp(8);
						} else {
							topMargin += NetworkUtil.dp(8);
						}
						params.topMargin = topMargin;
					}
					params.leftMargin = leftMargin;
				} else {
					params.topMargin = topMargin;
					params.leftMargin = leftMargin;
				}
			}
			invalidate();
		}
	}

	private void initViews() {
		iconView = new ImageView(getContext());
		Drawable dd = getResources().getDrawable(iconResId);
		int width = dd.getIntrinsicWidth();
		int height = dd.getIntrinsicHeight();
		double factor = 0.7;
		halfIconSize = width / 2;
		radius = width * 4 / 5;
		ringSpacing = (radius / 3) * (float) (Math.sqrt(5));

		// The icon's centre, with x measured from the right edge and y from the top. With an
		// intrinsic width of 100, halfIconSize is 50, radius is 80, and the centre is 35 pixels
		// from the right and 100 down.
		Point iconPoint = new Point((int) (factor * halfIconSize), width);
		// The context must be an Activity, because the display metrics are read through its window
		// manager.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		anchorPoint = new Point(dm.widthPixels - iconPoint.x, iconPoint.y);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.topMargin = iconPoint.y - height / 2;
		// Setting the margins to the centre point minus half the icon size centres the icon there.
		// In the example the right margin is 35 - 50 = -15, so part of the icon extends past the
		// right edge.
		params.rightMargin = iconPoint.x - width / 2;
		iconView.setBackgroundResource(iconResId);
		addView(iconView, params);
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Logger.log("test", "clcik");

			}
		});
		// The ring bitmap is 2 * radius square and its view's margins are iconPoint minus radius,
		// so its centre matches the icon's. The outline is inset by NetworkUtil.dp(2) so the
		// stroke stays inside the bitmap.
		ringBitmap = Bitmap.createBitmap(radius * 2, radius * 2,
				Bitmap.Config.ARGB_8888);
		ringCanvas = new Canvas(ringBitmap);
		Paint arrowPaint = new Paint();
		arrowPaint.setAntiAlias(true);
		arrowPaint.setDither(true);
		arrowPaint.setColor(0xfff4956a);
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setStrokeWidth(NetworkUtil.dp(2));
		ringCanvas.drawCircle(radius, radius,
				radius - NetworkUtil.dp(2), arrowPaint);
		ImageView ringView = new ImageView(getContext());
		ringView.setOnTouchListener(this);
		ringView.setImageBitmap(ringBitmap);
		RelativeLayout.LayoutParams ringParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ringParams.addRule(ALIGN_PARENT_RIGHT);
		ringParams.rightMargin = iconPoint.x - radius;
		ringParams.topMargin = iconPoint.y - radius;
		addView(ringView, ringParams);
		ImageView bottomView = new ImageView(getContext());
		bottomView.setBackgroundResource(R.drawable.connect_bottom);
		dd = getResources().getDrawable(R.drawable.connect_bottom);
		width = dd.getIntrinsicWidth();
		height = dd.getIntrinsicHeight();
		RelativeLayout.LayoutParams bottomParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(ALIGN_PARENT_RIGHT);
		bottomParams.rightMargin = iconPoint.x - width / 2;
		bottomParams.topMargin = iconPoint.y - height / 2;
		progressLabel = new TextView(getContext());
		progressLabel.setBackgroundResource(R.drawable.progress_label);
		progressLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		progressLabel.setVisibility(View.INVISIBLE);
		progressLabel.setTextColor(Color.WHITE);
		progressLabel.setPadding(NetworkUtil.dp(1), 0, NetworkUtil.dp(1),
				0);
		progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		progressLabel.setSingleLine();
		RelativeLayout.LayoutParams lableParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(progressLabel, lableParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches on the ring view unconsumed.
		return false;
	}
}
