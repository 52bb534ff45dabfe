package com.nordetra.android.wlandialer;

/**
 * The operator of a mobile number, by its prefix.
 */
public final class OperatorHelper {
	/** The prefixes of China Telecom's mobile numbers, whose owners log in to ChinaNet with their own number. */
	private static final String[] CHINANET_PREFIXES = { "133", "149", "153", "173", "177", "180", "181", "189", "199" };

	private OperatorHelper() {
	}

	public static boolean isChinaNetMobile(String number) {
		for (String prefix : CHINANET_PREFIXES) {
			if (number.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
