package com.nordetra.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay pay task's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class AlipayResult {
	private final String raw;

	public AlipayResult(String raw) {
		this.raw = raw;
	}

	/** The result status (9000 paid, 4000 failed, 6001 cancelled...); 0 when the answer has none. */
	public int getResult() {
		Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(raw);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}
}
