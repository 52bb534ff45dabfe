/*
 * Inflates state_panel_layout into this FrameLayout and switches it between a two-line status
 * display and a running TimerView, while forwarding animation, enable and click calls to the
 * MagicButtonView. Every constructor runs initView, which hands the inner connect container to a
 * LayoutCallback held in a static field, so setConnectActivityLayoutInitedListener must be called
 * before any panel is built. The time getter and setter forward to the TimerView; getCurrentTime
 * returns 0 when there is none.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.click.LayoutCallback;
import com.nordetra.android.wlandialer.wifi.LoginState2;

public class WifiStatePanelView extends FrameLayout {
	private TextView firstLine;						//状态栏文字1
	private TextView secondLine;					//状态栏文字2
	private TimerView timerView;					//方块中央的计时器
	private LinearLayout connectActivityContainer;	//中央连接控件
	private MagicButtonView magicButton;		//中央的图形按钮
	public Context context = null;
	/**
	 * Shared by all instances and read only during initView.
	 */
	private static LayoutCallback connectActivityLayoutInitedListener = null;
	public WifiStatePanelView(Context context) {
		super(context);
		initView(context);
	}

	public WifiStatePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public static void setConnectActivityLayoutInitedListener(LayoutCallback callback) {
		connectActivityLayoutInitedListener = callback;
	}

	public WifiStatePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void startAnimation(){
		if (magicButton!=null) {
			magicButton.startAnimation();
		}
	}

	public void initView(Context context) {
        try {
            this.context = context;
            // Passing this as the root attaches the inflated layout to the panel, so the returned
            // view is the panel itself.
            View view = LayoutInflater.from(context).inflate(R.layout.state_panel_layout,this);

            firstLine = (TextView) view.findViewById(R.id.first_line);
            secondLine = (TextView) view.findViewById(R.id.second_line);
            timerView = (TimerView) view.findViewById(R.id.timer_view);
            magicButton = (MagicButtonView) view.findViewById(R.id.magic_button);
            connectActivityContainer = (LinearLayout) view.findViewById(R.id.connect_activity_contain);
            int radian_2 = context.getResources().getDimensionPixelSize(R.dimen.circle_min_radius);
            int radian_3 = context.getResources().getDimensionPixelSize(R.dimen.circle_center_radius);
            int radian_4 = context.getResources().getDimensionPixelSize(R.dimen.circle_out_radius);
            int radian_1 = context.getResources().getDimensionPixelSize(R.dimen.circle_max_radius);
            magicButton.setRadii(radian_2,radian_3,radian_4,radian_1);
            magicButton.setAnimationTime(2300);
            // The button stays disabled until setCircleImageViewEnabled(true) is called.
            magicButton.setEnabled(false);
            // This is the last step in the try: if no callback was set, the call throws and is
            // logged, but the views above are already found and set up.
            connectActivityLayoutInitedListener.addToLayout(connectActivityContainer);
        } catch (Exception e) {
            LogTool.e(e);
        }
	}
	
	public void showState(String text1, String text2) {
        try {
            if (firstLine == null || secondLine == null) {
                return;
            }

            if (firstLine.getVisibility() != VISIBLE) {
                firstLine.setVisibility(VISIBLE);
            }

            // Stopping the timer before hiding it cancels its ticks and leaves its stored time at
            // -1, which getCurrentTime then returns.
            if (timerView != null && timerView.getVisibility() != GONE) {
                timerView.stop();
                timerView.setVisibility(GONE);
            }

            firstLine.setText(text1);
            secondLine.setText(text2);
        } catch (Exception e) {
            LogTool.e(e);
        }
	}
	
	public void stopAnimation(){
		if (magicButton!=null) {
			magicButton.stopAnimation();
		}
	}

	public void showDisconnecting() {
        try {
            if (firstLine == null || secondLine == null) {
                return;
            }

            if (timerView == null) {
                return;
            }

            timerView.setVisibility(VISIBLE);
            firstLine.setVisibility(GONE);
            secondLine.setText("断开网络");
            // start resumes from the timer's stored time unless it is negative after a stop, so
            // calling setCurrentTime first continues an earlier count.
            timerView.start();
        } catch (Exception e) {
            LogTool.e(e);
        }
	}

	public void showLoggingOut() {
        try {
            if (firstLine == null || secondLine == null) {
                return;
            }

            if (timerView == null) {
                return;
            }

            timerView.setVisibility(GONE);
            firstLine.setVisibility(VISIBLE);
            // Records the logging-out state in LoginState2 and stops the timer; the text lines
            // keep whatever they showed before.
            LoginState2.setState(LoginState2.LoginState.LOGOUTING);
            timerView.stop();
        } catch (Exception e) {
            LogTool.e(e);
        }
	}
	
	public long getCurrentTime() {
		if (timerView!=null) {
			 return timerView.getCurrentTime();
		}
		return 0;
	}
	
	public void setCircleImageViewEnabled(boolean isEnabled){
	    magicButton.setEnabled(isEnabled);
	}

	public void setCurrentTime(long millis) {
		if (timerView!=null) {
			timerView.setCurrentTime(millis);
		}
			
	}
	
	public void setOnClickPanelCircleListener(OnClickListener listener){
	    magicButton.setOnClickListener(listener);
	}
}
