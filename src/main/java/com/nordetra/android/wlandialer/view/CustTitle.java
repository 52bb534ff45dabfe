/*
 * A title bar of three regions, left, centre and right, inflated from R.layout.cust_title straight
 * into this FrameLayout. init finds each region's RelativeLayout, then the ImageView and TextView
 * inside it, and keeps all nine views as public fields. Each setter makes its child visible before
 * setting an image or text, so content set in code shows even where the layout starts it hidden.
 * Click listeners, the tag and visibility apply to a whole region.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class CustTitle extends FrameLayout {

	/**
	 * Public, so callers may change these views directly; they stay null if init throws, since its
	 * exception is only logged.
	 */
	public ImageView leftImage;
	public ImageView centerImage;
	public ImageView rightImage;
	public RelativeLayout leftLayout;
	public RelativeLayout rightLayout;
	public RelativeLayout centerLayout;
	public TextView leftText;
	public TextView rightText;
	public TextView centerText;

	public CustTitle(Context context) {
		super(context);
		init(context);

	}

	public CustTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public CustTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		try{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Passing this as root attaches the inflated views to this layout, so the returned view is
		// this layout itself.
		View view = layoutInflater.inflate(R.layout.cust_title, this);

		leftLayout = (RelativeLayout) view.findViewById(R.id.title_left);
		centerLayout = (RelativeLayout) view.findViewById(R.id.title_center);
		rightLayout = (RelativeLayout) view.findViewById(R.id.title_right);

		// Each child is searched for only within its own region's subtree.
		leftImage = (ImageView) leftLayout
				.findViewById(R.id.title_left_image);
		leftText = (TextView) leftLayout.findViewById(R.id.title_left_text);
		centerImage = (ImageView) centerLayout
				.findViewById(R.id.title_center_image);
		centerText = (TextView) centerLayout
				.findViewById(R.id.title_center_text);
		rightImage = (ImageView) rightLayout
				.findViewById(R.id.title_right_image);
		rightText = (TextView) rightLayout
				.findViewById(R.id.title_right_text);

		}catch(Exception e){
			LogTool.e(e);
		}
	}

	public void setCenterImage(int resId) {
		// The visibility check makes a call after the view was hidden show it again.
		if (centerImage.getVisibility() != View.VISIBLE)
			centerImage.setVisibility(View.VISIBLE);
		centerImage.setImageResource(resId);
	}

	public void setCenterText(int resId) {
		if (centerText.getVisibility() != View.VISIBLE)
			centerText.setVisibility(View.VISIBLE);
		centerText.setText(resId);
	}

	public void setCenterText(String text) {
		if (centerText.getVisibility() != View.VISIBLE)
			centerText.setVisibility(View.VISIBLE);
		centerText.setText(text);
	}

	/**
	 * Only this setter catches and logs exceptions; the others let them propagate.
	 */
	public void setLeftImage(int resId) {
		try{
		if (leftImage.getVisibility() != View.VISIBLE)
			leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(resId);
		}catch(Exception e){
			LogTool.e(e);
		}
	}

	public void setLeftText(int resId) {
		if (leftText.getVisibility() != View.VISIBLE)
			leftText.setVisibility(View.VISIBLE);
		leftText.setText(resId);
	}

	public void setLeftText(String text) {
		if (leftText.getVisibility() != View.VISIBLE)
			leftText.setVisibility(View.VISIBLE);
		leftText.setText(text);
	}

	/**
	 * The listener is set on the region itself, not on its image or text.
	 */
	public void setOnClickLeftListener(View.OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setOnClickRightListener(View.OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}

	public void setRightImage(int resId) {
		if (rightImage.getVisibility() != View.VISIBLE)
			rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(resId);
	}

	/**
	 * The tag is stored on the right region and can be read back from the View passed to its click
	 * listener.
	 */
	public void setRightLayoutTag(String tag) {
		rightLayout.setTag(tag);
	}

	public void setRightLayoutVisibility(int visibility) {
		rightLayout.setVisibility(visibility);
	}

	public void setRightText(int resId) {
		if (rightText.getVisibility() != View.VISIBLE)
			rightText.setVisibility(View.VISIBLE);
		rightText.setText(resId);
	}

	public void setRightText(String text) {
		if (rightText.getVisibility() != View.VISIBLE)
			rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
	}
}
