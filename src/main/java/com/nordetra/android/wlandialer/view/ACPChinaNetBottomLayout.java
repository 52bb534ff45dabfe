/*
 * Bottom bar of the ChinaNet connect page: three tappable text entries and a switch button.
 * updateState drives the switch's text, background, enabled state and integer tag. The tag also
 * serves as the next state to apply, so the action listener moves the button through a cycle by
 * feeding the current tag back into updateState. Separately, a ConnectionManager state listener
 * enables or disables the switch as connection states arrive, and it holds the view only weakly.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.customer.ConnectionManager;

public class ACPChinaNetBottomLayout extends LinearLayout {
	
	private static final String TAG = ACPChinaNetBottomLayout.class.getSimpleName();
	
	private TextView tvOne;
	private TextView tvTwo;
	private TextView tvThree;
	private Context context;
	private NordetraTextView switchPanel;
	
	public ACPChinaNetBottomLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ACPChinaNetBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public ACPChinaNetBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connect_page_acp_chinanet_bottom, this);
		
		tvOne = (TextView)view.findViewById(R.id.tv_acp_chinanet_one);
		tvTwo = (TextView)view.findViewById(R.id.tv_acp_chinanet_two);
		tvThree = (TextView)view.findViewById(R.id.tv_acp_chinanet_three);
		// This looks up the switch on the layout itself rather than on view. Both are the same
		// object, because inflate with a root returns that root.
		switchPanel = (NordetraTextView) findViewById(R.id.atv_acp_chinanet_switch_panel);
		
		//init status
		setSwitchEnabled(false);
		// Setting the tag to 0 here means getSwitchTag always finds an Integer; without it, the
		// unboxing cast would fail on a null tag.
		setSwitchTag(0);
		
		// The singleton manager outlives this view, so the listener gets only a weak reference.
		// Once the view is collected, the callback does nothing instead of keeping the view alive.
		ConnectionManager.getInstance().addListener(
				createStateListener(new WeakReference<ACPChinaNetBottomLayout>(this)));
		
	}

	/**
	 * The method is static so the anonymous listener carries no hidden reference to an enclosing
	 * instance, which would defeat the weak reference.
	 */
	private static ConnectionManager.ConnectStateListener createStateListener(
			final WeakReference<ACPChinaNetBottomLayout> layoutRef) {
		return new ConnectionManager.ConnectStateListener() {
			
			@Override
			public void onStateChanged(int state) {
				ACPChinaNetBottomLayout layout = layoutRef.get();
				if (layout == null) {
					return;
				}
				// The switch is disabled only when the state is invalid and connect mode is 1. An
				// invalid state in any other mode, or any valid state, enables it.
				if (!ConnectionManager.getInstance().isStateValid(state) &&
						ConnectionManager.getInstance().getConnectMode() == 1) {
					layout.setSwitchEnabled(false);
				} else {
					layout.setSwitchEnabled(true);
				}
			}
		};
	}

	public final void setOneClickListener(OnClickListener listener) {
		tvOne.setOnClickListener(listener);
	}
	
	public final void setTwoClickListener(OnClickListener listener) {
		tvTwo.setOnClickListener(listener);
	}
	
	public final void setThreeClickListener(OnClickListener listener) {
		tvThree.setOnClickListener(listener);
	}
	
	public final void setSwitchClickListener(OnClickListener listener) {
		switchPanel.setOnClickListener(listener);
	}
	
	private void setSwitchText(String text) {
		switchPanel.setText(text);
	}
	
	public final String getSwitchText() {
		return switchPanel.getText().toString();
	}
	
	@SuppressWarnings("deprecation")
	private void setSwitchBackground(Drawable drawable) {
		switchPanel.setBackgroundDrawable(drawable);
	}
	
	private void setSwitchTag(int tag) {
		switchPanel.setTag(tag);
	}
	
	/**
	 * This unboxes the tag set by setSwitchTag; the tag stays an Integer because every setter in
	 * this class stores an int.
	 */
	public final int getSwitchTag() {
		return (Integer)switchPanel.getTag();
	}
	
	public final void setSwitchEnabled(boolean enabled) {
		switchPanel.setEnabled(enabled);
	}
	
	/**
	 * Each case stores the tag of the state to apply next. Cases 0 and 3 both show the logging-in
	 * text with the switch disabled and leave the background alone. Cases 2 and 4 both store 3 and
	 * set the green background, and differ only in whether the switch is enabled. Unknown values
	 * change nothing.
	 */
	public final void updateState(int state) {
		switch (state) {
		case 0: {
			setSwitchTag(1);
			setSwitchText("正在登陆");
			setSwitchEnabled(false);
			break;
		}
		case 1: {
			setSwitchTag(2);
			setSwitchText("断开网络");
			setSwitchBackground(getResources().getDrawable(R.drawable.textview_orange_theme_selector));
			setSwitchEnabled(true);
			break;
		}
		case 2: {
			setSwitchTag(3);
			setSwitchText("点我上网");
			setSwitchBackground(getResources().getDrawable(R.drawable.textview_green_theme_selector));
			setSwitchEnabled(false);
			break;
		}
		case 3: {
			setSwitchTag(1);
			setSwitchText("正在登陆");
			setSwitchEnabled(false);
			break;
		}
		case 4: {
			setSwitchTag(3);
			setSwitchText("点我上网");
			setSwitchBackground(getResources().getDrawable(R.drawable.textview_green_theme_selector));
			setSwitchEnabled(true);
			break;
		}
		default:
			break;
		}
	}
	
	public interface ActionListener {
		void onAction();
	}
	
	/**
	 * Each call moves the switch one step. Starting from tag 0, updateState(0) stores 1; the next
	 * call applies 1 and stores 2, then 2 stores 3, then 3 stores 1 again. After the first press,
	 * the button cycles through states 1, 2 and 3.
	 */
	public ActionListener listener = new ActionListener() {
		
		@Override
		public void onAction() {
			int tag = getSwitchTag();
			updateState(tag);
		}
	};
	
	public final ActionListener getListener() {
		return listener;
	}
}
