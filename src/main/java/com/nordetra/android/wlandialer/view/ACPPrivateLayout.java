/*
 * Connect panel for a private network, with a status text, a signal icon, a connection time and a
 * switch button. Each show method sets the text, its color and whether the time is visible for its
 * state, and stores a Boolean tag on the switch: true for connected or disconnected, false when
 * authentication is needed. startTimer and stopTimer run an elapsed-time counter, and a Handler
 * updates the time text from it once per second.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ACPPrivateLayout extends LinearLayout {
	
	private Context context;
	private LinearLayout connectPanel;
	private ImageView panelIcon;
	private TextView panelText;
	private TextView connectTime;
	private NordetraTextView switchNetwork;
	
	private Timer timer = null;
	/**
	 * The timer task adds 1000 to this on each tick, and only stopTimer resets it to 0, so
	 * stopping and starting again counts from the beginning.
	 */
	private long connectedMillis = 0;
		
	/**
	 * This Handler is bound to the thread that creates the view. The Timer thread posts message 45
	 * here, so the time text is changed on this thread rather than on the Timer's.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 45:
				long times = (Long)msg.obj;
				connectTime.setText(NetworkUtil.formatTime(times));
				break;
			default:
				break;
			}
		};
	};
	
	public ACPPrivateLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ACPPrivateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ACPPrivateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	public final ImageView getPanelIcon() {
		return panelIcon;
	}
	
	public final NordetraTextView getSwitchButton() {
		return switchNetwork;
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connect_page_acp_private, this);
		
		connectPanel = (LinearLayout)view.findViewById(R.id.ll_connect_pannel);
		panelIcon = (ImageView)view.findViewById(R.id.iv_connect_panel_icon);
		panelText = (TextView)view.findViewById(R.id.tv_connect_panel_text);
		connectTime = (TextView)view.findViewById(R.id.connect_time);
		switchNetwork = (NordetraTextView)view.findViewById(R.id.switch_network);
		
	}
	
	public final void showConnected() {
		panelText.setText(context.getResources().getString(R.string.connected_internet));
		panelText.setTextColor(context.getResources().getColor(R.color.green_theme));
		
		connectTime.setVisibility(View.VISIBLE);
		
		switchNetwork.setText(context.getResources().getString(R.string.switch_network));
		switchNetwork.setBackgroundResource(R.drawable.textview_orange_theme_selector);
		// The tag here is a Boolean, unlike the Integer tags of the ChinaNet bottom bar, so code
		// reading it must cast accordingly.
		switchNetwork.setTag(true);
		
	}
	
	public final void showNeedAuth() {
		panelText.setText(context.getResources().getString(R.string.connected_auth_internet));
		panelText.setTextColor(context.getResources().getColor(R.color.green_theme));
		
		connectTime.setVisibility(View.GONE);
		
		switchNetwork.setText(context.getResources().getString(R.string.go_auth));
		switchNetwork.setBackgroundResource(R.drawable.textview_green_theme_selector);
		switchNetwork.setTag(false);
	}
	
	/**
	 * The switch text keeps whatever the previous state set. Only the switch's background and tag
	 * change, and the icon is reset to the lowest signal image.
	 */
	public final void showDisconnected() {
		panelText.setText("");
		panelText.setTextColor(context.getResources().getColor(R.color.gray_text));
		
		connectTime.setVisibility(View.GONE);
		panelIcon.setImageResource(R.drawable.wifi_signal0);
		
		switchNetwork.setBackgroundResource(R.drawable.textview_orange_theme_selector);
		switchNetwork.setTag(true);
		
	}
	
	/**
	 * The Timer is scheduled on a short-lived thread that ends after scheduling. Ticks start
	 * immediately (delay 0), so the first value shown is 1000 ms, and after three ticks it shows
	 * 3000.
	 */
	public final void startTimer() {
		// The timer is stored before the thread starts, so stopTimer can cancel it even if
		// scheduling has not happened yet.
		final Timer newTimer = new Timer();
		timer = newTimer;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					newTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							connectedMillis += 1000;
							// The counter's current value is boxed into the message at each tick,
							// so each message carries its own value.
							handler.sendMessage(Message.obtain(handler, 45, connectedMillis));
						}
					}, 0, 1000);
				} catch (IllegalStateException e) {
					// stopTimer already cancelled this timer; nothing to schedule.
				}
				
			}
		}).start();
		
	}
	
	public final void stopTimer() {
		try {
			if (timer != null) {
				// Cancelling stops further ticks, but a message already posted may still update
				// the text after the counter is reset.
				timer.cancel();
			}
			timer = null;
			connectedMillis = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
