/*
 * Draws an ImageView with rounded corners. It renders the normal view into an offscreen bitmap,
 * erases a region outside a quarter ellipse at each of the four corners, and copies the result to
 * the real canvas. Corner size comes from layout attributes, or, when the view is built from code,
 * from a default scaled by screen density.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.Attrs;

public class RoundAngleImageView extends ImageView {

    /**
     * Radii in pixels of the corner ellipse along x and y, with 5 as the fallback.
     */
    private int cornerWidth = 5;
    private int cornerHeight = 5;

    private Paint cornerPaint;
    private Paint bitmapPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.roundAngleImageView);
            // Indexes 0 and 1 of the styled attributes hold width and height; a missing attribute
            // keeps 5 as raw pixels, with no density scaling.
            cornerWidth = typedArray.getDimensionPixelSize(0, cornerWidth);
            cornerHeight = typedArray.getDimensionPixelSize(1, cornerHeight);
            typedArray.recycle();
        } else {
            final float density = context.getResources().getDisplayMetrics().density;
            // The compound assignment truncates the float product, so density 1.5 gives 7.
            cornerWidth *= density;
            cornerHeight *= density;
        }


        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever this paint draws, so the corner paths punch
        // transparent holes; the white colour only supplies opacity.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {

        // A fresh ARGB_8888 bitmap each draw keeps the alpha channel the holes need. createBitmap
        // rejects a zero width or height, so the view needs a size by the time it draws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        super.draw(canvas1);

        // Each corner path runs along the two edges into the corner, then returns along a quarter
        // ellipse with radii cornerWidth and cornerHeight; the arc starts where the last line
        // ended, so the closed shape is the sliver outside the curve.
        Path leftTop = new Path();
        leftTop.moveTo(0, cornerHeight);
        leftTop.lineTo(0, 0);
        leftTop.lineTo(cornerWidth, 0);
        // Starting at -90 degrees (the top of the oval) and sweeping -90 ends at the oval's left
        // point, (0, cornerHeight).
        leftTop.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
        leftTop.close();

        canvas1.drawPath(leftTop, cornerPaint);

        Path rightTop = new Path();
        rightTop.moveTo(getWidth(), cornerHeight);
        rightTop.lineTo(getWidth(), 0);
        rightTop.lineTo(getWidth() - cornerWidth, 0);
        rightTop.arcTo(new RectF(getWidth() - cornerWidth * 2, 0,
                getWidth(), 0 + cornerHeight * 2), -90, 90);
        rightTop.close();

        canvas1.drawPath(rightTop, cornerPaint);

        Path leftBottom = new Path();
        leftBottom.moveTo(0, getHeight() - cornerHeight);
        leftBottom.lineTo(0, getHeight());
        leftBottom.lineTo(cornerWidth, getHeight());
        leftBottom.arcTo(new RectF(0, getHeight() - cornerHeight * 2,
                cornerWidth * 2, getHeight()), 90, 90);
        leftBottom.close();

        canvas1.drawPath(leftBottom, cornerPaint);


        Path rightBottom = new Path();
        rightBottom.moveTo(getWidth() - cornerWidth, getHeight());
        rightBottom.lineTo(getWidth(), getHeight());
        rightBottom.lineTo(getWidth(), getHeight() - cornerHeight);
        rightBottom.arcTo(new RectF(getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2,
                getWidth(), getHeight()), 0, 90);
        rightBottom.close();

        canvas1.drawPath(rightBottom, cornerPaint);

        // bitmapPaint has no transfer mode, so the cut bitmap is drawn as is and then recycled.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }
}
