/* Stand-in for the Ixtetor roaming SDK's China Telecom status codes (same constants, same order as the wrapper's). */
package com.ixtetor.wifi.ct;

public enum RoamingStatus {
	ROAMING_NO_ERROR,
	ROAMING_FAILURE,
	ROAMING_LOGIN_ABORT,
	ROAMING_ACCESS_NETWORK_ERROR,
	ROAMING_LOGIN_RADIUS_ERROR,
}
