package com.nordetra.android.wlandialer.bean;

/**
 * The signed-in user as util.UserSession hands it out: its id and account (the phone number it signed in with, also
 * under the names phone and loginName), its beans (points) and its tickets.
 */
public class UserInfo {
	public String userId;
	public String account;
	public String phone;
	public String loginName;
	public int points;
	public int tickets;
	/** The points that count towards the user's level, as the share reward answers them. */
	public int levelPoints;
}
