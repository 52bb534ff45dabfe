/* Stand-in: the Youmi offers wall SDK's listener of the points balance (an ad service that can't be had). */
package net.youmi.android.offers;

public interface PointsChangeNotify {
	void onPointBalanceChange(int points);
}
