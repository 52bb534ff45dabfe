/*
 * Counts a days/hours/minutes/seconds value down one second at a time and shows hours, minutes and
 * seconds in three inflated text fields. setTime parses the values, shows them and schedules
 * message 0. Each message decrements the count, refreshes the text and schedules the next tick one
 * second later. Ticking stops when the count runs out or stopComputeTime clears run. Days are
 * counted but never displayed.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class TimeTextView extends LinearLayout{
	
	private Context mContext;

	private TextView mHour;
	private TextView mMin;
	private TextView mMse;
	
	private long days;
	private long hours; 
	private long minutes; 
	private long seconds; 
	private boolean run = true;
	
	/**
	 * Tick loop: a new message is scheduled only while run is true and computeTime returns true,
	 * so either condition failing ends the countdown.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					if(run){
						if(computeTime()){
							setUi();
							handler.sendEmptyMessageDelayed(0, 1000);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
		
	};

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflateLayout();
	}
	
	@SuppressLint("NewApi")
	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflateLayout();
	}
	
	public TimeTextView(Context context) {
		super(context);
		mContext = context;
		inflateLayout();
	}
	
	private void inflateLayout(){
		try {
			LayoutInflater li = LayoutInflater.from(mContext);
			addView(li.inflate(R.layout.time_textview, null));
			
			mHour = (TextView)findViewById(R.id.electricity_time_hour);
			mMin = (TextView)findViewById(R.id.electricity_time_min);
			mMse = (TextView)findViewById(R.id.electricity_time_mse);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Null or empty strings count as 0; non-numeric text throws NumberFormatException, which is
	 * logged, keeps the fields parsed before it and schedules no tick. Removing pending messages
	 * first keeps only one tick in flight when setTime is called again.
	 */
	public void setTime(String day,String hour,String minute,String second){
		try {
			if(TextUtils.isEmpty(day)){
				 days = 0l;
			}else{
				days = Long.parseLong(day);
			}
			if(TextUtils.isEmpty(hour)){
				 hours = 0l;
			}else{
				hours = Long.parseLong(hour);
			}
			if(TextUtils.isEmpty(minute)){
				 minutes = 0l;
			}else{
				minutes = Long.parseLong(minute);
			}
			if(TextUtils.isEmpty(second)){
				 seconds = 0l;
			}else{
				seconds = Long.parseLong(second);
			}
			setUi();
			handler.removeMessages(0);
			run = true;
			handler.sendEmptyMessageDelayed(0, 1000);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	private void setUi(){
		mHour.setText(String.valueOf(hours));
		
		mMin.setText(String.valueOf(minutes));
		
		mMse.setText(String.valueOf(seconds));
	}
	
	/**
	 * Borrows down the chain: 1 day 0:0:0 becomes 0 days 23:59:59. It returns false only when days
	 * drops below 0, and the handler then skips setUi, so those wrapped values are never shown.
	 */
	private boolean computeTime(){
		boolean flag = true;
		try {
			seconds--;
			if(seconds < 0){
				minutes--;
				seconds = 59;
				if(minutes <0){
					minutes = 59;
					hours--;
					if(hours < 0){
						hours = 23;
						days--;
						if(days < 0){
							flag = false;
						}
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return flag;
	}
	
	/**
	 * The pending tick still arrives but does nothing and schedules no further tick.
	 */
	public void stopComputeTime(){
		run = false;
	}

}
