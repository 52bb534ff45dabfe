/*
 * Lazily created singleton that periodically resends ad-tracking requests stored as failed.
 * startHandleFailedTrack creates a handler on the main looper, or updates its frequency when the
 * new value is positive, and schedules a first run one minute later. Each run with a positive
 * frequency sends a GET for every failed track while the network is available, then reschedules
 * itself after that many minutes. A 200 response deletes the matching stored track.
 * stopHandleTrack sets the frequency to -1 and removes pending messages.
 */
package com.nordetra.android.wlandialer.wifi;

import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.dao.SourceDao;
import com.nordetra.android.wlandialer.entity.AdTrack;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.httputil.NordetraHttpUtil;
import com.nordetra.httputil.MyCallBack;

import java.io.IOException;
import java.util.ArrayList;

public class FailedAdTrackController {
	
	private static volatile FailedAdTrackController instance = null;
		
	private Context mContext;
	
	private FailedTrackWorkHandler mWorkHandler;
		
	/**
	 * Double-checked locking on a volatile field; only the first caller's context is kept and
	 * later arguments are ignored.
	 */
	public static FailedAdTrackController getInstance(Context context){
		if (instance == null) {
			synchronized (FailedAdTrackController.class) {
				if (instance == null){
					instance = new FailedAdTrackController(context);
				}
			}
		}
		return instance;
	}
	
	private FailedAdTrackController(Context context){
		mContext = context;
	}
	
	public void startHandleFailedTrack(int frequency){
		if(mWorkHandler == null){
			mWorkHandler = new FailedTrackWorkHandler(mContext, Looper.getMainLooper(), frequency);
		}else{
			// A non-positive frequency leaves an existing handler's value unchanged; a new handler
			// stores it as given, and runs then do nothing.
			if(frequency > 0){
				mWorkHandler.setFrequency(frequency);
			}
		}
		mWorkHandler.start();
	}
	
	public void stopHandleTrack(){
		if(mWorkHandler != null){
			mWorkHandler.setFrequency(-1);
			mWorkHandler.stop();
		}
	}
	
	private class FailedTrackWorkHandler extends Handler{
		
		public static final int MSG_EXE = 0;
		public static final int MSG_START = 1;
        public static final int MSG_STOP = 2;
        
        private int mFrequency = -1;
        private Context mContext;

		public FailedTrackWorkHandler(Context context ,Looper looper, int frequency) {
			super(looper);
			mContext = context;
			mFrequency = frequency;
		}
		
		public void setFrequency(int frequency){
			mFrequency = frequency;
		}
		
		public void start(){
			removeMessages(MSG_EXE);
			removeMessages(MSG_START);
			// Pending messages are removed first so repeated start calls do not stack parallel
			// loops.
			sendEmptyMessageDelayed(MSG_START, 60*1000);
		}
		
		public void stop(){
			removeMessages(MSG_EXE);
			removeMessages(MSG_START);
			mFrequency = -1;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_EXE:
				case MSG_START:
					// Frequency is in minutes: 5 schedules the next run 300000 ms later. A
					// frequency of -1, set by stop, ends the loop.
					if(mFrequency > 0){
						handleFailedTracks();
						sendEmptyMessageDelayed(MSG_EXE, mFrequency*60*1000);
					}
					break;
				case MSG_STOP:
					removeMessages(MSG_EXE);
					removeMessages(MSG_START);
					mFrequency = -1;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
		
		private void handleFailedTracks(){
			if(WlanUtils.isNetworkAvailable(mContext)){
				// The list is final so the response callbacks can look up the track that matches
				// each request.
				final ArrayList<AdTrack> tracks = SourceDao.getFailedTracks();
				for (AdTrack adTrack : tracks) {
					//接口为get请求
					NordetraHttpUtil.getInstance().get(adTrack.getUrl(), new MyCallBack() {
						
						@Override
						public void onNetStart() {
							
						}
						
						@Override
						public void onNetResult(String result,int statusCode, Request request) {
							// Only status 200 removes a track; other results leave it stored for
							// the next run.
							if(statusCode == 200){
								try {
									//get the track from the failed tracks
									String url = request.tag().toString();
									AdTrack myAdTrack = null;
									for (AdTrack mAdTrack : tracks) {
										if(url.equals(mAdTrack.getUrl())){
											myAdTrack = mAdTrack;
											break;
										}
									}
									//delete from the local db
									SourceDao.deleteAdTrack(myAdTrack);
								} catch (Exception e) {
									LogTool.e(e);
								}
							}
						}
						
						@Override
						public void onNetResponse(Response response) throws IOException {
							
						}
						
						@Override
						public void onNetFinish() {
							
						}
						
						@Override
						public void onNetFailure(Request request, Exception e) {
							
						}
					});
				}
			}
		}
		
	}

}
