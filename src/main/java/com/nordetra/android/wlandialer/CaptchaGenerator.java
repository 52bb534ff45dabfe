package com.nordetra.android.wlandialer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * A verification code and its picture, drawn for a code button's background.
 */
public class CaptchaGenerator {
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random random = new Random();
	private final String code;

	/** A new code of four capitals and digits, drawn at random. */
	public CaptchaGenerator() {
		char[] chars = new char[4];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = LETTERS.charAt(random.nextInt(LETTERS.length()));
		}
		code = new String(chars);
	}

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
