/* Stand-in: the Youmi offers wall SDK's PointsManager (an ad service that can't be had); with no offers no points are earned, so the balance stays 0 and no listener hears a change. */
package net.youmi.android.offers;

import android.content.Context;

public class PointsManager {
	private static PointsManager instance;

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager();
		}
		return instance;
	}

	public void registerNotify(PointsChangeNotify notify) {
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
	}

	public int queryPoints() {
		return 0;
	}
}
