/*
 * Removes every double-quote character; null or empty input is returned unchanged.
 */
package com.nordetra.api.ctwifi;

import android.text.TextUtils;

public class QuoteStripper {
    public static String stripQuotes(String input) {
		String result = input;
        if (!TextUtils.isEmpty(input)) {
            result = input.replace("\"", "");
		}
		return result;
	}
}
