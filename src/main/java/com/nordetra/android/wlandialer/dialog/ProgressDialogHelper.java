/*
 * Puts a progress layout (a tips text and a ProgressWheel) inside a MessageDialog, with 30dp side
 * margins. The constructor builds everything once. setProgress and setTips return this so calls
 * can be chained before show(cancelable). If construction throws, the error is logged and fields
 * can stay null; the setters then log the resulting exceptions.
 */
package com.nordetra.android.wlandialer.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.view.ProgressWheel;

public class ProgressDialogHelper {

	Context context;
	View contentView;
	TextView tipsText;
	ProgressWheel progressWheel;
	MessageDialog dialog;

	public ProgressDialogHelper(Context context) {
		try {
			this.context	=	context;
			contentView	=	LayoutInflater.from(context).inflate(R.layout.general_progress_dialog, null);

			tipsText	=	(TextView)contentView.findViewById(R.id.general_progress_tips);
			progressWheel	=	(ProgressWheel)contentView.findViewById(R.id.general_progress_progress);

			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 30dp is converted to pixels for this device and applied to the left and right only.
			viewParams.setMargins(DisplayUtil.dipToPx(context, 30.0F), 0, DisplayUtil.dipToPx(context, 30.0F), 0);
			
			// setCustomView returns the dialog, which is stored so show and dismiss act on it.
			dialog	=	MessageDialog.getInstance(context).setCustomView(contentView,viewParams);
		} catch (Exception e) {
			LogTool.e(e);
		}
		
	}

	public ProgressDialogHelper setProgress(float pct) {
		try {
			// Linear mode is set again before every progress value is applied.
			progressWheel.setLinearProgress(true);
			progressWheel.setProgress(pct);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	public ProgressDialogHelper setTips(String tips) {
		try {
			tipsText.setText(tips);
		} catch (Exception e) {
			LogTool.e(e);
		}
		
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show(boolean cancelable) {

		try {
			// The flag is applied on each show, so one helper can be shown with different cancel
			// behaviour.
			dialog.setCancelOnTouch(cancelable);
			dialog.show();
		} catch (Exception e) {
			LogTool.e(e);
		}
		
	}

	

}
