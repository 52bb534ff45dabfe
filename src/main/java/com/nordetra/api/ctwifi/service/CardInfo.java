/*
 * Holds one purchasable card entry as parsed from a server card list. Its setters are
 * package-private, so only code in this package fills an instance, which CardListResult.fromJson
 * does field by field from one JSON object, while other code reads the subset exposed through the
 * public getters.
 */
package com.nordetra.api.ctwifi.service;

/**
 * 卡信息
 */
public class CardInfo {
	private int internationalLifetime;
	private int iosPrice; // ios的金额
	private String description; // 描述
	private int id; // 卡ID
	/**
	 * Filled with optInt, so a missing isSoldout key reads as 0.
	 */
	private int isSoldout; // 是否售罄
	private String cimgFile;
	private int lifetime;
	private String validTime;
	private String validTimeUnit;
	private String indexNo; // 列表顺序
	/**
	 * Filled with optDouble, so a missing or non-numeric price key leaves NaN here rather than 0.
	 */
	private double price;
	private int points;
	private String cardNo; // 卡号
	/**
	 * Like price, this is NaN when the activeprice key is absent; it has a setter but no getter.
	 */
	private double activePrice;
	private String monthSale;

	public String getMonthSale() {
		return monthSale;
	}
	
	public void setActivePrice(double activePrice) {
		this.activePrice = activePrice;
	}
	
	void setId(int id) {
		this.id = id;
	}
	
	public void setMonthSale(String monthSale) {
		this.monthSale = monthSale;
	}
	
	public String getDescription() {
		return description;
	}

	void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}

	void setInternationalLifetime(int internationalLifetime) {
		this.internationalLifetime = internationalLifetime;
	}

	void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getId() {
		return id;
	}

	

	void setPrice(double price) {
		this.price = price;
	}

	void setIosPrice(int iosPrice) {
		this.iosPrice = iosPrice;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getCimgFile() {
		return cimgFile;
	}

	void setIsSoldout(int isSoldout) {
		this.isSoldout = isSoldout;
	}

	void setCimgFile(String cimgFile) {
		this.cimgFile = cimgFile;
	}

	public int getLifetime() {
		return lifetime;
	}

	void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	void setIndexNo(String indexNo) {
		this.indexNo = indexNo;
	}

	public double getPrice() {
		return price;
	}

	void setPoints(int points) {
		this.points = points;
	}

	void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getValidTime() {
		return validTime;
	}
	
	void setValidTimeUnit(String validTimeUnit) {
		this.validTimeUnit = validTimeUnit;
	}

	public String getValidTimeUnit() {
		return validTimeUnit;
	}

	/**
	 * An ordinary instance field even though it sits after the methods; it is filled from the
	 * lowercase memberprice key, is NaN when that key is missing, and has no getter.
	 */
	private double memberPrice;

}
