/* Stand-in for the Ixtetor roaming SDK: a part of the module was used before it was initialized. */
package com.ixtetor.wifi.roaming;

public class IxtetorUninitializedException extends RuntimeException {
	public IxtetorUninitializedException(String what) {
		super(what + " is not initialized");
	}
}
