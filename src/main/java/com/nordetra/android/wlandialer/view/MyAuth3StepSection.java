/*
 * Shows a three-stage progress strip: an image and three labels inflated from a layout, updated by
 * setStep as the process advances. The step numbers passed in must rise. A call whose step is not
 * greater than the last accepted one returns false and leaves the views alone. Step 0 grays every
 * label, and steps 1 and 2 turn one more label black. Step 4 shows the final image, blackens the
 * last label and sets previousStep back to -1 so that a new run can begin at 0.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.Logger;

public class MyAuth3StepSection extends MyAuthSection {
	private Context context;
	private ImageView authImage;
	private TextView label1;
	private TextView label2;
	private TextView label3;

	public MyAuth3StepSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		// context must be assigned before initViews, which reads it to get the inflater.
		this.context = context;
		initViews();
	}

	public MyAuth3StepSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public MyAuth3StepSection(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent attaches the layout to this view, so root is this
		// section itself.
		View root = inflater.inflate(R.layout.connect_page_auth3step_section, this);
		authImage = (ImageView) root.findViewById(R.id.iv_acp_connect_authentication);
		label1 = (TextView) root.findViewById(R.id.tv_acp_connect_authlabel1);
		label2 = (TextView) root.findViewById(R.id.tv_acp_connect_authlabel2);
		label3 = (TextView) root.findViewById(R.id.tv_acp_connect_authlabel3);
	}

	@Override
	public final boolean setStep(int step) {
		Logger.debug("Aysen", "doNextStep preStep: " + previousStep + " step:" + step);
		boolean isSuccess = false;
		// previousStep starts at -1, so the first call may pass 0. After step 2 is accepted,
		// setStep(2) or setStep(1) returns false and changes nothing.
		if (step <= previousStep) {
			return isSuccess;
		}
		isSuccess = true;
		// 记录当前步骤
		this.step = step;
		// Only step 4 later moves previousStep away from the step just stored.
		previousStep = this.step;
		switch (this.step) {
			case 0:
				Logger.debug("BEAN", "AUTH_STEP_ONE");
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.authentication_1));
				// Graying all labels at step 0 undoes the black left over from a previous run.
				label1.setTextColor(getResources().getColor(R.color.gray_text));
				label2.setTextColor(getResources().getColor(R.color.gray_text));
				label3.setTextColor(getResources().getColor(R.color.gray_text));
				break;

			case 1:
				Logger.debug("BEAN", "AUTH_STEP_TWO");
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.authentication_2));
				// The labels turn black one by one, and later cases leave the earlier labels
				// black.
				label1.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				Logger.debug("BEAN", "AUTH_STEP_THREE");
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.authentication_3));
				label2.setTextColor(getResources().getColor(R.color.black));
				break;
			case 4:
				Logger.debug("BEAN", "AUTH_STEP_END");
				authImage.setImageDrawable(getResources().getDrawable(R.drawable.authentication_4));
				label3.setTextColor(getResources().getColor(R.color.black));
				// Setting previousStep to -1 lets the next setStep(0) pass the guard. Without it,
				// every later step up to 4 would be refused.
				previousStep = -1;
				break;
			default:
				break;
		}
		return isSuccess;
	}
}
