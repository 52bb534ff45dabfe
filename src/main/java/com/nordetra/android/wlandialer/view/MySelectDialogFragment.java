/*
 * Shows a single-choice list dialog built from the title, items, preselected index and click
 * listener stored by the setters. onCreateDialog reads these fields when the dialog is created, so
 * setTitle and setItems must run before that. An empty or null title falls back to the app name.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.R;

public class MySelectDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener listener;
    private CharSequence[] items;
    private int checkedItem;
    private String title;

    public static MySelectDialogFragment newInstance() {
        return new MySelectDialogFragment();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        this.items = items;
        this.checkedItem = checkedItem;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fallback is written back into the field, so later dialog creations reuse it.
        if(TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
            .setIcon(R.drawable.icon).setTitle(title);
        dialogBuilder.builder.setSingleChoiceItems(items, checkedItem, listener);
        return dialogBuilder
            .setPositiveButton(android.R.string.ok, null)
            .builder.create();
    }
}
