/*
 * Shows a coloured status bar that slides in with show() and slides out with hide(), styled as
 * success or failure by setStyle. hide() stores, in the view's tag, the time its slide-out
 * animation will end, and show() reads that tag to tell a running slide-out from a hidden bar. A
 * show(true) call sets keepShowing, which makes later hide() calls do nothing until show(false)
 * clears it.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class ConnectPromptLayout extends RelativeLayout{
	private static final String TAG = ConnectPromptLayout.class.getSimpleName();
	private int successBackground = 0xFFC5DEBA;
	private int failBackground = 0XFFFED9B4;
	private int successTextColor = 0XFF7CBC44;
	private int failTextColor = 0XFF808080;
	private ImageView icon;
	private TextView textView;
	private ImageView bar;
	/**
	 * While true, hide() is ignored. Only hideImmediately still removes the bar.
	 */
	private boolean keepShowing = false;
	private Context context;
	public ConnectPromptLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ConnectPromptLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ConnectPromptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View converView = inflater.inflate(R.layout.connect_page_prompt, this);
		icon = (ImageView)converView.findViewById(R.id.iv_connect_prompt);
		textView = (TextView)converView.findViewById(R.id.tv_connect_prompt);
		bar = (ImageView) converView.findViewById(R.id.iv_bar_connect_prompt);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	public void show(boolean persist){
		
		try{
			this.keepShowing = persist;
			// The show animation plays only when the bar is not already visible; a running hide
			// animation is handled here too, since the bar stays visible while it slides out.
			boolean hiding = getTag() instanceof Long && System.currentTimeMillis() < (Long) getTag();
			if(getVisibility() != View.VISIBLE || hiding){// it is not visible or still hiding
				Object tag = this.getTag();
				long lastTime = tag == null ? 0:(Long) tag;//try get lastTime
				// For example, hide() at t=1000 with a 300 ms animation stores 1300. A show() at
				// t=1100 cancels that slide-out and drops its listener, so the bar is never set
				// GONE and no show animation plays. A show() at t=1500 finds 1300 in the past and
				// plays bottom_show. A null tag counts as 0, so the first show always animates.
				if(System.currentTimeMillis() < lastTime){
					if(this.getAnimation()!=null){
						this.getAnimation().setAnimationListener(null);
						this.getAnimation().cancel();
					}
				}else{
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_show);
					this.startAnimation(anim);
				}
				
			}
			this.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void hide(){
		
		if(!keepShowing){
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_dismiss);
			long duration = anim.getDuration();
			// Records when the slide-out will finish so show() can tell whether it is still
			// running.
			this.setTag(System.currentTimeMillis()+duration);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Visibility changes only when the animation ends, so the bar keeps VISIBLE
					// during the slide-out.
					setVisibility(View.GONE);
				}
			});
			this.startAnimation(anim);
		}
	}
	
	public void hideImmediately(){
		// Skips the animation and the keepShowing check, and leaves the stored end time as it is.
		this.setVisibility(View.GONE);
	}
	
	public void setIconClickListener(OnClickListener listener){
		icon.setOnClickListener(listener);
	}
	
	public void setStyle(int mode){
		switch(mode){
		// Mode 37 picks the failure colours and icon. Every other value gets the success style.
		case 37:// 失败
			this.setBackgroundColor(failBackground);
			icon.setImageResource(R.drawable.prompt_fail);
			textView.setTextColor(failTextColor);
			break;
		default:
			this.setBackgroundColor(successBackground);
			icon.setImageResource(R.drawable.prompt_suc);
			textView.setTextColor(successTextColor);
			break;
		}
	}
	
	public void setBarVisible(boolean visible){
		if(visible){
			bar.setVisibility(View.VISIBLE);
		}else{
			bar.setVisibility(View.GONE);
		}
	}
}
