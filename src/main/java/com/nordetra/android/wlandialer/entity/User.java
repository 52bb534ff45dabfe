/*
 * Keeps the signed-in user's profile, balance, token and daily free minutes in one process-wide
 * instance, loaded on first use through SourceDao.getUser. Each setter saves the new value through
 * SourceDao before changing the field, under the User.class lock that the getters also take. Free
 * minutes are tied to the day they were first recorded and are reset to the default when read on a
 * later day.
 */
package com.nordetra.android.wlandialer.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.dao.SourceDao;
import com.nordetra.android.wlandialer.tool.AppTool;

import java.util.Date;

public class User {
	private String nick;
	private String headImageUrl;
	private int bean;
	private int tickets = 0;
	private String tocken = "";
	private volatile static User singleton;
	private int freeMin = 30;
	public final static int FREE_MIN_TIME = 30;
	private Date freeMinRecordDate;
	private SQLiteDatabase db = null;
	
	public int getTickets() { 
		synchronized (User.class) {
			return tickets;
		}
	}

	public void setTickets(int tickets) {
		synchronized (User.class) {
			// If saving throws, the field keeps its old value, because the assignment comes after
			// the save.
			SourceDao.saveTickets(tickets);
			this.tickets = tickets;
		}
	}

	/**
	 * Fills the fields straight from its arguments without saving anything; a freeMinSetDate of 0
	 * or less leaves the recorded date unset.
	 */
	public void intUser(String nick, String headImageUrl, int bean,
			int tickets, String token,int freeMin,long freeMinSetDate) {
		this.nick = nick;
		this.headImageUrl = headImageUrl;
		this.bean = bean;
		this.tickets = tickets;
		this.tocken = token;
		this.freeMin = freeMin;
		if(freeMinSetDate>0){
			freeMinRecordDate = new Date(freeMinSetDate);
		}
	}

	/**
	 * The lock is taken only while no instance exists, and the second check stops two threads from
	 * both loading one.
	 */
	public static User getInstance() {
		if (singleton == null) {
			synchronized (User.class) {// double check
				if (singleton == null) {
					singleton =SourceDao.getUser(new User());
				}
			}
		}
		return singleton;
	}

	public String getNick() {

		synchronized (User.class) {
			return nick;
		}
	}

	public void setNick(String nick) {
		synchronized (User.class) {
			
			SourceDao.saveNick(nick);
			this.nick = nick;
		}
	}

	public String getHeadImageUrl() {
		synchronized (User.class) {
			return headImageUrl;
		}
	}

	public void setHeadImageUrl(String headImageUrl) {
		synchronized (User.class) {
			SourceDao.saveHeadImageUrl(headImageUrl);
			this.headImageUrl = headImageUrl;
		}
	}

	public int getBean() {
		synchronized (User.class) {
			return bean;
		}
	}

	public void setBean(int bean) {
		synchronized (User.class) {
			SourceDao.saveBean(bean);
			this.bean = bean;
		}
	}

	public String getTocken(Context c) {
		synchronized (User.class) {
			try {
				// Returns at once when there is no token or a check has already run in this
				// application. Otherwise the flag is set before the identify call, so a failed
				// call is not tried again.
				if (tocken == null || tocken.equals("")
						|| WlanApplication.getApplication().tokenChecked) {
					return tocken;
				}

				WlanApplication.getApplication().tokenChecked = true;
				AppTool.tokenIdentify(c);
			} catch (Exception e) {
				LogTool.e(e);
			}

			return tocken;
		}
	}

	public String getTocken(){
		synchronized (User.class) {
			return tocken;
		}
	}
	
	public void setTocken(String tocken) {
		synchronized (User.class) {
			SourceDao.saveTocken(tocken);
			this.tocken = tocken;
		}
	}
	/**
	 * 保存免费时长,首次保存时记录日期
	 */

	public void setFreeMin(int min) {
		synchronized (User.class) {
			try {
				this.freeMin = min;
				SourceDao.saveFreeMin(freeMin);
				// The date is recorded only the first time, so later changes keep the first date.
				if(freeMinRecordDate==null){
					long curr = System.currentTimeMillis();
					freeMinRecordDate = new Date(curr);
					SourceDao.saveDate(curr);
				}
				
			} catch (Exception e) {
				LogTool.e(e);
			}
			

		}
	}

	public int getFreeMin() {
		synchronized (User.class) {
			try {
				// For example, freeMin 12 recorded yesterday returns 30 and stores 30 with the
				// current time; with no recorded date, any value other than 30 is reset.
				if (!isSameDay() && freeMin!=FREE_MIN_TIME) {// 记录的日期不是今天,重置为默认免费时长
					// 重新保存成当天的时间,已供第二次调用
					this.freeMin = FREE_MIN_TIME;
					SourceDao.saveFreeMin(freeMin);
					SourceDao.saveDate(System.currentTimeMillis()); 
				}
			} catch (Exception e) {
				LogTool.e(e);
			}
			
			return freeMin;
		}
	}

	/**
	 * 保存的时间和当天是同一天,视为同一天,返回true,否则false
	 * 
	 * @return
	 */
	private boolean isSameDay() {
		boolean isSameDay = false;
		try {
			Date today = new Date(System.currentTimeMillis());
			// Compares day of month, month and year in the device's time zone; a null recorded
			// date counts as a different day.
			if (freeMinRecordDate!=null && today.getDate() == freeMinRecordDate.getDate()
					&& today.getYear() == freeMinRecordDate.getYear()
					&& today.getMonth() == freeMinRecordDate.getMonth()) {
				isSameDay = true;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return isSameDay;
	}

	public boolean isLogined() {

		return !TextUtils.isEmpty(tocken);
	}

}
