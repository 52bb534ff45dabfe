package com.nordetra.android.wlandialer.user;

/**
 * One order of the purchase history (BuyHistoryActivity).
 */
class HistoryItem {
	String orderNo;
	String time;
	String price;
	String status;
}
