/*
 * Stand-in: an offer-wall SDK under obfuscated names (an ad service that can't be had). a(context) = its instance,
 * c() = whether the wall is ready (never: no offers here), d() = show the wall (nothing to show).
 */
package sawe.sdds.rd.b;

import android.content.Context;

public class a_2 {
	private static a_2 instance;

	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public boolean c() {
		return false;
	}

	public void d() {
	}
}
