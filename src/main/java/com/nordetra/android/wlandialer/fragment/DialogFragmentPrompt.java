/*
 * Shows a frameless, translucent prompt dialog with close, cancel and action buttons and reports
 * the choice to an optional PromptListener. Close and cancel dismiss it and report false. The
 * action button first turns the prompt setting off through AccountHelper, then dismisses and
 * reports true.
 */
package com.nordetra.android.wlandialer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.AccountHelper;

public class DialogFragmentPrompt extends DialogFragment implements
		View.OnClickListener {
	private PromptListener listener;

	/**
	 * Leaves listener null; since every callback is null-checked, such an instance only dismisses.
	 */
	public DialogFragmentPrompt() {
	}

	public DialogFragmentPrompt(PromptListener promptListener) {
		this.listener = promptListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style has to be set here, before the dialog is created, for it to take effect.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the translucent theme's window background with the half-transparent colour.
		this.getDialog()
				.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources()
								.getColor(R.color.half_transparent)));
		View view = inflater.inflate(R.layout.dialog_prompt, container, false);
		view.findViewById(R.id.tv_close).setOnClickListener(this);
		view.findViewById(R.id.btn_prompt_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_prompt_action).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			dismiss();
			if (listener != null)
				listener.onResult(false);
			break;

		case R.id.btn_prompt_cancel:
			this.dismiss();
			if (listener != null)
				listener.onResult(false);
			break;
		case R.id.btn_prompt_action:
			// Turns the prompt off before dismissing, so the setting is stored even when no
			// listener is set.
			AccountHelper.getInstance(getActivity()).setPromptEnabled(false);
			dismiss();
			if (listener != null)
				listener.onResult(true);
			break;

		default:
			break;
		}
	}

	public interface PromptListener {
		void onResult(boolean obj);
	}
}
