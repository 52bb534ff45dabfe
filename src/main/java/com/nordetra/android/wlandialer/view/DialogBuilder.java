package com.nordetra.android.wlandialer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Chains the settings of an AlertDialog; callers reach the wrapped builder through {@link #builder}.
 */
public class DialogBuilder {
	public final AlertDialog.Builder builder;

	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public DialogBuilder setIcon(int iconId) {
		builder.setIcon(iconId);
		return this;
	}

	public DialogBuilder setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public DialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		builder.setMessage(message);
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		builder.setNeutralButton(text, listener);
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	public AlertDialog create() {
		return builder.create();
	}
}
