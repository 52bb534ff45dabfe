/*
 * Drives the dialer's main tab. It inflates the layout, wires the click handlers, and mirrors the
 * shared ConnectionManager and the static MainActivity.service into the status line, signal icon,
 * account, SSID, connect time and a coloured remaining-time bar. Updates come from a listener
 * added in onCreate, from broadcast receivers, and from a one-second Timer task that runs while
 * logged in; helper classes such as MessageHandler2, StatusUpdateTask and the listeners receive
 * this fragment and call back into it. The connect button starts a LoginThread or LogoutThread,
 * choosing credentials by login mode and by the auth type of the current SSID.
 */
package com.nordetra.android.wlandialer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nordetra.android.share.ShareDialog;
import com.nordetra.android.share.ShareHandler;
import com.nordetra.android.wlandialer.ad.ADCenterActivity;
import com.nordetra.android.wlandialer.model.AccountInfo;
import com.nordetra.android.wlandialer.user.UserCenterActivity;
import com.nordetra.android.wlandialer.user.UserSession;
import com.nordetra.android.wlandialer.view.DialogBuilder;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;

import java.util.List;
import java.util.Timer;

public class TabMainFragment extends Fragment implements View.OnClickListener {   

	    // viewFlipper 对象    
	    ViewFlipper viewFlipper;
	    /**
	     * Page indicator buttons; the first one is marked selected when the view is created.
	     */
	    Button firstCircleButton;
	    Button secondCircleButton;
	    /**
	     * Process-wide singleton taken in onCreate; it supplies the state, SSID, login mode and
	     * signal level that every update method reads.
	     */
	    ConnectionManager connectionManager;
	    /**
	     * The same instance must be passed to removeListener in onDestroy, so it is created once
	     * in onCreate and kept here.
	     */
	    private ConnectionListener connectionListener;
	    private ImageView userCenterIcon;
	    private Button connectButton;
	    TextView netTimeText;
	    private TextView connTimeText;
	    private TextView hotApText;
	    TextView netStateText;
	    TextView netAccountText;
	    TextView netAccountLabel;
	    LinearLayout leftTimesLayout;
	    ImageView signalImage;
	    /**
	     * Package-local ProgressBar type with setMaxValue, setValue and setBarResource, not the
	     * platform widget; it is driven in seconds by updateLeftTime.
	     */
	    ProgressBar timeProgressBar;
	    /**
	     * Built once in onCreate and reused by every onResume registration of statusReceiver.
	     */
	    private IntentFilter statusFilter;
	    /**
	     * Created and registered only when MainActivity.pppoeEnabled is set; the same flag gates
	     * unregistering in onDestroy.
	     */
	    private PppoeStateReceiver pppoeReceiver;
	    /**
	     * Holds the account label computed by updateAccountText, not an SSID. Once it is non-empty
	     * it is reused as is, so later changes to the stored account do not appear until it is
	     * cleared.
	     */
	    public static String cachedSsid;   
	    public static boolean pendingLogin = false;	
	    public static boolean autoLogin = false;
	    private AlertDialog wrongPwdDialog;
	    /**
	     * When it equals exactly 3 while the state is LOGOUT, updateNetState shows the
	     * wrong-password dialog and resets it to 0.
	     */
	    int wrongPwdCount = 0;
	    public static boolean notified = false;
	    View rootView;
	    private ShareHandler shareHandler;   
	    TextView activityDesText;
	    /**
	     * Daemon Timer created in onCreate; onDestroy cancels it and sets it to null, which also
	     * stops startStatusUpdates from scheduling.
	     */
	    Timer timer;
	    /**
	     * Non-null once scheduled, so repeated startStatusUpdates calls never add a second
	     * periodic task to the timer.
	     */
	    StatusUpdateTask statusTask;
		
	    /**
	     * Created in onCreate with the app icon and title.
	     */
	    ProgressDialog progressDialog;
	


	    /**
	     * Receives message 8 with the signal level as an Integer from onResume, and an empty
	     * message 114 from each startStatusUpdates call.
	     */
	    Handler handler = new MessageHandler2(this);

	    /**
	     * Registered in onResume and unregistered in onPause, so wlan status broadcasts reach the
	     * fragment only while it is resumed.
	     */
	    private BroadcastReceiver statusReceiver = new StatusReceiver(this);
	    
	    int retryCount = 0;
	    /**
	     * Captured when the fragment object is constructed, not when its view is created.
	     */
	    long startTime = System.currentTimeMillis();
	    /**
	     * Registered in onCreate for the auto-login-finished and CHANGE_ACTIVITY actions, and kept
	     * until onDestroy.
	     */
	    private BroadcastReceiver loginReceiver = new LoginReceiver(this);	
	    




	/**   
	 * 创建从右侧滑入的动画    
	 *    
	 * @return TranslateAnimation    
	 */   
	   protected static Animation createSlideInRightAnimation() {   
	        // Enters from one full parent width to the right (fromX +1.0) and ends in place, with
	        // Y unchanged. It pairs with createSlideOutLeftAnimation for a forward flip.
	        Animation slideInLeft = new TranslateAnimation(   
	                Animation.RELATIVE_TO_PARENT, +1.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f);   
	        slideInLeft.setDuration(500);   // 时间为500毫秒    
	        slideInLeft.setInterpolator(new AccelerateInterpolator());   
	        return slideInLeft;   
	   }   
	
	   
	   
	   /**
	    * Takes milliseconds and uses integer division, so hours are not wrapped at 24. For
	    * example, 3723500 ms gives ss=3723, hh=1, ss=123, mi=2, ss=3, so the result is "01:02:03";
	    * 90000000 ms gives "25:00:00".
	    */
	   private static String formatDuration(long d) {
      	  String duration = null;
      	  long ss = 0;
      	  int mi = 0;
      	  int hh = 0;
 	      ss =  (int) (d / 1000);
 	      hh = (int) (ss / 60 / 60); 
 	      ss = ss - hh * 3600; 
 	      mi = (int) (ss / 60);  
 	      ss = ss % 60;
 	      try {
 	    	  duration = String.format("%02d:%02d:%02d", hh, mi, ss);
 	      } catch (Exception e) {
 	      }
 	      return duration;
	   }

	   /**
	    * 根据登录返回码生成登录失败提示
	    */
	   private String getLoginFailedMessage(int code) {
		   // Starts from the generic login-failed text. Code 1 replaces it entirely; each listed
		   // code appends its own suffix, with 30102/91002 and 30255/91005 sharing a suffix; any
		   // other code returns the generic text unchanged.
		   String message = getString(R.string.loginfailed);
		   if (code == 1) {
			   message = getString(R.string.conothers);
		   } else if (code == 21000) {
			   message = message + " \u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
		   } else if (code == 30100) {
			   message = message + " \u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef";
		   } else if (code == 30102 || code == 91002) {
			   message = message + " radius\u51fa\u9519\u6216\u8d85\u65f6";
		   } else if (code == 30255 || code == 91005) {
			   message = message + " \u7f51\u5173\u9519\u8bef";
		   } else if (code == 31000) {
			   message = message + " \u8fdc\u7a0b\u670d\u52a1\u5668\u65e0\u54cd\u5e94";
		   } else if (code == 40000) {
			   message = message + " \u9700\u8981\u4f7f\u7528\u6d4f\u89c8\u5668\u8ba4\u8bc1\u767b\u5f55";
		   }
		   return message;
	   }
	   
	   /**
	    * Renders the status line and connect button. With no service, or in the disconnected
	    * state, it shows the scanning spinner and a zero-signal icon and disables the button. The
	    * disable and connectFailed states clear the spinner and disable the button. Every other
	    * state goes through the switch below. The colour is reset to grey first and set to dark
	    * blue only in the connected branch.
	    */
	   private void updateNetState(String message) {
	        ConnectionService connService = MainActivity.service;
	        ConnectionState connState = connectionManager.getState();       
	        boolean enable = false;
	        netStateText.setTextColor(0xFF888888);
	        if (connService != null && connState != ConnectionState.disconnected) {
	        	if (connState == ConnectionState.disable) {
	        		netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        		netStateText.setText(R.string.wifi_load_failed);
	        		connectButton.setEnabled(false);
        			connectButton.setBackgroundResource(R.drawable.btn_conn);
	        	} else if (connState == ConnectionState.connectFailed) {   
                    netStateText.setText(R.string.wifi_empty);	
                    netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        		connectButton.setEnabled(false);
        			connectButton.setBackgroundResource(R.drawable.btn_conn);
        			// Callers pass null to refresh silently; only a non-null message produces the
        			// toast.
        			if (message != null) {
        				 Toast.makeText(getActivity(), R.string.wifi_empty, Toast.LENGTH_LONG).show();
        			}
	        	} else {
	        		String ssid = connectionManager.getSsid();
	        		// The current text is compared before each set so that periodic refreshes do
	        		// not reattach the drawable and restart the spinner animation.
	        		String stateText = netStateText.getText().toString();
	        		switch (connState) {
	        		case scan:
	        			if (!TextUtils.equals(stateText, getString(R.string.wifistatusscan))) {
	        				netStateText.setText(R.string.wifistatusscan);    
	        				// Index 2 of getCompoundDrawables is the right-hand drawable just
	        				// attached, so the rotate_anim AnimationDrawable starts only after it
	        				// is on the view.
	        				netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null,  getResources().getDrawable(R.drawable.rotate_anim), null);
	        				netStateText.setCompoundDrawablePadding(5);
	        				((AnimationDrawable) netStateText.getCompoundDrawables()[2]).start();
	        			}
	        			break;
	        		case auth:
	        		case obtainIp:
	        			String text;
	        			// A fixed name is used when the SSID is empty; otherwise the surrounding
	        			// double quotes are stripped before formatting.
	        			if (TextUtils.isEmpty(ssid)) {
	        				text = getString(R.string.isconnecting, "ChinaNet");
	        			} else {
	        				text = getString(R.string.isconnecting, ssid.replace("\"", ""));
	        			}
	        			if (!TextUtils.equals(stateText, text)) {
	        				netStateText.setText(text);    
	        				netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.rotate_anim), null);
	        				netStateText.setCompoundDrawablePadding(5);
	        				((AnimationDrawable) netStateText.getCompoundDrawables()[2]).start();
	        				// The button is disabled only when the text actually changes, which
	        				// happens on entry into the auth or obtainIp state.
	        				connectButton.setEnabled(false);
	        				connectButton.setBackgroundResource(R.drawable.btn_conn);
	        			}
	        			break;
	        		case connected:
	        			text = getString(R.string.welcome);
	        			LoginState loginState = connService.getLoginState();
	        			// CW auth takes precedence over the login state. It shows the success
	        			// text, disables the button, and the break leaves the outer switch, so
	        			// neither the login-state switch nor the enable logic below runs.
	        			if (MainActivity.service.isCwAuth()) {
	        				String authText = getString(R.string.cw_auth_success);
	        				connectButton.setBackgroundResource(R.drawable.btn_conn);
	        				if (!TextUtils.equals(authText, stateText)) {
		        				netStateText.setText(authText);
	        				}
	        				netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	    					netStateText.setTextColor(0xFF054C63);
	    					connectButton.setEnabled(false);
	        				break;
	        			}
	        			// enable marks the settled states (LOGOUT, LOGIN and default), where the
	        			// button is clickable and the spinner is removed. FINDENTRY, LOGINING and
	        			// LOGOUTING leave enable false, so the spinner shows and the button stays
	        			// disabled.
	        			switch(loginState) {
	        			case LOGOUT:
	        				// A caller-supplied message, such as login-failure text, is shown on
	        				// logout; with null or empty it falls back to the welcome text.
	        				if (TextUtils.isEmpty(message)) {
	        					message = getString(R.string.welcome);
	        				}
	        				enable = true;
	        				text = message;
	        				if (wrongPwdCount == 3) {
		        				// The dialog is not stacked on one that is still showing. The
		        				// counter is reset only when a new dialog is actually built.
		        				if (wrongPwdDialog == null || !wrongPwdDialog.isShowing()) {
		        					wrongPwdCount = 0;
			        				wrongPwdDialog = new DialogBuilder(getActivity()).
						                    		setIcon(R.drawable.icon).
						                    		setTitle(R.string.app_name).
						                    		setMessage(R.string.wrongpwd_info).
						                    		setPositiveButton(android.R.string.ok, new WrongPwdOkListener(this)).
						                    		show();
		        				}
	        				}
	        				connectButton.setBackgroundResource(R.drawable.btn_conn);
	        				break;
	        			case FINDENTRY:
	        				text = getString(R.string.resquestlogin);
	        				connectButton.setBackgroundResource(R.drawable.btn_conn);
	        				break;
	        			case LOGINING://登陆中
	        				if(MainActivity.service.isPppoe()){
	        					text = getString(R.string.pppoeLogining);
	        				} else {
	        					text = getString(R.string.logining);
	        				}
	        				connectButton.setBackgroundResource(R.drawable.btn_conn);
	        				break;
	        			case LOGIN://登陆完成
	        				enable = true;
	        				if(MainActivity.service.isPppoe()){
	        					text = getString(R.string.pppoesucces);
	        				} else {
	        					text = getString(R.string.loginsuc);    
	        				}
	        				// Only LOGIN and LOGOUTING switch the button to the disconnect
	        				// background; the other branches use the connect background.
	        				connectButton.setBackgroundResource(R.drawable.btn_disconn);
	        				break;
	        			
	        			case LOGOUTING:
	        				text = getString(R.string.logouting);
	        				connectButton.setBackgroundResource(R.drawable.btn_disconn);
	        				break;
	        			default:
	        				// Unlisted login states keep the welcome text assigned before the
	        				// CW-auth check.
	        				enable = true;
	        				break;
	        			}
	        			if (!TextUtils.equals(text, stateText)) {
	        				netStateText.setText(text);    
	        			}
	        			if (!enable) {
	        				netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.rotate_anim), null);
	        				netStateText.setCompoundDrawablePadding(5);
	        				((AnimationDrawable) netStateText.getCompoundDrawables()[2]).start();
	        			} else {
	        				netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        			}   
	    				netStateText.setTextColor(0xFF054C63);
	        			connectButton.setEnabled(enable);
	        			break;
	        		}
	        	}
	        } else {
	           
	        	// With no service or no connection, the screen falls back to the scanning look
	        	// with zero signal.
	        	signalImage.setImageResource(R.drawable.lb_sig_0);
	        	netStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.rotate_anim), null);
				netStateText.setCompoundDrawablePadding(5);
				((AnimationDrawable) netStateText.getCompoundDrawables()[2]).start();
	            netStateText.setText(R.string.wifistatusscan);    
	            connectButton.setEnabled(false);
	            connectButton.setBackgroundResource(R.drawable.btn_conn);
	        }          
	    }
	   
	private void startAutoLogin(String username, String pwd, boolean isCMCC) {
    	// Login runs on its own thread so the network exchange stays off the UI thread. Any
    	// exception while starting it is swallowed, and the button state is left to the later
    	// state callbacks.
    	try {
 	    	LoginThread loginThread = new LoginThread(this, username, pwd, isCMCC);
 	    	loginThread.start();
 	    } catch (Exception e) {
 	    }
    }  
    
	protected static Animation createSlideOutLeftAnimation() {   
	        // Leaves toward the left by one parent width (0 to -1.0) over 500 ms with
	        // acceleration; it is the outgoing half of a forward flip.
	        Animation slideOutLeft = new TranslateAnimation(   
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, -1.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f);   
	        slideOutLeft.setDuration(500);   
	        slideOutLeft.setInterpolator(new AccelerateInterpolator());   
	        return slideOutLeft;   
	}   
	protected static Animation createSlideInLeftAnimation() {   
	        // Enters from one parent width on the left; it pairs with createSlideOutRightAnimation
	        // for a backward flip.
	        Animation slideInLeft = new TranslateAnimation(   
	                Animation.RELATIVE_TO_PARENT, -1.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f);   
	        slideInLeft.setDuration(500);   // 时间为500毫秒    
	        slideInLeft.setInterpolator(new AccelerateInterpolator());   
	        return slideInLeft;   
	}   

	protected static Animation createSlideOutRightAnimation() {   
	        // Leaves toward the right by one parent width; it is the outgoing half of a backward
	        // flip.
	        Animation slideOutRight = new TranslateAnimation(   
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 1.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f,    
	                Animation.RELATIVE_TO_PARENT, 0.0f);   
	        slideOutRight.setDuration(500);   
	        slideOutRight.setInterpolator(new AccelerateInterpolator());   
	        return slideOutRight;   
	} 
   
	
    final void updateAccountText() {
      	 // Blank when there is no service, the user is not logged in, or CW auth is active. PPPoE
      	 // sessions show a fixed label. A non-zero auth type with login mode 0 shows the
      	 // placeholder. Otherwise the cached label is used; failing that, the current stored
      	 // account is shown (masked through AccountHelper.maskName when account.masked), or "-"
      	 // when there is none, and that result is cached.
      	 if (MainActivity.service == null || 
          	!MainActivity.service.isLoggedIn() || 
          	MainActivity.service.isCwAuth()) {
          	 netAccountText.setText(R.string.empty);
           } else {
           	String accStr = "无";
           	if (MainActivity.service.isPppoe()) {
           		accStr = "PPPoE拨号";
           	} else {
           		int authType = AuthTypeUtils.getAuthType(connectionManager.getSsid());
           		if (authType != 0 && connectionManager.getLoginMode() == 0) {
           			accStr = "无";
           		}
           		else {
               		if (!TextUtils.isEmpty(cachedSsid)) {
                   		accStr = cachedSsid;
               		} else {
               			AccountInfo account = AccountStore.getCurrentAccount(getActivity());
               			if (account != null) {
                   			if (account.masked) {
                   				accStr = AccountHelper.maskName(account.username);
               				} else {
                       			accStr = account.username;
               				}
                   		} else {
               				accStr = "-";
               			}
               			cachedSsid = accStr;
               		}
           		}
           	}
           	netAccountText.setText(accStr);
          }  
   }
   
   final void updateConnTime() {
      	 // Uses the same visibility rule as updateAccountText; the service's connected time is
      	 // treated as milliseconds and shown as hh:mm:ss.
      	 if (MainActivity.service == null || 
          	 !MainActivity.service.isLoggedIn() || 
          	 MainActivity.service.isCwAuth()) {
          	 connTimeText.setText(R.string.empty);
           } else {
           	long connTime = MainActivity.service.getConnectedTime();
           	// 连接时间格式统一成 时:分:秒
               connTimeText.setText(formatDuration(connTime));
           }
   }

   /**
    * 刷新剩余时长及进度条，时长用尽时结束登录状态
    */
   private void updateLeftTime() {
	   // The layout shows only while logged in, outside CW auth, and with a known left time. A
	   // positive value seeds maxTime in seconds once (only while it is still at most 0). Zero or
	   // a negative value ends the session locally: it marks the service logged out and refreshes
	   // the other views, and it shows alert type 1 only if the state was LOGIN.
	   if (MainActivity.service != null && MainActivity.service.isLoggedIn()
			   && MainActivity.service.getLeftTime() != null && !MainActivity.service.isCwAuth()) {
		   leftTimesLayout.setVisibility(View.VISIBLE);
		   Integer leftTime = MainActivity.service.getLeftTime();
		   if (leftTime.intValue() >= 0 && leftTime.intValue() != 0) {
			   if (MainActivity.service.getMaxTime() <= 0) {
				   MainActivity.service.setMaxTime(leftTime.intValue() / 1000);
			   }
			   timeProgressBar.setMaxValue(MainActivity.service.getMaxTime());
		   } else {
			   if (MainActivity.service.getLoginState() == LoginState.LOGIN) {
				   // Any fragment already tagged "dialog" is removed first, so only one such
				   // dialog is kept.
				   removeDialogFragment();
				   WlanAlertDialogFragment.newInstance(1).show(getFragmentManager(), "dialog");
			   }
			   MainActivity.service.setLoggedIn(false);
			   updateAccountText();
			   updateSsidText();
			   updateNetState(null);
			   updateConnTime();
		   }
		   netTimeText.setText(formatDuration(leftTime.intValue()));
		   // Colour by remaining seconds: 5400 s gives hours 1, so blue; 2700 s gives minutes 45,
		   // so yellow; 600 s gives minutes 10, so red; 59 s gives minutes 0, so the background
		   // drawable.
		   int seconds = leftTime.intValue() / 1000;
		   timeProgressBar.setValue(seconds);
		   int hours = seconds / 60 / 60;
		   int minutes = (seconds - hours * 60 * 60) / 60;
		   if (hours > 0) {
			   timeProgressBar.setBarResource(R.drawable.pg_fg_blue);
		   } else if (minutes >= 30 && minutes < 60) {
			   timeProgressBar.setBarResource(R.drawable.pg_fg_yellow);
		   } else if (minutes < 30 && minutes > 0) {
			   timeProgressBar.setBarResource(R.drawable.pg_fg_red);
		   } else if (minutes <= 0) {
			   timeProgressBar.setBarResource(R.drawable.pg_bg);
		   }
	   } else {
		   leftTimesLayout.setVisibility(View.INVISIBLE);
	   }
   }
    
   final void updateSsidText() {
        // The SSID is hidden while disconnected, disabled, authenticating or obtaining an IP, so
        // it appears only once the link is up or scanning; quotes are stripped for display.
        String hotAp = connectionManager.getSsid();
		ConnectionState connState = connectionManager.getState();  
        if (TextUtils.isEmpty(hotAp) || connState == ConnectionState.disconnected 
        		|| connState == ConnectionState.disable 
        		|| connState == ConnectionState.auth
        		|| connState == ConnectionState.obtainIp) {
        	hotApText.setText(R.string.empty); 
        } else {
        	hotAp = hotAp.replace("\"", "");
        	hotApText.setText(hotAp); 
        }
    }

	final void startStatusUpdates() {
		// Schedules the refresh task immediately and then every 1000 ms, only when logged in and
		// the timer still exists. Message 114 is sent on every call, even when nothing is
		// scheduled.
		if (MainActivity.service != null && MainActivity.service.isLoggedIn()) {		
			if (timer != null && statusTask == null) {
				statusTask = new StatusUpdateTask(this);
				timer.schedule(statusTask, 0, 1000);                      
			}	
		}	
		handler.sendEmptyMessage(114);
	}

    /**
     * 打开账户信息设置界面
     */
    final void openAccountSettings() {
		// The current stored account is passed as the "account" extra only when one exists, so the
		// settings screen opens empty otherwise.
		Intent intent = new Intent();
		intent.setClass(getActivity(), AccountSetActivity.class);
		AccountInfo account = AccountStore.getCurrentAccount(getActivity());
		if (account != null) {
			intent.putExtra("account", account);
		}
		startActivity(intent);
    }
    
	/**
	 * 连接／断开按钮点击
	 */

	final void onConnectClicked() {
		// When logged in, this logs out. Otherwise, with login mode not 0, it tries the service's
		// credentials, then the stored account with its realm suffix, then opens settings. With
		// mode 0 it branches on the auth type of currentSsid: 0 behaves as above, 1 uses the first
		// account saved for that SSID with isCMCC true, 2 uses the fixed placeholder pair, and 3
		// opens a browser. Any other auth type does nothing.
		if (MainActivity.service == null) {
			return;
		}
		if (!MainActivity.service.isLoggedIn()) {
			AccountInfo account = AccountStore.getCurrentAccount(getActivity());
			// Empty strings stand in for a missing account, so the isEmpty checks below fall
			// through to openAccountSettings.
			String username = (account == null ? ""	: account.username);
			String password = (account == null ? "" : account.password);
			if (connectionManager.getLoginMode() != 0) {
				if (!TextUtils.isEmpty(MainActivity.service.getUsername())
						&& !TextUtils.isEmpty(MainActivity.service.getPassword())) {
		    		startAutoLogin(MainActivity.service.getUsername(),
		    				MainActivity.service.getPassword(), false);
				} else {
					if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {							
			    		// The stored username is sent with the realm suffix from
			    		// AccountStore.getRealmSuffix appended, while the password is sent as
			    		// stored.
			    		startAutoLogin(
			    				new StringBuilder(username).append(AccountStore.getRealmSuffix(account)).toString(),
			    				password, false);
			    	} else {
			    		openAccountSettings();
			    	}
				}
			} else {
	        	switch (AuthTypeUtils.getAuthType(connectionManager.currentSsid)) {
	        	case 0:
	        		if (!TextUtils.isEmpty(MainActivity.service.getUsername())
	        				&& !TextUtils.isEmpty(MainActivity.service.getPassword())) {
	        			startAutoLogin(MainActivity.service.getUsername(), MainActivity.service.getPassword(), false);
	            	} else {			            		
	            		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {			            			
	            			startAutoLogin(
	            					new StringBuilder(username).append(AccountStore.getRealmSuffix(account)).toString(),
	            					password, false);
	            		} else {
	            			openAccountSettings();
	            		}
	            	}
	        	
	        		break;
	            	
	        	case 1:
	        		
	        		AccountDao accountDao = new AccountDao(getActivity());
	        		List<AccountInfo> accounts = accountDao.getAccountsBySsid(connectionManager.currentSsid);
	        		// Credentials are cleared first, so they come only from accounts saved for
	        		// this SSID, never from the current account.
	        		username = null;
	        		password = null;
	        		if (accounts != null && !accounts.isEmpty()) {
	        			username = accounts.get(0).username;
	        			password = accounts.get(0).password;
	        		} 
	        		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
	        			startAutoLogin(username, password, true);
	        		} else {
	        			// Without a saved pair for this SSID, the fixed placeholder credentials
	        			// are sent with isCMCC false.
	        			startAutoLogin("无", "null", false);
	        		}
	        		break;
	        	case 2:
	        		startAutoLogin("无", "null", false);
	        		break;
	        	case 3:
	        		Uri uri = Uri.parse("http://www.google.com/ppp.png");
	        		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	        		break;
	        	}
			}
		} else {
			// Logout runs on its own thread. For auth type 2 in login mode 0 the NETWORK page is
			// also shown, guarded against a detached or different activity.
			LogoutThread logoutThread = new LogoutThread(this);
			logoutThread.start();
			if (AuthTypeUtils.getAuthType(connectionManager.currentSsid) == 2 && connectionManager.getLoginMode() == 0) {
				FragmentActivity activity = getActivity();
				if (activity != null && activity instanceof MainActivity) {
					((MainActivity) activity).showPage("NETWORK");
				}
			}
		}
	}

    final void removeDialogFragment() {
		// Removes any fragment tagged "dialog" so that the next show can reuse the tag.
		// commitAllowingStateLoss lets this run even after the activity has saved its state, at
		// the cost of the change not being restored.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.addToBackStack(null);
	    ft.commitAllowingStateLoss();
    }
    
    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a share handler has been set.
        if (shareHandler != null) {
     	   shareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
	@Override
	public void onClick(View v) {
		// Dispatches on view ID. Tab changes are requested by broadcasting CHANGE_ACTIVITY with a
		// tab_index rather than by calling the activity directly.
		switch (v.getId()) {
		case R.id.user_center:
			startActivity(new Intent(getActivity(), UserCenterActivity.class));
			break;
		case R.id.activity_center:
			startActivity(new Intent(getActivity(), ADCenterActivity.class));
			break;
		case R.id.btqk3:
			// Looks up the launcher component for the companion app; when none is found it shows
			// alert type 8, otherwise it starts it in a new task. Any failure is swallowed.
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				android.content.ComponentName cn = AccountHelper.findYixinApp(getActivity());
				if(null == cn){
                    removeDialogFragment(); 
			        WlanAlertDialogFragment.newInstance(8).show(getFragmentManager(), "dialog");
				}else{
					intent.setComponent(cn);
					startActivity(intent);					
					Logger.info("tabMainActivity", "find yixin "+cn);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.btqk4:
			// Same pattern as btqk3, with the mail-app lookup and alert type 2 when the app is
			// absent.
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				android.content.ComponentName cn = AccountHelper.find189MailApp(getActivity());
				
				if(null == cn){
                    removeDialogFragment(); 
			        WlanAlertDialogFragment.newInstance(2).show(getFragmentManager(), "dialog");
				}else{
					intent.setComponent(cn); 
					startActivity(intent);
					Logger.info("tabMainActivity", "find 189 mail "+cn);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.ap_fast:
			// Tab index 2 is requested by broadcast; loginReceiver also listens for this action.
			Intent intent = new Intent("com.nordetra.intent.action.CHANGE_ACTIVITY");
			intent.putExtra("tab_index", 2);
			getActivity().sendBroadcast(intent);
			break;
		case R.id.fast_account:
			startActivity(new Intent(getActivity(), AccountsActivity.class));
			break;
		case R.id.fast_buy:
			Intent buy = new Intent("com.nordetra.intent.action.CHANGE_ACTIVITY");
			buy.putExtra("tab_index", 3);
			getActivity().sendBroadcast(buy);
			break;
		case R.id.btconn:		
			// While CW auth is active, pressing connect first asks for confirmation, and
			// CloseAuthListener handles OK; otherwise the normal connect/disconnect flow runs.
			if (MainActivity.service != null && MainActivity.service.isCwAuth()) {
				 new DialogBuilder(getActivity()).
						setIcon(R.drawable.icon).
						setTitle(R.string.tip).
						setMessage(R.string.close_cw_auth).
					setPositiveButton(android.R.string.ok, new CloseAuthListener(this)).
					setNegativeButton(android.R.string.cancel, null).
					create().show();
			} else {
				onConnectClicked();
			}
			break;
		case R.id.btnmin:
			// Finishes the hosting activity and marks the service minimized rather than stopping
			// it.
			getActivity().finish();
			if (MainActivity.service != null) {
				MainActivity.service.setMinimized(true);
			}
			break; 
		case R.id.btnexit:
			// Exit is requested with tab index 6 through the same broadcast.
			Intent exitIntent = new Intent("com.nordetra.intent.action.CHANGE_ACTIVITY");
			exitIntent.putExtra("tab_index", 6);
			getActivity().sendBroadcast(exitIntent);
			break;
		case R.id.timecard:
			Intent in = new Intent();
            in.setAction("android.intent.action.VIEW");
            in.setData(Uri.parse("http://wifi.189.cn"));
            startActivity(in);
			break;
		case R.id.btn_main_roam:
			Intent sIntent = new Intent();
			sIntent.setClass(getActivity(), RoamingActivity.class);
			startActivity(sIntent);
			break;
		case R.id.btn_main_share:
			// The previous "dialog" fragment is removed so that the share dialog can take the tag.
			removeDialogFragment();
			ShareDialog.newInstance().show(getFragmentManager(), "dialog");
			break;
		case R.id.btn_main_feedback:
			Intent intent1 = new Intent();
			intent1.putExtra("username", MainActivity.service == null ? null : MainActivity.service.getUsername());
			intent1.setClass(getActivity(), Feedback.class);
			startActivity(intent1);
			break;

		case R.id.btn_main_help:
			Intent hIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(hIntent);
			break;
		case R.id.btn_main_update:
			// getNetworkType returns a type code; the update check runs for types 1 or 2 or when
			// logged in. Otherwise type 3 shows the mapDialer text, types 0 and 4 show the
			// no-network text, and any other type shows an empty message.
			int ntype = 0;
			ntype = MainActivity.getNetworkType(getActivity(), ntype);
			if( ntype == 1 || ntype == 2 || (MainActivity.service != null && MainActivity.service.isLoggedIn())){
				new UpdateChecker(getActivity(), false).check("");
			}else{
				String mess = "";
				if(ntype == 3){
					mess = getString(R.string.mapDialer);
				} else if(ntype == 0 || ntype == 4){
					mess = getString(R.string.noNetnotify);
				}
				AlertDialog es =  new DialogBuilder(getActivity()).
									setIcon(R.drawable.icon).
									setTitle(R.string.tip).
									setMessageText(mess).
									setPositiveButton(android.R.string.ok, null).
									create();
								// DismissListener gets this fragment and runs when the alert
								// closes.
								es.setOnDismissListener(new DismissListener(this));
								es.show();
			}
			break;
		case R.id.btn_main_score:
			FragmentActivity activity = getActivity();
			if (activity instanceof MainActivity) {
				((MainActivity) activity).showScore();
			}
			break;
		}
	}

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        // Order matters: the timer must exist before onResume calls startStatusUpdates, and the
        // listener and receivers registered here are undone in onDestroy. Registering through
        // getActivity() needs the fragment to be attached.
        super.onCreate(savedInstanceState);   
        timer = new Timer(true);
        connectionManager = ConnectionManager.getInstance();
        statusFilter = new IntentFilter();
        statusFilter.addAction("com.nordetra.android.intent.wlanstatus");
        statusFilter.addAction("com.nordetra.android.wlandialer.WisprService.loseSignal");       
        connectionListener = new ConnectionListenerImpl(this);
        connectionManager.addListener(connectionListener);
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.nordetra.android.wlandialer.WisprService.autologinfinish");
		filter.addAction("com.nordetra.intent.action.CHANGE_ACTIVITY");
		getActivity().registerReceiver(loginReceiver, filter);
		if (MainActivity.pppoeEnabled) {
    		pppoeReceiver = new PppoeStateReceiver(this);
    		IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction("com.nordetra.android.wlandialer.WisprService.pppoeloginfinish");
    		intentFilter.addAction("com.nordetra.android.wlandialer.WisprService.pppoestatechange");
    		getActivity().registerReceiver(pppoeReceiver , intentFilter);
		}
		// 进度框
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setTitle(R.string.app_name);
    }  
    
    @Override  
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {  
   	   // The layout is inflated without a parent, so MATCH_PARENT params are set explicitly.
   	   // LoadTask is started before the widgets below are looked up.
   	   rootView = View.inflate(getActivity(), R.layout.tab_main, null);
   	   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
   	   viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
	       viewFlipper.setOnTouchListener(new FlipTouchListener(this, new GestureDetector(new GestureListener(this))));
	       viewFlipper.setLongClickable(true);
	       activityDesText = (TextView) rootView.findViewById(R.id.activity_des);
	       
	       new LoadTask(this).execute();
	       
		        firstCircleButton = (Button) rootView.findViewById(R.id.btnCirclefirst);
				secondCircleButton = (Button) rootView.findViewById(R.id.btnCircleSecond);
				// Quick-launch buttons 1 and 2 configure themselves from the given keys; 3 and 4
				// are handled by onClick.
				firstCircleButton.setSelected(true);
		        ((QuickLaunchButton) rootView.findViewById(R.id.btqk1)).setApp("APP_PACKAGE_1", "APP_NAME_1");
		        ((QuickLaunchButton) rootView.findViewById(R.id.btqk2)).setApp("APP_PACKAGE_2", "APP_NAME_2");
		        ((ImageView) rootView.findViewById(R.id.btqk3)).setOnClickListener(this);
		        ((ImageView) rootView.findViewById(R.id.btqk4)).setOnClickListener(this);
		        
		        hotApText = (TextView) rootView.findViewById(R.id.hotap);
		        hotApText.setText(R.string.empty);
		        netTimeText = (TextView) rootView.findViewById(R.id.netcontime);
		        netTimeText.setText(R.string.empty);
		        signalImage = (ImageView) rootView.findViewById(R.id.sigRss);
		        timeProgressBar = (ProgressBar) rootView.findViewById(R.id.protime);
		        connTimeText =  (TextView) rootView.findViewById(R.id.conntime);
		        netStateText = (TextView) rootView.findViewById(R.id.netState);
		        netStateText.setTextColor(0xFF888888);
		        netStateText.setText(R.string.wifistatusscan);
		        // The marquee scrolls only while the view is focused, so focusability is enabled
		        // here and onResume requests focus.
		        netStateText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		        netStateText.setMarqueeRepeatLimit(6);
		        netStateText.setFocusable(true);
		        netStateText.setFocusableInTouchMode(true);
		        netStateText.setHorizontallyScrolling(true);
		        netAccountText = (TextView) rootView.findViewById(R.id.netaccount);
		        netAccountText.setText(R.string.empty);
		        netAccountLabel = (TextView) rootView.findViewById(R.id.txtnetacc);
		        connTimeText.setText(R.string.empty);
		        leftTimesLayout = (LinearLayout) rootView.findViewById(R.id.lefttimes);
		        leftTimesLayout.setVisibility(View.INVISIBLE);

		        connectButton = (Button) rootView.findViewById(R.id.btconn);
		        connectButton.setOnClickListener(this); 
		        // The button starts disabled until updateNetState reports a settled state.
		        connectButton.setEnabled(false);
		      
		        rootView.findViewById(R.id.btnmin).setOnClickListener(this);
		        rootView.findViewById(R.id.btnexit).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_roam).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_share).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_feedback).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_help).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_update).setOnClickListener(this);
		        rootView.findViewById(R.id.btn_main_score).setOnClickListener(this);
		        rootView.findViewById(R.id.timecard).setOnClickListener(this);
		        rootView.findViewById(R.id.fast_account).setOnClickListener(this);
		        rootView.findViewById(R.id.fast_buy).setOnClickListener(this);
		        rootView.findViewById(R.id.ap_fast).setOnClickListener(this);
		        
		        userCenterIcon = (ImageView) rootView.findViewById(R.id.user_center);
		        userCenterIcon.setOnClickListener(this);
		        rootView.findViewById(R.id.activity_center).setOnClickListener(this);
		        rootView.findViewById(R.id.dimge).setOnClickListener(new DimgeClickListener(this));
		        // The qimge view is dropped on displays whose height is 480 pixels or less.
		        if(getActivity().getWindowManager().getDefaultDisplay().getHeight() <= 480) {
		        	rootView.findViewById(R.id.qimge).setVisibility(View.GONE);
		        }

       return rootView;  
    }   
       
   @Override
      public void onDestroy() {    
        // The timer and listener cleanup is wrapped in a try so that a failure there does not skip
        // unregistering the receivers below.
        Logger.debug("test", "tabmainactivity finish");
        try {
        	 if (timer != null) {
             	 timer.cancel();
                 timer = null;
              } 		
    		 connectionManager.removeListener(connectionListener);
        } catch (Exception e) {
        }
        // Pairs with the registration in onCreate; the PPPoE receiver is unregistered only under
        // the same flag that registered it.
        getActivity().unregisterReceiver(loginReceiver);
        if (MainActivity.pppoeEnabled) { 
    		getActivity().unregisterReceiver(pppoeReceiver);
    	}
        super.onDestroy();
	   } 
   

   
   @Override
   public void onPause() {
	   // Pairs with the registration in onResume, so statusReceiver is never unregistered twice.
	   getActivity().unregisterReceiver(statusReceiver);
   
	   super.onPause();
   }
   
   
   
   
   @Override
   public void onResume() {
	   // Each resume re-registers the status receiver, restarts periodic updates if logged in, and
	   // pushes the current signal level through the handler. It then refocuses the status text
	   // for the marquee and picks the user icon from UserSession.
	   super.onResume();
	   getActivity().registerReceiver(statusReceiver, statusFilter);
       Logger.debug("test", "tabmain onresume =" + connectionManager.getStatusInfo());
      	startStatusUpdates();
		handler.sendMessage(Message.obtain(handler, 8, Integer.valueOf(connectionManager.getSignalLevel())));
		netStateText.requestFocus();
		AccountHelper.onPageResume(this);
		if (UserSession.isLoggedIn()) {
			userCenterIcon.setImageResource(R.drawable.person_center_0);
		} else {
			userCenterIcon.setImageResource(R.drawable.person_center_1);
		}
   }

}
