/* Stand-in: the banner ad SDK's banner (an ad service that can't be had); an empty view that loads and shows no ads. */
package ads.sdk.android.core.banner;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

	public BannerView(Context context, BannerSize size) {
		super(context);
		setVisibility(GONE);
	}

	public void setBannerViewListener(BannerViewListener listener) {
	}
}
