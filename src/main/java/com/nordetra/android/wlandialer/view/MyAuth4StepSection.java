/*
 * Shows a four-stage progress strip: an image and four labels inflated from a layout, updated by
 * setStep. Steps must rise: a step that is not greater than the previously accepted one returns
 * false with no view change. Step 0 grays every label. Each step from 1 to 4 swaps the image and
 * turns one more label black. Step 4 also resets previousStep to -1 so that a new sequence can
 * start again at 0. Step values without a case are still recorded and return true.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class MyAuth4StepSection extends MyAuthSection {
	private Context context;
	private ImageView authImage;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;

	public MyAuth4StepSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initViews reads context, so context is set first.
		this.context = context;
		initViews();
	}

	public MyAuth4StepSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public MyAuth4StepSection(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.connect_page_auth4step_section, this);
		authImage = (ImageView) root.findViewById(R.id.iv_a4s_authentication);
		label1 = (TextView) root.findViewById(R.id.tv_a4s_label1);
		label2 = (TextView) root.findViewById(R.id.tv_a4s_label2);
		label3 = (TextView) root.findViewById(R.id.tv_a4s_label3);
		label4 = (TextView) root.findViewById(R.id.tv_a4s_label4);
	}

	@Override
	public final boolean setStep(int step) {
		boolean isSuccess = false;
		// For example, after 3 is accepted, calls with 3, 2 or 0 are rejected, but 4 is accepted.
		if (step <= previousStep) {
			return isSuccess;
		}
		isSuccess = true;
		// 记录当前步骤
		this.step = step;
		previousStep = this.step;
		switch (this.step) {
			case 0:
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.step4_1));
				label1.setTextColor(getResources().getColor(R.color.gray_text));
				label2.setTextColor(getResources().getColor(R.color.gray_text));
				label3.setTextColor(getResources().getColor(R.color.gray_text));
				// Step 0 resets all four labels to gray, clearing any black left from an earlier
				// run.
				label4.setTextColor(getResources().getColor(R.color.gray_text));
				break;

			case 1:
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.step4_2));
				// Each later step colors only its own label and relies on earlier steps having
				// colored the earlier ones.
				label1.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.step4_3));
				label2.setTextColor(getResources().getColor(R.color.black));
				break;
			case 3:
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.step4_4));
				label3.setTextColor(getResources().getColor(R.color.black));
				break;
			case 4:
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.step4_5));
				label4.setTextColor(getResources().getColor(R.color.black));
				// Resetting here is what allows a following setStep(0) to be accepted.
				previousStep = -1;
				break;
			default:
				break;
		}
		return isSuccess;
	}
}
