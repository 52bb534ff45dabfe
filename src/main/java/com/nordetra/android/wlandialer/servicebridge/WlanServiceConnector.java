/*
 * Bridges callers to ESurflingWiFiService through a single bound instance: getInstance creates it
 * and starts binding, and ServiceConnectionImpl stores the service once binding completes. Connect
 * and login requests run the blocking service calls on new threads and post each result to
 * handler. The handler routes it by arg1 to the stored ConnectCallback or LoginCallback, with the
 * status in what. A connect request made before binding completes only starts binding;
 * onServiceConnected then does the pending work, choosing an account login or freeLogin from the
 * stored account.
 */
package com.nordetra.android.wlandialer.servicebridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.service.ESurflingWiFiService;
import com.nordetra.android.wlandialer.wifi.Account;

public class WlanServiceConnector {

	private static volatile WlanServiceConnector instance = null;
	private ESurflingWiFiService.LocalBinder binder;
	private ESurflingWiFiService service = null;
	private ServiceConnectionImpl connection = new ServiceConnectionImpl();
	private ConnectCallback connectCallback = null;
	private LoginCallback loginCallback = null;
	private Account account = null;
	/**
	 * Uses the looper of the thread that builds the connector, so callbacks run on that thread.
	 * Each callback field keeps only the latest caller, so a result goes to whoever registered
	 * last.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// arg1: 100 连接结果, 110 登录结果
				switch(msg.arg1) {
				// Other arg1 values are ignored.
				case 100:
					if (connectCallback != null) {
						connectCallback.onResult(msg.what);
					}
					break;
				case 110:
					if (loginCallback != null) {
						loginCallback.onResult(msg.what);
					}
					break;
				}
			}catch(Exception exp) {
				LogTool.e(exp);
			}
		}
		
	};
	private Context context;
	/**
	 * service is still null at construction, so creating the connector always starts binding.
	 */
	private WlanServiceConnector(Context context){
		try {
		this.context = context;
		if (service == null) {
			Intent intent = new Intent(context, ESurflingWiFiService.class);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	/**
	 * Double-checked locking on the volatile field; the first caller's context is kept for all
	 * later binding, and a null context is logged and returns the current instance, possibly null.
	 */
	public static WlanServiceConnector getInstance(Context context){
		try {
		if (context == null) {
			throw new IllegalArgumentException("the context must be not null !!!");
		}
		if (instance == null) {
			synchronized (WlanServiceConnector.class) {
				if (instance == null) {
					instance = new WlanServiceConnector(context);
				}
			}
		}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
		return instance;
	}

	public interface LoginCallback {
		void onResult(int status);
	}
	
	public interface ConnectCallback
	{
		void onResult(int status);
	}
	
	/**
	 * Acts only after the service has connected; clearing instance makes the next getInstance
	 * build and bind a new connector.
	 */
	public void disconnect() {
		try {
			if (service != null && connection != null) {
				context.unbindService(connection);
				service = null;
				instance = null;
			}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	public void connect(ConnectCallback callback) {
		try {
			this.connectCallback = callback;
			// While unbound, binding starts and account is cleared so onServiceConnected picks
			// freeLogin; service is still null right after, so the thread below runs only when
			// already bound.
			if (service == null) {
				bindService(this.context);
				account = null;
			}
			if (service != null) {
				new Thread() {
					public void run() { 
						try {
							super.run();
							int status = service.freeLogin();
							Message msg = new Message();
							msg.arg1 = 100;
							msg.what = status;
							handler.sendMessage(msg);
						}catch(Exception exp) {
							LogTool.e(exp);
						}
					}
				}.start();
			}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	
	/**
	 * Needs a bound service: service is used without a check, and a failure inside the thread is
	 * only logged, so the callback then receives nothing.
	 */
	public void login(Account account, LoginCallback callback) {
		try {
			this.loginCallback = callback;
			
			new Thread() {
				public void run() {
					try {
						super.run();
						int ret = service.getPasswordBySms(account);
						Message msg = new Message();
						msg.arg1 = 110;
						msg.what = ret;
						handler.sendMessage(msg);
					}catch(Exception exp) {
						LogTool.e(exp);
					}
				}
			}.start();
			
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	
	
	/**
	 * The account is stored before binding so onServiceConnected can log in with it once the
	 * connection completes.
	 */
	public void connectWithAccount(Account userAccount, ConnectCallback callback) {
		try {
			this.connectCallback = callback;
			this.account = userAccount;
			if (service == null) {
				bindService(context);
			}else{
				new Thread() {
					public void run(){
						try {
							super.run();
							int status = service.login(account);
							Message msg = new Message();
							msg.arg1 = 100;
							msg.what = status;
							handler.sendMessage(msg);
						}catch(Exception exp ){
							LogTool.e(exp);
						}
					}
				}.start();
			}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	/**
	 * Runs stopLoginManager synchronously on the caller's thread.
	 */
	public void stopSession() {
		try {
			if (service != null) {
				service.stopLoginManager();
			}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	/**
	 * Binding is asynchronous; the service arrives later in ServiceConnectionImpl.
	 */
	public void bindService(Context context) {
		try {
		if (context == null) {
			throw new IllegalArgumentException("the context must be not null !!!");
		}
		Intent intent = new Intent(context, ESurflingWiFiService.class);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	/**
	 * Calls safeLogout on a new thread and posts no result.
	 */
	public void startSession() {
		try {
			if (service != null) {
				new Thread() {
					public void run() {
						super.run();
						service.safeLogout();
					}
				}.start();
			}
		}catch(Exception exp) {
			LogTool.e(exp);
		}
	}
	
	public void refresh(){
		if (service != null){
			service.initSdk();
		}
	}
	/**
	 * Returns an empty string until the service is bound.
	 */
	public String getAccountInfo()
	{
		if (service != null){
			return service.currentAccount();
		}
		return "";
	}
	
	private class ServiceConnectionImpl implements ServiceConnection
	{
		/**
		 * Without a pending connectCallback nothing runs here, so a plain getInstance only binds.
		 */
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder)
		{
			try {
			WlanServiceConnector.this.binder = (ESurflingWiFiService.LocalBinder)binder;			
			service = WlanServiceConnector.this.binder.getService();
			if (connectCallback != null && account != null)
			{
				new Thread() {
					public void run() {
						try {
							super.run();
							int status = service.login(account);
							Message msg = new Message();
							msg.arg1 = 100;
							msg.what = status;
							handler.sendMessage(msg);
						}catch(Exception exp)
						{
							LogTool.e(exp);
						}
					}
				}.start();
			}
			if (connectCallback != null && account == null)
			{
				new Thread() {
					public void run() {
						try {
							super.run();
							int status = service.freeLogin();
							Message msg = new Message();
							msg.arg1 = 100;
							msg.what = status;
							handler.sendMessage(msg);
						}catch(Exception exp)
						{
							LogTool.e(exp);
						}
					}
				}.start();
			}
			
			}catch(Exception exp)
			{
				LogTool.e(exp);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	}
}
