/*
 * Container for the ChinaNet connect page; it inflates a top and a bottom section and wires them
 * to the app. The bottom bar's first entry opens the score help screen, the second switches the
 * main page, and the third is left to the owner through setThirdClickListener. Authentication
 * results from ConnectionManager decide which top section is shown, and a successful result also
 * moves the bottom switch into its connected state. The result listener reaches the layout only
 * through a weak reference, and the view's creation is recorded with the manager's step tracker.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.ScoreHelpActivity;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.util.Logger;

public class ACPChinaNetLayout extends LinearLayout {
	
	private static final String TAG = ACPChinaNetLayout.class.getSimpleName();
	
	ACPChinaNetTopLayout topLayout;
	ACPChinaNetBottomLayout bottomLayout;
	Context context;
	
	public ACPChinaNetLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ACPChinaNetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public ACPChinaNetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connect_page_acp_chinanet, this);
		topLayout = (ACPChinaNetTopLayout)view.findViewById(R.id.acp_chinanet_top);
		bottomLayout = (ACPChinaNetBottomLayout)view.findViewById(R.id.acp_chinanet_bottom);
		
		bottomLayout.setOneClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ScoreHelpActivity.class));
			}
		});
		
		bottomLayout.setTwoClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This switches the main screen to page 1 through MainActivity's static helper,
				// passing this layout's Context.
				MainActivity.showPage(context, 1);
			}
		});
		
		ConnectionManager.getInstance().addListener(
				createAuthResultListener(new WeakReference<ACPChinaNetLayout>(this)));
		
		ConnectionManager.getInstance().getStepTracker()
				.record(1, "ACPChinaNetLayout_initView");
	}
	
	/**
	 * Like the bottom bar's listener, this is static, so the weak reference is the only tie
	 * between the callback and this view.
	 */
	private static ConnectionManager.AuthResultListener createAuthResultListener(
			final WeakReference<ACPChinaNetLayout> ref) {
		return new ConnectionManager.AuthResultListener() {			
			@Override
			public void onAuthResult(int result, String from) {
				Logger.debug("Aysen", "myBeansAuthProcess from: " + from);
				// The layout may be null once the view is collected. The manager's auth state is
				// still updated in every case; only the UI calls are skipped.
				ACPChinaNetLayout layout = ref.get();
				switch (result) {
				// Result 1 resets to step 1, clears stored auth data, marks auth finished and
				// shows the prompt section. Result 2 moves to step 2 and shows the authentication
				// section. Result 3 moves to step 3, shows the connected section and puts the
				// bottom switch into state 1. Other results are ignored.
				case 1:
					ConnectionManager.getInstance().setAuthStep(1);
					ConnectionManager.getInstance().clearAuthData();
					ConnectionManager.getInstance().markAuthFinished();
					if (layout != null) layout.topLayout.showPromptLayout();
					break;
				case 2:
					ConnectionManager.getInstance().setAuthStep(2);
					if (layout != null) layout.topLayout.showAuthenticationLayout();
					break;
				case 3:
					ConnectionManager.getInstance().setAuthStep(3);
					if (layout != null) {
						layout.topLayout.showConnectedLayout();
						// State 1 shows the disconnect text, enables the switch and stores tag 2,
						// so the next press, handled by the bottom bar's listener, advances to
						// state 2.
						layout.bottomLayout.updateState(1);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public final void setThirdClickListener(OnClickListener listener) {
		bottomLayout.setThreeClickListener(listener);
	}
	
	public final ACPChinaNetBottomLayout getBottomLayout() {
		return bottomLayout;
	}
	
	public final ACPChinaNetTopLayout getTopLayout() {
		return topLayout;
	}

	/**
	 * This runs before super, so the prompt-shown flag is already cleared when the page becomes
	 * visible in connect mode 1. Hiding the page, or any other mode, leaves the flag unchanged.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE && ConnectionManager.getInstance().getConnectMode() == 1) {
			ConnectionManager.getInstance().setPromptShown(context, false);
		}
		super.setVisibility(visibility);
	}
}
