/* Stand-in: the Youmi offers wall SDK's OffersManager (an ad service that can't be had); its wall has no offers, so showing it shows nothing. */
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {
	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager();
		}
		return instance;
	}

	public void showOffersWall() {
	}
}
