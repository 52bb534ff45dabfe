/*
 * Builds a fill background for a text view the first time it is laid out with a size and no
 * background of its own. The shape read in the constructors picks a flat bar (0) or a bar with
 * semicircular ends (1). onLayout then paints one bitmap per colour into a StateListDrawable,
 * covering pressed, enabled and any other state. Once that drawable is set the background is no
 * longer null, so later layouts leave it alone.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Styles;

public class NordetraTextView extends TextView {
	/**
	 * A colour of -1 switches off the state it feeds; normalColor set to -1 also stops the whole
	 * background from being built.
	 */
	private int normalColor = 0xfff4956a;
	private int pressedColor = 0xffd97d53;
	private int defaultColor = 0xff909090;
	/**
	 * 0 draws a rectangle, 1 a capsule, and any other value leaves the background an empty
	 * StateListDrawable; the one-argument constructor keeps 0.
	 */
	private int shape = 0;

	public NordetraTextView(Context context) {
		super(context);
	}

	public NordetraTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				Styles.Attrs.styleable);
		// Index 0 of Styles.Attrs.styleable holds the shape; the TypedArray is recycled right
		// after the read because TypedArray instances are pooled.
		shape = array.getInt(0, 0);
		array.recycle();
	}

	public NordetraTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs,
				Styles.Attrs.styleable);
		shape = array.getInt(0, 0);
		array.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getBackground() == null && normalColor != -1) {
			int h = getHeight();
			int w = getWidth();
			// A bitmap cannot be created with a zero dimension, so nothing is built until the view
			// has a size, and the next layout tries again.
			if (h == 0 || w == 0) {
				return;
			}
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			Rect rect = new Rect(0, 0, h, h);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(normalColor);
			paint.setStyle(Paint.Style.FILL);
			StateListDrawable states = new StateListDrawable();
			// States are added as pressed, then enabled, then the empty set, because
			// StateListDrawable uses the first entry whose states all match. A pressed view is
			// usually enabled too, and the empty set matches anything, so it must come last.
			switch (shape) {
			case 0:
				// 矩形背景
				if (pressedColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(pressedColor);
					canvas = new Canvas(bm);
					// The bar is inset by h / 2 at each end: with w = 200 and h = 40 it covers x
					// 20 to 180 across the full height, leaving 20 pixels unpainted on each side.
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(
							new int[] { android.R.attr.state_pressed },
							new BitmapDrawable(getResources(), bm));
				}
				if (normalColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(normalColor);
					canvas = new Canvas(bm);
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(
							new int[] { android.R.attr.state_enabled },
							new BitmapDrawable(getResources(), bm));
				}
				if (defaultColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(defaultColor);
					canvas = new Canvas(bm);
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(new int[] {},
							new BitmapDrawable(getResources(), bm));
				}
				break;
			case 1:
				// 两端为半圆的圆角背景
				if (pressedColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(pressedColor);
					canvas = new Canvas(bm);
					// Circles of radius h / 2 centred at x = h / 2 and x = w - h / 2 round off
					// both ends of the same inset bar. With w = 200 and h = 40 they reach x 0 and
					// x 200, so the capsule fills the whole width.
					canvas.drawCircle(h / 2, h / 2, h / 2, paint);
					canvas.drawCircle(w - h / 2, h / 2, h / 2, paint);
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(
							new int[] { android.R.attr.state_pressed },
							new BitmapDrawable(getResources(), bm));
				}
				if (normalColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(normalColor);
					canvas = new Canvas(bm);
					canvas.drawCircle(h / 2, h / 2, h / 2, paint);
					canvas.drawCircle(w - h / 2, h / 2, h / 2, paint);
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(
							new int[] { android.R.attr.state_enabled },
							new BitmapDrawable(getResources(), bm));
				}
				if (defaultColor != -1) {
					bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					paint.setColor(defaultColor);
					canvas = new Canvas(bm);
					canvas.drawCircle(h / 2, h / 2, h / 2, paint);
					canvas.drawCircle(w - h / 2, h / 2, h / 2, paint);
					canvas.drawRect(h / 2, 0, w - h / 2, h, paint);
					states.addState(new int[] {},
							new BitmapDrawable(getResources(), bm));
				}
				break;
			// Unknown shapes still install the empty StateListDrawable, which paints nothing and
			// blocks any rebuild.
			default:
				break;
			}
			setBackgroundDrawable(states);
		}
	}
}
