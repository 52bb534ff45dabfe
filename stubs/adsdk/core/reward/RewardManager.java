/* Stand-in: the ad SDK's RewardManager (an ad service that can't be had); start and stop do nothing: no rewards come from here. */
package adsdk.core.reward;

import android.content.Context;

public class RewardManager {
	private static RewardManager instance;

	public static synchronized RewardManager getInstance(Context context) {
		if (instance == null) {
			instance = new RewardManager();
		}
		return instance;
	}

	public void start() {
	}

	public void stop() {
	}
}
