package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress wheel: a grey ring with a blue arc. It spins while no progress is set; with
 * linear progress the arc covers the given share (0 to 1) of the ring.
 */
public class ProgressWheel extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean linearProgress;
	private float progress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 4 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(width);
		ringPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public void setLinearProgress(boolean linearProgress) {
		this.linearProgress = linearProgress;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = ringPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		if (linearProgress) {
			canvas.drawArc(bounds, -90, progress * 360, false, barPaint);
		} else {
			canvas.drawArc(bounds, (SystemClock.uptimeMillis() / 3) % 360, 90, false, barPaint);
			postInvalidateDelayed(16);
		}
	}
}
