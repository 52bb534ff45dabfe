/*
 * A text switcher that changes its single-line, underlined text with a 3D flip around the
 * horizontal axis. Four FlipAnimations are built in the constructor. The forward pair is
 * installed, and the reverse pair is kept in fields. restoreAnimations puts the forward pair back
 * whenever other animations have been installed. Each animation rotates the child about the
 * switcher's centre while sliding it by up to half the switcher's height.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nordetra.android.wlandialer.R;

public class VerticalScTextView extends TextSwitcher implements
		ViewSwitcher.ViewFactory {

	private Context context;
	private FlipAnimation inAnimation;
	private FlipAnimation outAnimation;
	private FlipAnimation reverseInAnimation;
	private FlipAnimation reverseOutAnimation;

	public VerticalScTextView(Context context) {
		this(context, null);
	}

	public VerticalScTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFactory(this);
		// Forward pair: the incoming text turns from -90 to 0 degrees and the outgoing text from 0
		// to 90. The reverse pair mirrors these angles and has turnUp false, so its slide runs the
		// other way.
		inAnimation = createAnimation(-90, 0, true, true);

		outAnimation = createAnimation(0, 90, false, true);

		reverseInAnimation = createAnimation(90, 0, true, false);

		reverseOutAnimation = createAnimation(0, -90, false, false);

		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}

	private FlipAnimation createAnimation(float start, float end,
			boolean turnIn, boolean turnUp) {
		FlipAnimation flipAnimation = new FlipAnimation(start, end, turnIn,
				turnUp);
		// Each flip lasts 800 ms and speeds up as it goes. Without fill-after, the child drops the
		// transform once the animation ends.
		flipAnimation.setDuration(800);
		flipAnimation.setFillAfter(false);
		flipAnimation.setInterpolator(new AccelerateInterpolator());

		return flipAnimation;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		t.setTextColor(getResources().getColor(R.color.green_scroll));
		t.setTextSize(14);
		t.setMaxLines(1);
		return t;
	}

	public final void restoreAnimations() {
		// --important, restore the original animations
		if (getInAnimation() != inAnimation) {
			setInAnimation(inAnimation);
		}
		if (getOutAnimation() != outAnimation) {
			setOutAnimation(outAnimation);
		}
	}

	final class FlipAnimation extends Animation {
		private Camera camera;

		private float centerX;
		private float centerY;

		private final float fromDegrees;
		private final float toDegrees;
		private final boolean isReverse;
		private final boolean isPositive;

		public FlipAnimation(float fromDegrees, float toDegrees,
				boolean turnIn, boolean turnUp) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.isReverse = turnIn;
			this.isPositive = turnUp;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// The pivot comes from the switcher's size, not the child's. Integer division rounds
			// down, so a height of 41 gives a centerY of 20.
			this.centerY = VerticalScTextView.this.getHeight() / 2;
			this.centerX = VerticalScTextView.this.getWidth() / 2;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			final float fromDegrees = this.fromDegrees;
			// The angle moves linearly with interpolated time; an incoming flip from -90 to 0 is
			// at -45 halfway.
			float degrees = fromDegrees
					+ ((toDegrees - fromDegrees) * interpolatedTime);

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;

			final int UP = isPositive ? 1 : -1;
			final Matrix matrix = t.getMatrix();

			// Saving before and restoring after the translate and rotate keeps each frame's
			// changes from piling up in the camera.
			camera.save();

			// turnIn animations slide from -UP*centerY at the start to 0 at the end, and outgoing
			// ones slide from 0 to UP*centerY. For example, with centerY 20 and turnUp true,
			// halfway through the incoming offset is -10 and the outgoing offset is 10.
			if (isReverse) {
				camera.translate(0.0f, UP * centerY * (interpolatedTime - 1.0f),
						0.0f);
			} else {
				camera.translate(0.0f, UP * centerY * interpolatedTime, 0.0f);
			}

			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the centre to the origin before the camera transform and back after it makes
			// the rotation pivot on the view's centre rather than its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
