/*
 * Top section of the ChinaNet connect page; it switches between a connect bar, a prompt area, an
 * authentication area and a connected area. A MessageListener reads the current time or bean count
 * when a ConnectionManager message arrives and posts it to a Handler. The Handler then updates the
 * texts, forwards progress, or dispatches a bean message again. An AuthCheckListener passes auth
 * steps to an embedded step section. The remaining-time prompt is built as styled text with its
 * two numbers highlighted.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UserSession;

public class ACPChinaNetTopLayout extends LinearLayout {
	
	/**
	 * This Handler is created with the no-argument constructor, so it is bound to the Looper of
	 * the thread that builds the view. View updates posted from the message listener therefore run
	 * on that thread.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 52:
				// Each value message is applied only while the manager reports itself active;
				// otherwise the posted value is dropped.
				if (ConnectionManager.getInstance().isActive()) {
					long time = (Long)msg.obj;
					surplusTime.setText(NetworkUtil.formatTime(time));
				}
				break;
			case 51:
				if (ConnectionManager.getInstance().isActive()) {
					int beans = (Integer)msg.obj;
					surplusTimeBean.setText(String.format(context.getResources().getString(R.string.connected_balance_bean), beans));
					ConnectionManager.getInstance().setBeanCount(ConnectionManager.getInstance().getBeanCount());
				}
				break;
			case 53:
				if (ConnectionManager.getInstance().isActive()) {
					int beans = (Integer)msg.obj;
					progressListener.onProgress(beans);
				}
				break;
			case 54:
				if (ConnectionManager.getInstance().isActive()) {
					int beans = (Integer)msg.obj;
					// Message 51 is dispatched only for a bean count the manager accepts as valid;
					// otherwise nothing further happens.
					if (ConnectionManager.getInstance().isBeanValid(beans)) {
						ConnectionManager.getInstance().getMessageDispatcher().dispatch(51);
					}
				}
				break;
			case 48: {
				// With no user logged in, this falls back to 0 and shows a zero remaining time,
				// not the failure text that message 65 shows by passing -1.
				UserInfo userInfo = UserSession.getUserInfo();
				if (userInfo != null) {
					showRemainingTime(userInfo.remainingTime);
				} else {
					showRemainingTime(0);
				}
				chinaNetBar.setVisibility(View.GONE);
				// The prompt section is shown only in connect mode 1. In other modes, this message
				// only updates the text and hides the connect bar.
				if (ConnectionManager.getInstance().getConnectMode() == 1) {
					promptLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 65:
				showRemainingTime(-1);
				chinaNetBar.setVisibility(View.GONE);
				if (ConnectionManager.getInstance().getConnectMode() == 1) {
					promptLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private LinearLayout promptLayout;
	private LinearLayout authenticationLayout;
	private LinearLayout connectedLayout;
	private ImageView chinaNetBar;
	Context context;
	MyAuthSection authSection;
	
	private TextView connectPrompt;
	private TextView surplusTime;
	private TextView surplusTimeBean;
	
	private ProgressListener progressListener;
	
	public ACPChinaNetTopLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ACPChinaNetTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public ACPChinaNetTopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connect_page_acp_chinanet_top, this);
		
		promptLayout = (LinearLayout)view.findViewById(R.id.prompt_layout);
		authenticationLayout = (LinearLayout)view.findViewById(R.id.authentication_layout);
		connectedLayout = (LinearLayout)view.findViewById(R.id.connected_layout);
		
		chinaNetBar = (ImageView)view.findViewById(R.id.iv_chinanet_connect_bar);
		connectPrompt = (TextView)view.findViewById(R.id.tv_acp_connect_prompt);
		surplusTime = (TextView)view.findViewById(R.id.surplus_time);
		surplusTimeBean = (TextView)view.findViewById(R.id.surplus_time_bean);
		
		AccountHelper.getInstance(context);
		authSection = new MyAuth3StepSection(context);
		if (authSection != null) {
			authenticationLayout.addView(authSection);
		}
		
		// If the step section is missing it is recreated, and the listener returns whatever
		// setStep reports for the requested step.
		ConnectionManager.getInstance().addListener(new ConnectionManager.AuthCheckListener() {
			
			@Override
			public boolean onAuthCheck(int step) {
				if (authSection == null) {
					authSection = new MyAuth3StepSection(context);
				}
				return authSection.setStep(step);
			}
		});
		
		ConnectionManager.getInstance().addListener(new ConnectionManager.MessageListener() {
			
			@Override
			public void onMessage(int msg) {
				switch (msg) {
				// Values are captured when the message arrives and boxed into the Message. The
				// handler reads them back with matching casts: Long for 52, and Integer for 51, 53
				// and 54. A type change here must be mirrored there.
				case 52:
					long time = ConnectionManager.getInstance().getCurrentTime();
					handler.sendMessage(Message.obtain(handler, 52, time));
					break;
				case 51:
					int bean = ConnectionManager.getInstance().getCurrentBeans();
					handler.sendMessage(Message.obtain(handler, 51, bean));
					break;
				case 53:
					int progress = ConnectionManager.getInstance().getCurrentBeans();
					handler.sendMessage(Message.obtain(handler, 53, progress));
					break;
				case 54:
					int beanMsg = ConnectionManager.getInstance().getCurrentBeans();
					handler.sendMessage(Message.obtain(handler, 54, beanMsg));
					break;
				case 48:
					// Messages 48 and 65 carry no value; the handler fetches what it needs itself.
					handler.sendEmptyMessage(48);
					break;
				case 65:
					handler.sendEmptyMessage(65);
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * A negative time shows the failure text. Otherwise the time is split by the manager's unit
	 * length u: value = time / (u * 60), and if that is 0 the minute form time / u is used instead
	 * of the hour form. For example, with u = 60, a time of 7200 gives 2 with the hours text, and
	 * 1800 gives 0, then 30 with the minutes text.
	 */
	public final void showRemainingTime(int time) {
		if (time < 0) {
			connectPrompt.setText(context.getResources().getString(R.string.tips_fail));
		} else {
			int[] indexes = new int[2];
			String[] content = new String[2];
			int value = time / (ConnectionManager.getInstance().getUnitSeconds() * 60);
			String unit;
			if (value == 0) {
				value = time / ConnectionManager.getInstance().getUnitSeconds();
				unit = value + context.getResources().getString(R.string.tips_minute);
			} else {
				unit = value + context.getResources().getString(R.string.tips_hours);
			}
			String content_str = String.format(context.getResources().getString(R.string.tips), time, unit, ConnectionManager.getInstance().getTotalBeans());
			String time1 = time + "";
			String time2 = value + "";
			content[0] = time1;
			content[1] = time2;
			// The raw time is located first, and the derived value is searched for only after it.
			// With time 7200 and value 2, the second search skips the 2 inside 7200 and finds the
			// later one. If either number is missing from the formatted text, indexOf gives -1 and
			// setSpan throws; the catch below absorbs that and the previous prompt text stays.
			indexes[0] = content_str.indexOf(content[0]);
			indexes[1] = content_str.indexOf(content[1],indexes[0] + content[0].length());
			if(content_str != null && !"".equals(content_str)){
				try {
					SpannableStringBuilder builder = new SpannableStringBuilder(content_str);
					// 这需要编程方式指定字体颜色背景等
					ForegroundColorSpan fcSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_theme));
					builder.setSpan(fcSpan, indexes[0], indexes[0] + content[0].length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// Both numbers get the theme color and an absolute size of 60 pixels. The
					// color span is exclusive-inclusive, so text inserted right after a number
					// would also be colored.
					AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(60);
					builder.setSpan(sizeSpan1, indexes[0], indexes[0] + content[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					ForegroundColorSpan fcSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.green_theme));
					builder.setSpan(fcSpan1, indexes[1], indexes[1] + content[1].length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(60);
					builder.setSpan(sizeSpan2, indexes[1], indexes[1] + content[1].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
															
					connectPrompt.setText(builder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This runs on both paths, so the progress dispatcher receives the raw time, including -1
		// from the failure case.
		ConnectionManager.getInstance().getProgressDispatcher().dispatch(time);
	}
	
	/**
	 * Each of the three show methods leaves exactly one element visible. This one shows the
	 * connect bar, hides the prompt, authentication and connected sections, and clears the
	 * manager's prompt-shown flag.
	 */
	public final void showPromptLayout() {
		Logger.debug("BEAN", "showlayout one");
		chinaNetBar.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.GONE);
		authenticationLayout.setVisibility(View.GONE);
		connectedLayout.setVisibility(View.GONE);
		
		ConnectionManager.getInstance().setPromptShown(context, false);
	}
	
	public final void showAuthenticationLayout() {
		Logger.debug("BEAN", "showlayout two");
		chinaNetBar.setVisibility(View.GONE);
		promptLayout.setVisibility(View.GONE);
		authenticationLayout.setVisibility(View.VISIBLE);
		connectedLayout.setVisibility(View.GONE);
	}
	
	public final void showConnectedLayout() {
		Logger.debug("BEAN", "showlayout three");
		chinaNetBar.setVisibility(View.GONE);
		promptLayout.setVisibility(View.GONE);
		authenticationLayout.setVisibility(View.GONE);
		connectedLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This goes to step 4 when the account is bean-authed or bean-registered, and to step 3 only
	 * when neither is true.
	 */
	public final void showAuthStepThree() {
		Logger.debug("Aysen", "showLayoutTwoStepThree");
		if (AccountHelper.getInstance(context).isBeanAuthed() || AccountHelper.getInstance(context).isBeanRegistered()) {
			ConnectionManager.getInstance().getStepController().goToStep(4);
		} else {
			ConnectionManager.getInstance().getStepController().goToStep(3);
		}
	}
	
	/**
	 * This method is static and touches no view; it only records step 3 with the manager's step
	 * tracker.
	 */
	public static void finishAuthStep() {
		Logger.debug("Aysen", "showLayoutTwoStepFinish");
		ConnectionManager.getInstance().getStepTracker().record(3, "showLayoutTwoStepFinish");
	}
	
	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public interface ProgressListener {
		void onProgress(int progress);
	}
}
