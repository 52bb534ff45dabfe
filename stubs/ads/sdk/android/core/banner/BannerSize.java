/* Stand-in: the banner ad SDK's banner sizes (an ad service that can't be had). */
package ads.sdk.android.core.banner;

public enum BannerSize {
	FIT_SCREEN
}
