/*
 * Builds a panel for free surfing time: a start image, a received/receive state text, counters, a
 * remaining-time line and an activity status area. Every constructor inflates the layout itself
 * and adds it as the only child, so the setters work right after construction without a separate
 * init call. setReceiving toggles a busy state that spins an indicator and disables the start
 * image. setStateReceived records the received flag both in the text and in the state view's tag.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class LoginFreeLayout extends LinearLayout {
	private ImageView freeSurfImg;           // 开始上网
	private TextView freeSurfFreeTime;
	private TextView freeSurfState;
	private TextView beanCount;
	private TextView freeTime;
	private TextView freeTimeLeave;
	private LinearLayout freeActiveIn;       // 活动进行中
	private TextView freeActiveEnd;			 // 活动已结束
	private ImageView freetimeReceiving;
	/**
	 * The Context kept from construction is used only for inflation; setReceiving takes its own
	 * Context argument.
	 */
	private Context context;
	
    public LoginFreeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }
    
    public LoginFreeLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so inflation happens once, through the three-argument
        // constructor.
        this(context, attrs, 0);
    }
    
    public LoginFreeLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    private void initViews() {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	// With a null parent the inflated root gets no layout params from this view; addView below
    	// then gives it this LinearLayout's default params.
    	View v = inflater.inflate(R.layout.login_free_layout, null);
    	freeSurfImg = (ImageView) v.findViewById(R.id.free_surf_img);
    	freeSurfFreeTime = (TextView) v.findViewById(R.id.free_surf_free_time);
    	freeSurfState = (TextView) v.findViewById(R.id.free_surf_state);
    	// The tag holds a Boolean for whether the free time was already received; it starts false
    	// and only setStateReceived changes it.
    	freeSurfState.setTag(false);
    	beanCount = (TextView) v.findViewById(R.id.bean_count);
    	freeTime = (TextView) v.findViewById(R.id.free_time);
    	freeTimeLeave = (TextView) v.findViewById(R.id.free_time_leave);
    	freeActiveIn = (LinearLayout) v.findViewById(R.id.free_active_in);
    	freeActiveEnd = (TextView) v.findViewById(R.id.free_active_end);
    	// Initial status: the end notice is hidden while the in-progress block keeps its layout
    	// default, and the receiving spinner is removed from the layout.
    	freeActiveEnd.setVisibility(View.INVISIBLE);
    	freetimeReceiving = (ImageView) v.findViewById(R.id.freetime_receiving);
    	freetimeReceiving.setVisibility(View.GONE);
    	addView(v);
    }
    
    /**
     * 显示或隐藏免费上网时长活动
     */
    public void setFreeActiveVisible(boolean visible) {
    	// The end notice is shown only when the in-progress block is hidden.
    	if (visible) {
    		freeActiveIn.setVisibility(View.VISIBLE);
    		// INVISIBLE rather than GONE keeps each block's space, so switching between them does
    		// not shift the surrounding layout.
    		freeActiveEnd.setVisibility(View.INVISIBLE);
    	} else {
    		freeActiveIn.setVisibility(View.INVISIBLE);
    		freeActiveEnd.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 设置领取免费上网时长进行中
     * @param receiving
     */
    public void setReceiving(Context context, boolean receiving) {
    	// Busy state: spin the indicator, show the receiving text and disable the start image so
    	// it ignores taps until setReceiving(false).
    	if (receiving) {
    		Animation anim_waiting = AnimationUtils.loadAnimation(context, R.anim.freetime_reveiving_rotate);
    		anim_waiting.setInterpolator(context, android.R.interpolator.linear);
    		freetimeReceiving.startAnimation(anim_waiting);
    		freetimeReceiving.setVisibility(View.VISIBLE);
    		freeSurfState.setText(getResources().getString(R.string.freetime_receiving));
    		setSurfEnabled(false);
    	} else {
    		// Ending the busy state stops and hides the spinner and re-enables the start image,
    		// but leaves the receiving text in place. Callers need setStateReceived or
    		// setStateText to replace it.
    		freetimeReceiving.clearAnimation();
    		freetimeReceiving.setVisibility(View.GONE);
    		setSurfEnabled(true);
    	}
    }
    
    private void setSurfEnabled(boolean enabled) {
    	freeSurfImg.setEnabled(enabled);
    }
    
    /**
     * 设置剩余免费上网时长
     * @param value
     */
    public void setFreeTimeLeave(int value) {
    	// The value is divided by 60 with integer division before formatting; for example, 150
    	// becomes 2 and 59 becomes 0.
    	freeTimeLeave.setText(String.format(
    			getResources().getString(R.string.freetime_leave), value / 60));
    }
    
    /**
     * 设置一次上网免费时长显示
     * @param value
     */
    public void setFreeSurfTime(int value) {
    	// Unlike setFreeTimeLeave, the value goes into the format string unscaled.
    	freeSurfFreeTime.setText(String.format(
    			getResources().getString(R.string.free_surf_free_time), value));
    }
    
    /**
     * 设置萝卜豆个数
     * @param value
     */
    public void setBeanCount(int value) {
    	beanCount.setText(String.valueOf(value));
    }
    
    /**
     * 设置免费剩余上网时长
     * @param value
     */
    public void setFreeTime(int value) {
    	freeTime.setText(String.valueOf(value));
    }
    
    /**
     * 设置免费上网时长文本
     * @param value
     */
    public void setStateText(CharSequence value) {
    	freeSurfState.setText(value);
    }
    
    /**
     * 设置是否已领取免费上网时长
     * @param value
     */
    public void setStateReceived(boolean value) {
    	if (value) {
    		freeSurfState.setText(getResources().getString(R.string.free_surf_state_received));
    		// Keeps the tag in step with the text, so the received flag can be read back from the
    		// view's tag.
    		freeSurfState.setTag(true);
    	} else {
    		freeSurfState.setText(getResources().getString(R.string.free_surf_state_receive));
    		freeSurfState.setTag(false);
    	}
    }
    
    /**
     * 上网事件监听
     * @param clickListener
     */
    public void setSurfClickListener(OnClickListener clickListener) {
    	// The listener sits on the start image, whose enabled state setReceiving toggles, so taps
    	// are ignored while receiving.
    	freeSurfImg.setOnClickListener(clickListener);
    }
}
