/* Stand-in: the ad SDK's offer wall (an ad service that can't be had); initialize does nothing: no offers come from here. */
package ads.sdk.android.core.offers;

import android.content.Context;

public class OfferWallManager {
	private static OfferWallManager instance;

	public static synchronized OfferWallManager getInstance(Context context) {
		if (instance == null) {
			instance = new OfferWallManager();
		}
		return instance;
	}

	public void initialize() {
	}
}
