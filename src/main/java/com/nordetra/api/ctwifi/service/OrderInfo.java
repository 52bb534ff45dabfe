/*
 * Serializable holder of public order fields; paid starts false and all other fields keep Java
 * defaults.
 */
package com.nordetra.api.ctwifi.service;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	public boolean paid = false;
	
	public boolean success;
	public String phoneNumber;
	public String standby;
	public String orderId;
	public String url;
	public int result;
	public String errorDescription;
	public int timestamp;
}
