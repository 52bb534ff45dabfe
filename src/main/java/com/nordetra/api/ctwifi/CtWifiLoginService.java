/*
 * Operations for logging in and out of the hotspot portal, with result messages and cancellation.
 */
package com.nordetra.api.ctwifi;

public interface CtWifiLoginService {
	public int login(String userName, String password) ;
	
	public String getMessage(int retcode);
	
	public void logout();
	
	public String getUserName();
	
	public int checkTimeCard();
	
	public void cancel();
}
