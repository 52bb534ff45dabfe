/*
 * Shows a short message with an OK area whose default click dismisses the dialog. The hint text
 * passed to the constructor is applied in onCreate, after the layout is set, and replaces the
 * layout's text only when it is non-empty.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class HintDialog extends Dialog{

	private Context context;
	private TextView hintText;
	private String hint; 
	private FrameLayout okActionLayout;
	
	/**
	 * This constructor leaves hint null, so the layout's own text is kept.
	 */
	public HintDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public HintDialog(Context context,String hint){
		this(context,R.style.WifiDialog);

		this.context = context;
		this.hint	=	hint;
	}
	
	private void initViews(){
		
		try {
			okActionLayout	=	(FrameLayout)findViewById(R.id.ok_action_layout);
			hintText		=	(TextView)findViewById(R.id.hint_text);
			
			if(hint!=null&&!TextUtils.isEmpty(hint)){
				hintText.setText(hint);
			}
			
			setOkClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dismiss();
				}
			});
			
		} catch (Exception e) {
			LogTool.e(e);
		}
		
	
	}
	
	/**
	 * okActionLayout is found only in initViews, which runs inside onCreate. Calling this earlier
	 * hits a null field, and a listener set here replaces the default dismiss.
	 */
	public void setOkClickListener(View.OnClickListener clickListener){
		okActionLayout.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The layout must be set before initViews, since initViews looks up views on the dialog
        // itself.
        setContentView(R.layout.hint_dialog);

		initViews();
	}
}
