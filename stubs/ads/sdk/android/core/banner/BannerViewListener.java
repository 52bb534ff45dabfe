/* Stand-in: the banner ad SDK's banner listener (an ad service that can't be had); the stand-in banner never calls it. */
package ads.sdk.android.core.banner;

public interface BannerViewListener {
	void onBannerLoaded(BannerView banner);

	void onBannerShown(BannerView banner);

	void onBannerFailed(BannerView banner);
}
