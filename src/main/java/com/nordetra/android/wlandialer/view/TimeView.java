/*
 * A LinearLayout that inflates the connect_wifi layout and shows a status line with icon, a
 * progress bar, a clickable button and a running duration. startTimer starts a java.util.Timer
 * task that fires every second, adds 1000 ms to currentTime and posts the value to messageHandler,
 * which formats it into timerText. stopTimer cancels the timer and clears the count. With the time
 * limit on, the timer forces a logoff at minute 59 of each hour, and ten seconds later the view
 * disconnects and calls reLogin. If that login fails, reLogin sends message 75 to the handler
 * given to setExternalHandler.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.logoff.ForceLogoffHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.PasswordUtil;
import com.nordetra.android.wlandialer.util.SessionInfo;
import com.nordetra.android.wlandialer.util.UserProfile;

import java.util.Timer;
import java.util.TimerTask;

public class TimeView extends LinearLayout {
	private FrameLayout buttonLayout;
	private TextView timerText, button, statusText;
	private ImageView statusImage;
	private ProgressBar progressBar;
	/**
	 * Holds only the latest Timer; startTimer cancels the previous one first so earlier tickers
	 * stop adding to currentTime.
	 */
	private Timer timer = null;
	/**
	 * Elapsed milliseconds, written on the timer thread; startTimer does not reset it, so
	 * restarting without stopTimer keeps counting from the old value.
	 */
	private long currentTime = 0;
	private int successBackgroundColor = 0xFFC5DEBA, failBackgroundColor = 0xFFFED9B4, successTextColor = 0xFF7CBC44,
			failTextColor = 0xFF808080;
	/**
	 * Receives message 75 when a relogin fails; null means nobody is told.
	 */
	Handler externalHandler = null;
	private Context context;

	/**
	 * Runs sendLogin on a new thread so the caller, here messageHandler, is not held up. Return 0
	 * counts as success: it reports 10000 and notifies ConnectionManager. Any other value sends 75
	 * and reports 20360. Nothing happens when dialer is null. The catch only covers starting the
	 * thread, not errors inside run.
	 */
	public final void reLogin() {
		try {
			new Thread() {
				@Override
				public void run() {
					if (MainActivity.dialer != null) {
						UserProfile mUserProfile = UserProfile.getInstance(context);
						final int ret = MainActivity.dialer.sendLogin(
								mUserProfile.userName, "", "",
								mUserProfile.getPassword(), false, false, true);
						Logger.d("Aysen", "LoginSendMessage ret: " + ret);
						if (ret == 0) {
							if(MainActivity.eventReporter!=null){
								MainActivity.eventReporter.report("登录", 10000);
							}
							ConnectionManager.getInstance().onLoginSuccess();
						} else {
							if (externalHandler != null) {
								externalHandler
										.sendEmptyMessage(75);
							}
							if(MainActivity.eventReporter!=null){
								MainActivity.eventReporter.report("登录", 20360);
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TimeView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates with this as root so the layout's views become children; every constructor calls it
	 * before any setter can be used.
	 */
	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.connect_wifi, this);
		timerText = (TextView) view.findViewById(R.id.connect_timer);
		buttonLayout = (FrameLayout) view
				.findViewById(R.id.connect_button_layout);
		button = (TextView) view.findViewById(R.id.connect_button);
		statusText = (TextView) view.findViewById(R.id.connect_text);
		progressBar = (ProgressBar) view.findViewById(R.id.iv_bar_connect_prompt);
		statusImage = (ImageView) view.findViewById(R.id.connect_image);
	}

	public final void setButtonClickListener(OnClickListener listener) {
		buttonLayout.setOnClickListener(listener);
	}

	/**
	 * Only status 37 gets the fail colours and icon; every other value, including unknown ones,
	 * gets the success styling.
	 */
	public final void applyStatus(final int status) {
		switch (status) {
		case 37:
			setBackgroundColor(failBackgroundColor);
			statusImage.setImageResource(R.drawable.prompt_fail);
			statusText.setTextColor(failTextColor);
			break;

		default:
			setBackgroundColor(successBackgroundColor);
			statusImage.setImageResource(R.drawable.prompt_suc);
			statusText.setTextColor(successTextColor);
			break;
		}
	}

	/**
	 * set display state of working
	 * 
	 * @param visible
	 */
	public final void setProgressVisible(boolean visible) {
		if (visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Scheduling happens on a separate thread. If stopTimer cancels newTimer first, schedule
	 * throws IllegalStateException, which is ignored. With delay 0 the first tick runs at once, so
	 * the display shows 1000 ms immediately.
	 */
	public final void startTimer(final boolean enforceTimeLimit) {
		if (timer != null) {
			timer.cancel();
		}
		final Timer newTimer = new Timer();
		timer = newTimer;
		new Thread(new Runnable() {
			public void run() {
				try {
				newTimer.schedule(new TimerTask() {

					public void run() {
						// tick per second
						currentTime += 1000;
						if (enforceTimeLimit) {
							// enforce 1 hour / time
							final long timeLimit = currentTime % (3600 * 1000);
							Logger.d("TimerView", "timeLimit =" + timeLimit);
							Logger.d("TimerView", "mCurrentTime =" + currentTime);

							if (timeLimit == 59 * 60 * 1000
									&& SessionInfo.getInstance().remainingMinutes > 60) {
								Logger.d("TimerView", "forceLogoff => timeLimit" + timeLimit);
								ForceLogoffHelper.forceLogoff(context);
								// Ten seconds after the forced logoff, message 78 disconnects and
								// logs in again.
								messageHandler.sendEmptyMessageDelayed(78, 10 * 1000);
							}
						}
						// Hands the count to the handler so timerText is updated on the handler's
						// thread, not the timer thread.
						messageHandler.sendMessage(Message.obtain(
								messageHandler, 45, currentTime));
					}
				}, 0, 1000);
				} catch (IllegalStateException e) {
					// the timer was stopped before the task could be scheduled
				}
			}
		}).start();
	}

	/**
	 * Zeroing currentTime makes the next run count, and check the hourly limit, from zero.
	 */
	public final void stopTimer() {
		try {
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			currentTime = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setStatusText(String text) {
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	public final void setButtonText(String text) {
		if (button != null) {
			button.setText(text);
		}
	}

	/**
	 * Takes a View visibility constant and only applies it when it differs from the current one.
	 */
	public final void setButtonVisibility(int visible) {
		if (buttonLayout.getVisibility() != visible) {
			buttonLayout.setVisibility(visible);
		}
	}

	public final void setTimerVisibility(int visible) {
		if (timerText.getVisibility() != visible) {
			timerText.setVisibility(visible);
		}
	}

	/**
	 * Built during construction, so it is bound to the Looper of the thread that creates the view.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 45:
				// Uses the value boxed when the tick was sent, not the field, which may have moved
				// on since.
				final long currentTime = (Long) msg.obj;
				timerText.setText(PasswordUtil.formatDuration(currentTime));
				break;
			case 78:
				// forced logoff timed out: disconnect and log in again
				if (context != null) {
					ConnectionManager.getInstance();
					ConnectionManager.disconnect(context, false);
					reLogin();
				}
				break;
			default:
				break;
			}
		}
	};

	public final void setExternalHandler(Handler externalHandler) {
		this.externalHandler = externalHandler;
	}

}
