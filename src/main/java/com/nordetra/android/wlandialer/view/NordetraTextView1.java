/*
 * Draws a light grey underline frame as the background of a single-line text view. A bitmap the
 * size of the view gets a short left tick and a bottom line across the full width, plus a matching
 * right tick if showRightBorder was called. The bitmap is cached and rebuilt only when the width
 * changes.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.nordetra.android.wlandialer.util.NetworkUtil;

/**
 * 底部带边框线的单行文本控件
 */
public class NordetraTextView1 extends TextView {

	private boolean rightBorderVisible;
	private Bitmap borderBitmap;

	public NordetraTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public NordetraTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NordetraTextView1(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setPadding(NetworkUtil.dp(2), NetworkUtil.dp(2), NetworkUtil.dp(2),
				NetworkUtil.dp(2));
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Text is pinned to the bottom so it sits on the underline; long text is cut with an
		// ellipsis in the middle.
		setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the width is compared, so a change in height alone keeps the old bitmap.
		if (borderBitmap != null && borderBitmap.getWidth() == getWidth()) {
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		borderBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(borderBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xffd7d7d7);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(NetworkUtil.dp(1));
		// Each side tick runs from NetworkUtil.dp(10) above the bottom edge down to it.
		canvas.drawLine(0, getHeight() - NetworkUtil.dp(10), 0, getHeight(),
				paint);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
		if (rightBorderVisible) {
			canvas.drawLine(getWidth(), getHeight(), getWidth(), getHeight()
					- NetworkUtil.dp(10), paint);
		}
		setBackgroundDrawable(new BitmapDrawable(getResources(), borderBitmap));
	}

	public final void showRightBorder() {
		// This only takes effect when the bitmap is next built, so call it before the first layout
		// or before a width change.
		rightBorderVisible = true;
	}
}
