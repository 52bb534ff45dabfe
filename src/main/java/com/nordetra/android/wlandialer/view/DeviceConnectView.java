/*
 * Draws a theme-coloured background with white rings centred on the view and, while animating,
 * ripple rings that grow outward and fade. onDraw calls drawRings, which paints the inner ring and
 * a translucent disc while pressed. It then draws either a static middle ring or three ripples
 * started 0, 0.6 and 0.8 of a period apart. Each ripple restarts once its elapsed time exceeds
 * durationMillis, and the invalidate at the end keeps frames coming until stopRingAnimation clears
 * the flag.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class DeviceConnectView extends FrameLayout {

	private Context context;

	private long startTime;
	private long ringTwoStart;
	private long ringThreeStart;

	private int innerRadius = 415;
	private int middleRadius = 660;
	private int outerRadius = 800;

	private int durationMillis = 1000;

	private boolean animating = false;

	/**
	 * The reciprocal of the period; drawRings recomputes it each frame, so a later
	 * setAnimationTime takes effect.
	 */
	private float timeScale = 1.0f / durationMillis;

	private int lastCenterX = -1;
	private int lastCenterY = -1;

	private DecelerateInterpolator interpolator;

	public DeviceConnectView(Context context) {
		super(context);
		interpolator = new DecelerateInterpolator();
		this.init(context);
	}

	/**
	 * Set by startRingAnimation, so that the next draw stamps all three start times from the
	 * current animation clock.
	 */
	boolean firstDraw = true;

	private void drawRings(Canvas canvas) {
		try {
			if (firstDraw) {
				startTime = AnimationUtils.currentAnimationTimeMillis();
				ringTwoStart = AnimationUtils.currentAnimationTimeMillis()
						+ (long) (durationMillis * 0.6f);
				ringThreeStart = AnimationUtils.currentAnimationTimeMillis()
						+ (long) (durationMillis * 0.8f);

				firstDraw = !firstDraw;
			}

			timeScale = 1.0f / durationMillis;

			if (canvas == null) {
				return;
			}

			canvas.drawColor(context.getResources().getColor(
					R.color.mainThemeColor));

			int centerX = canvas.getWidth() / 2;
			int centerY = canvas.getHeight() / 2;

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2.0f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);

			paint.setAlpha(76);
			canvas.drawArc(circleRect(centerX, centerY, innerRadius), 0.0f,
					360.0f, false, paint);

			if (this.isPressed()) {
				Paint bk = new Paint();
				bk.setAntiAlias(true);
				bk.setColor(Color.WHITE);
				bk.setAlpha(51);
				canvas.drawCircle(centerX, centerY, innerRadius, bk);
			}

			if (!animating) {
				paint.setAlpha(51);
				canvas.drawArc(circleRect(centerX, centerY, middleRadius),
						0.0f, 360.0f, false, paint);
			} else {

				int elapsedOne = (int) (AnimationUtils
						.currentAnimationTimeMillis() - startTime);
				int elapsedTwo = (int) (AnimationUtils
						.currentAnimationTimeMillis() - ringTwoStart);
				int elapsedThree = (int) (AnimationUtils
						.currentAnimationTimeMillis() - ringThreeStart);

				// A ripple restarts only when elapsed exceeds the period, so one at exactly the
				// period is drawn at full size with zero alpha.
				if (elapsedOne > durationMillis) {
					startTime = AnimationUtils.currentAnimationTimeMillis();
					elapsedOne = (int) (AnimationUtils
							.currentAnimationTimeMillis() - startTime);
				}

				if (elapsedTwo > durationMillis) {
					ringTwoStart = AnimationUtils.currentAnimationTimeMillis();
					elapsedTwo = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringTwoStart);
				}

				if (elapsedThree > durationMillis) {
					ringThreeStart = AnimationUtils
							.currentAnimationTimeMillis();
					elapsedThree = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringThreeStart);
				}

				drawRing(canvas, elapsedOne, paint, centerX, centerY);

				// Rings two and three start in the future, so their elapsed time is negative, and
				// they are not drawn, until their offset has passed.
				if (elapsedTwo > 0) {
					drawRing(canvas, elapsedTwo, paint, centerX, centerY);
				}

				if (elapsedThree > 0) {
					drawRing(canvas, elapsedThree, paint, centerX, centerY);
				}

				// Requesting another frame from inside onDraw drives the animation; after
				// stopRingAnimation the next draw takes the static branch and requests no more.
				invalidate();
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void drawRing(Canvas canvas, long time, Paint paint, int centerX,
			int centerY) {
		try {
			// time / durationMillis is eased by the DecelerateInterpolator; with the defaults and
			// time 500 it gives 0.75, so alpha is 200 * 0.25 = 50 and radius is 415 + 0.75 * 800 =
			// 1015.
			float interpolated = interpolator.getInterpolation(time
					* timeScale);
			paint.setAlpha((int) (200 * (1.0f - interpolated)));
			float radius = innerRadius + interpolated * outerRadius;
			canvas.drawArc(new RectF(centerX - radius, centerY - radius,
					centerX + radius, centerY + radius), 0.0f, 360.0f, false,
					paint);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private RectF circleRect(int centerX, int centerY, int radius) {
		return new RectF(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
	}

	public DeviceConnectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		interpolator = new DecelerateInterpolator();
		this.init(context);
	}

	private void init(Context context) {

		this.context = context;
		// FrameLayout, like other ViewGroups, skips onDraw by default; clearing this flag lets
		// drawRings run.
		setWillNotDraw(false);

	}

	public DeviceConnectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		interpolator = new DecelerateInterpolator();
		this.init(context);
	}

	public void startRingAnimation() {
		try {
			animating = true;
			firstDraw = true;
			invalidate();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Radii are in pixels; no redraw is requested, so new values show on the next draw.
	 */
	public void setRadii(int inner, int middle, int outer) {
		this.innerRadius = inner;
		this.middleRadius = middle;
		this.outerRadius = outer;
	}

	/**
	 * Only clears the flag; the ripples vanish on the next draw.
	 */
	public void stopRingAnimation() {
		animating = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRings(canvas);
	}

	public void setAnimationTime(int millis) {
		durationMillis = millis;
	}
}
