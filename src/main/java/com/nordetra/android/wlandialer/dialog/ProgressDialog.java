/*
 * Wraps a progress wheel and a tip text in a custom view and shows that view through a
 * NordetraDialogBuilder. The constructor inflates the view and hands it to the builder with 30dp
 * side margins. Callers can chain setProgressTips and setProgress, then call show and later
 * dismiss. Every call goes through the same mDialogBuilder.
 */
package com.nordetra.android.wlandialer.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.tool.ScreenUtil;
import com.nordetra.android.wlandialer.view.ProgressWheel;

/**
 * Wraps an NordetraDialogBuilder around a progress wheel and a tip text. It is not an android Dialog
 * itself.
 */
public class ProgressDialog {
    Context context;
    View customView;

    TextView tvTips;
    ProgressWheel pwProgressb;
    NordetraDialogBuilder mDialogBuilder;


    public ProgressDialog(Context context) {
        try {
            this.context = context;
            customView = LayoutInflater.from(context).inflate(
                    R.layout.general_progress_dialog, null);

            tvTips = (TextView) customView
                    .findViewById(R.id.general_progress_tips);
            pwProgressb = (ProgressWheel) customView
                    .findViewById(R.id.general_progress_progress);

            // The wrap-content layout with 30dp left and right margins, converted to pixels for
            // this screen, keeps the content away from the edges of the dialog.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ScreenUtil.dip2px(context, 30.0F), 0,
                    ScreenUtil.dip2px(context, 30.0F), 0);
            // Any failure while inflating or building is only logged, so mDialogBuilder can stay
            // null and later calls would then fail on it.
            mDialogBuilder = NordetraDialogBuilder.getInstance(context)
                    .setCustomView(customView, params);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Show.
     *
     * @param isTouchOutsideHidden
     *            whether touching outside hides the dialog
     */
    public void show(boolean isTouchOutsideHidden) {
        try {
            // The touch-outside setting is applied before showing so the dialog opens with it.
            mDialogBuilder.setTouchOutsideHidden(isTouchOutsideHidden);
            mDialogBuilder.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void dismiss() {
        // Not wrapped in a try block, unlike the other methods, so any exception thrown here
        // reaches the caller.
        mDialogBuilder.dismiss();
    }

    /**
     * Sets the progress tips.
     *
     * @param tips
     *            the new progress tips
     */
    public ProgressDialog setProgressTips(String tips) {
        try {
            this.tvTips.setText(tips);
        } catch (Exception e) {
            LogTool.e(e);
        }
        return this;
    }

    public ProgressDialog setProgress(float progressTips) {
        try {

            // Switches the wheel to linear progress before setting the value, so every call puts
            // it into that mode first.
            pwProgressb.setLinearProgress(true);
            pwProgressb.setProgress(progressTips);
        } catch (Exception e) {
            LogTool.e(e);
        }
        return this;
    }

}
