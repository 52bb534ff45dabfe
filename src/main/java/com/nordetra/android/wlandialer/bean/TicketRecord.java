package com.nordetra.android.wlandialer.bean;

/** One ticket the user got (type 1) or used (type 2), as the ticket history lists it. */
public class TicketRecord {
	public int type;
	public String phone;
	public int ticketType;
	public String tickets;
	public String date;
	public String description;
}
