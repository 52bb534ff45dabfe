/*
 * Describes one entry of a menu-style list. itemType takes one of the TYPE constants, and the
 * other fields hold an icon resource id or image string, a count and a hint.
 */
package com.nordetra.android.wlandialer.entity;

public class MyLoginEntity {

	public static final int TYPE_MY_BEAN = 0;
	public static final int TYPE_MY_TICKETS = 1;
	public static final int TYPE_RULE = 2;
	public static final int TYPE_INVITATION = 3;
	public static final int TYPE_USE = 4;
	public static final int TYPE_UPDATE = 5;
	public static final int TYPE_FEEDBACK = 6;
	public static final int TYPE_ACCOUNT = 7;
	public static final int TYPE_ABOUT = 8;
	public static final int TYPE_LOGIN = 9;
	public static final int TYPE_TEST = 10;
	public static final int TYPE_CHECK = 11;
	public static final int TYPE_FILE_TRANSFER = 12;

	private int itemType = 0;
	private int imgId;
	private String imgStr;
	private int count;
	private String hint;

	/**
	 * Only sets the type, so imgId and count stay 0 and imgStr and hint stay null.
	 */
	public MyLoginEntity(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * itemType is the third argument, between imgStr and count, not the first.
	 */
	public MyLoginEntity(int imgId, String imgStr,int itemType, int count,
			String hint) {
		super();
		this.imgId = imgId;
		this.imgStr = imgStr;
		this.count = count;
		this.hint = hint;
		this.itemType = itemType;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getImgStr() {
		return imgStr;
	}

	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}

	/**
	 * There is no setter, so the item type is fixed once the object is built.
	 */
	public int getItemType() {
		return itemType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
