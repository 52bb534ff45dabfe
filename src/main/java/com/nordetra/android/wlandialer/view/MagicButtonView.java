/*
 * Draws a round button centered in the view: a theme-colored background, a faint inner ring, and a
 * lighter fill while pressed. When idle, two fainter static rings surround it. After
 * startAnimation, four ripples grow outward from the inner ring and fade; they start 0, 0.6, 0.8
 * and 0.9 of animationTime apart, and each restarts when its own cycle ends. Each animated frame
 * calls invalidate, so onDraw keeps running until stopAnimation clears the flag.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class MagicButtonView extends View {

	private Context context;

	/**
	 * These are canvas pixel radii. rippleRadius is how far a ripple grows beyond innerRadius, so
	 * with the defaults a ripple ends at 680.
	 */
	private int innerRadius = 280;
	private int middleRadius = 340;
	private int outerRadius = 370;
	private int rippleRadius = 400;
	private int animationTime = 1000; // 毫秒
	private boolean animating = false;
	/**
	 * Converts elapsed milliseconds into a 0 to 1 fraction. It is recomputed on every draw so that
	 * setAnimationTime takes effect.
	 */
	private float timeScale = 1.0f / animationTime;

	/**
	 * Start times of the four ripples, set on the first frame after startAnimation.
	 */
	private long ringStartTime, ringStartTime2, ringStartTime3, ringStartTime4;
	private DecelerateInterpolator interpolator = new DecelerateInterpolator();

	/**
	 * When true, the next draw resets all four start times.
	 */
	boolean firstFrame = true;

	public MagicButtonView(Context context) {
		super(context);
		init(context);
	}

	public MagicButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MagicButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private RectF circleBounds(int x, int y, int radius) {
		return new RectF(x - radius, y - radius, x + radius, y + radius);
	}

	private void init(Context context) {
		this.context = context;
		setWillNotDraw(false);
	}

	private void drawRipple(Canvas canvas, long time, Paint paint, int x, int y) {
		try {
			// With animationTime 1000 and time 500, the fraction is 0.5, and the default
			// DecelerateInterpolator (1-(1-t)^2) turns it into 0.75. That gives alpha 50 and
			// radius 280+0.75*400=580. At time 0 the ripple sits on the inner ring at alpha 200.
			float scaleTime = interpolator.getInterpolation(time * timeScale);
			paint.setAlpha((int) (200 * (1 - scaleTime)));
			float radius = innerRadius + scaleTime * rippleRadius; // 动画半径
			RectF arcOval = new RectF(x - radius, y - radius, x + radius, y
					+ radius);
			canvas.drawArc(arcOval, 0, 360, false, paint);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void startAnimation() {
		try {
			animating = true;
			// Resetting firstFrame restarts the stagger on the next draw instead of resuming the
			// old start times.
			firstFrame = true;
			invalidate();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * No redraw is requested here; the new radii appear on the next draw.
	 */
	public void setRadii(int inner, int middle, int outer, int ripple) {
		innerRadius = inner;
		middleRadius = middle;
		outerRadius = outer;
		rippleRadius = ripple;
	}

	public void drawButton(Canvas canvas) {
		try {
			
			if (firstFrame) {
				ringStartTime = AnimationUtils.currentAnimationTimeMillis();
				// The later ripples start in the future, so their elapsed time is negative until
				// then, and they are skipped below.
				ringStartTime2 = AnimationUtils.currentAnimationTimeMillis()
						+ (long) (animationTime * 0.6f);
				ringStartTime3 = AnimationUtils.currentAnimationTimeMillis()
						+ (long) (animationTime * 0.8f);
				ringStartTime4 = AnimationUtils.currentAnimationTimeMillis()
						+ (long) (animationTime * 0.9f);
				firstFrame = false;
			}
			timeScale = 1.0f / animationTime;
			if (canvas != null) {
				// 填充底色
				canvas.drawColor(context.getResources().getColor(
						R.color.mainThemeColor));

				// 圆心坐标
				final int x = canvas.getWidth() / 2; // cx, cy
				final int y = canvas.getHeight() / 2;

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(2f);
				paint.setStyle(Style.STROKE);
				paint.setColor(Color.WHITE);
				paint.setAlpha(76);

				RectF arcOval = circleBounds(x, y, innerRadius);
				canvas.drawArc(arcOval, 0, 360, false, paint);

				// The pressed fill covers the inner circle on top of its ring.
				if (isPressed()) {
					Paint clickPaint = new Paint();
					clickPaint.setAntiAlias(true);
					clickPaint.setColor(Color.WHITE);
					clickPaint.setAlpha(51);
					canvas.drawCircle(x, y, innerRadius, clickPaint);
				}

				if (!animating) {
					paint.setAlpha(51);
					arcOval = circleBounds(x, y, middleRadius);
					canvas.drawArc(arcOval, 0, 360, false, paint);

					paint.setAlpha(20);
					arcOval = circleBounds(x, y, outerRadius);
					canvas.drawArc(arcOval, 0, 360, false, paint);

				} else {

					int time1 = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringStartTime);

					int time2 = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringStartTime2);

					int time3 = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringStartTime3);

					int time4 = (int) (AnimationUtils
							.currentAnimationTimeMillis() - ringStartTime4);

					// Once past animationTime, a ripple restarts from now with elapsed time 0.
					// Each ripple restarts on its own schedule, so the stagger is roughly kept.
					if (time1 > animationTime) {
						ringStartTime = AnimationUtils.currentAnimationTimeMillis();
						time1 = (int) (AnimationUtils.currentAnimationTimeMillis() - ringStartTime);
					}

					if (time2 > animationTime) {
						ringStartTime2 = AnimationUtils.currentAnimationTimeMillis();
						time2 = (int) (AnimationUtils.currentAnimationTimeMillis() - ringStartTime2);
					}

					if (time3 > animationTime) {
						ringStartTime3 = AnimationUtils .currentAnimationTimeMillis();
						time3 = (int) (AnimationUtils.currentAnimationTimeMillis() - ringStartTime3);
					}

					if (time4 > animationTime) {
						ringStartTime4 = AnimationUtils .currentAnimationTimeMillis();
						time4 = (int) (AnimationUtils.currentAnimationTimeMillis() - ringStartTime4);
					}

					drawRipple(canvas, time1, paint, x, y);

					// Ripples whose start time has not arrived yet (elapsed time of 0 or less) are
					// not drawn. The first ripple is always drawn.
					if (time2 > 0) {
						drawRipple(canvas, time2, paint, x, y);
					}

					if (time3 > 0) {
						drawRipple(canvas, time3, paint, x, y);
					}

					if (time4 > 0) {
						drawRipple(canvas, time4, paint, x, y);
					}

					// Schedules the next frame. The loop ends only when animating is false at draw
					// time.
					invalidate();
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void stopAnimation() {
		// No invalidate is called here: the frame already scheduled draws the static rings and
		// stops the loop.
		animating = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawButton(canvas);
	}

	/**
	 * Applied through timeScale on the next draw. Start times already running are not reset.
	 */
	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

}
