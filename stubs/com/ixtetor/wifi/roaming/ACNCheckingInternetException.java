/* Stand-in for the Ixtetor roaming SDK: the checking page could not be fetched. */
package com.ixtetor.wifi.roaming;

public class ACNCheckingInternetException extends Exception {
	public ACNCheckingInternetException(Throwable cause) {
		super(cause);
	}
}
