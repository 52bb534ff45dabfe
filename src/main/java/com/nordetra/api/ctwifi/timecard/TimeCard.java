/*
 * Plain holder for one time card's listing data: price fields are doubles, counts and flags such
 * as isSoldout are ints, and dates and units stay as strings. Setters are package-private except
 * for activeprice and monthsale, which code outside the package can also change.
 */
package com.nordetra.api.ctwifi.timecard;

public class TimeCard {
	private double activeprice;
	private String cardNo;
	private String description;
	private int id;
	private String imgfile;
	private String indexNo;
	private int internationalLifetime;
	private int iosPrice;
	/**
	 * An int, not a boolean, so callers compare its value; the sample reply in SMSCode shows 0.
	 */
	private int isSoldout;
	private int lifetime;
	private double memberprice;
	private String monthsale;
	private int points;
	private double price;
	private String validtime;
	private String validtimeunit;

	/**
	 * The accessors use MonthSale while the field is monthsale, so reflection on the field and on
	 * the getter sees different names.
	 */
	public String getMonthSale() {
		return monthsale;
	}

	public void setMonthSale(String sale) {
		monthsale = sale;
	}

	public double getActiveprice() {
		return activeprice;
	}

	public void setActiveprice(double activeprice) {
		this.activeprice = activeprice;
	}

	void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setId(int id) {
		this.id = id;
	}

	void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	void setIndexNo(String indexNo) {
		this.indexNo = indexNo;
	}

	void setInternationalLifetime(int internationalLifetime) {
		this.internationalLifetime = internationalLifetime;
	}

	void setIosPrice(int iosPrice) {
		this.iosPrice = iosPrice;
	}

	void setIsSoldout(int isSoldout) {
		this.isSoldout = isSoldout;
	}

	void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	void setMemberprice(double memberprice) {
		this.memberprice = memberprice;
	}

	void setPoints(int points) {
		this.points = points;
	}

	void setPrice(double price) {
		this.price = price;
	}

	void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	void setValidtimeunit(String validtimeunit) {
		this.validtimeunit = validtimeunit;
	}

	/**
	 * Every field starts at null or zero until set; no parsing is done in this class.
	 */
	public TimeCard() {
		super();
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getImgfile() {
		return imgfile;
	}

	public String getIndexNo() {
		return indexNo;
	}

	public int getInternationalLifetime() {
		return internationalLifetime;
	}

	public int getIosPrice() {
		return iosPrice;
	}

	public int getIsSoldout() {
		return isSoldout;
	}

	public int getLifetime() {
		return lifetime;
	}

	public double getMemberprice() {
		return memberprice;
	}

	public int getPoints() {
		return points;
	}

	public double getPrice() {
		return price;
	}

	public String getValidtime() {
		return validtime;
	}

	public String getValidtimeunit() {
		return validtimeunit;
	}

}
