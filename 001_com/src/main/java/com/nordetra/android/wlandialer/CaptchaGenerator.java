package com.nordetra.android.wlandialer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A verification code and its picture, drawn for a code button's background.
 */
public class CaptchaGenerator {
	private final String code;

	public CaptchaGenerator(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(code, 12, 36, paint);
		return bitmap;
	}
}
