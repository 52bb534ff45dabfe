/* Stand-in for the Ixtetor roaming SDK's phonebook row: how to reach and log in to one roaming hotspot. */
package com.ixtetor.wifi.database;

public class ACNPhoneBookDbRecord {
	private int id;
	private String ssid;
	private String operatorName;
	private String countryName;
	private String checkingPage;
	private String checkingPageContent;
	private String loginURLSubstr;
	private float retailRate;
	private long commercialTime;
	private long expiredTime;
	private int roamingPriority;
	private int customizedProtocol;
	private int whiteListed;
	private String wepKey;
	private String simWebServer;
	private String fullName;
	private int ccbSSID;
	private String userNamePrefix;
	private String userNameSuffix;
	private String userNameFormat;
	private String wisprLoginParameters;
	private String userAgent;

	public String getCheckingPage() {
		return checkingPage;
	}

	public String getCheckingPageContent() {
		return checkingPageContent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCheckingPage(String checkingPage) {
		this.checkingPage = checkingPage;
	}

	public void setCheckingPageContent(String checkingPageContent) {
		this.checkingPageContent = checkingPageContent;
	}

	public void setLoginURLSubstr(String loginURLSubstr) {
		this.loginURLSubstr = loginURLSubstr;
	}

	public void setRetailRate(float retailRate) {
		this.retailRate = retailRate;
	}

	public void setCommercialTime(long commercialTime) {
		this.commercialTime = commercialTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public void setRoamingPriority(int roamingPriority) {
		this.roamingPriority = roamingPriority;
	}

	public void setCustomizedProtocol(int customizedProtocol) {
		this.customizedProtocol = customizedProtocol;
	}

	public void setWhiteListed(int whiteListed) {
		this.whiteListed = whiteListed;
	}

	public void setWepKey(String wepKey) {
		this.wepKey = wepKey;
	}

	public void setSimWebServer(String simWebServer) {
		this.simWebServer = simWebServer;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setCcbSSID(int ccbSSID) {
		this.ccbSSID = ccbSSID;
	}

	public void setUserNamePrefix(String userNamePrefix) {
		this.userNamePrefix = userNamePrefix;
	}

	public void setUserNameSuffix(String userNameSuffix) {
		this.userNameSuffix = userNameSuffix;
	}

	public void setUserNameFormat(String userNameFormat) {
		this.userNameFormat = userNameFormat;
	}

	public void setWisprLoginParameters(String wisprLoginParameters) {
		this.wisprLoginParameters = wisprLoginParameters;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
