/*
 * Acts as a drop-down control: a label shows the chosen string, and a click opens an AlertDialog
 * listing the items with the current index checked. The choice goes to an ItemClickListener built
 * with this view. Items, title and listener are set from outside, and the title defaults to the
 * app name. The open dialog is kept, so a new click replaces it and detaching dismisses it.
 */
package com.nordetra.android.wlandialer.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.AccountHelper;

public class SelectView extends LinearLayout implements View.OnClickListener {
 private Dialog dialog;
 TextView label;
 String[] items;
 int selectedIndex;
 private String title;
 OnSelectListener onSelectListener;

 public SelectView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  initViews();
 }

 public SelectView(Context context, AttributeSet attrs) {
  super(context, attrs);
  initViews();
 }

 public SelectView(Context context) {
  super(context);
  initViews();
 }

 private void initViews() {
  title = getContext().getString(R.string.app_name);
  setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
  setOrientation(HORIZONTAL);
  setBackgroundResource(R.drawable.select_bg);
  label = new TextView(getContext());
  label.setTextAppearance(getContext(), R.style.normal_text);
  label.setSingleLine();
  label.setGravity(Gravity.CENTER_VERTICAL);
  label.setBackgroundColor(Color.TRANSPARENT);
  LayoutParams layOut = new LayoutParams(LayoutParams.WRAP_CONTENT,
    LayoutParams.WRAP_CONTENT);
  layOut.rightMargin = AccountHelper.dpToPx(30);
  addView(label, layOut);
  setOnClickListener(this);
 }

 /**
  * The index is stored even when it is out of range or no items are set yet. The label changes
  * only for a valid index, so items must be set first for the label to update.
  */
 public final void setSelectedIndex(int index) {
  this.selectedIndex = index;
  if (items != null && selectedIndex >= 0 && selectedIndex < items.length)
   label.setText(items[index]);
 }

 public final void setOnSelectListener(OnSelectListener onSelectListener) {
  this.onSelectListener = onSelectListener;
 }

 public final void setDialogTitle(String title) {
  this.title = title;
 }

 /**
  * The label is not refreshed here; a following setSelectedIndex does that.
  */
 public final void setItems(String[] items) {
  this.items = items;
 }

 @Override
 public void onClick(View v) {
  // No dialog opens for null or empty items. An earlier dialog is dismissed first, so only one is
  // shown.
  if (items == null || items.length == 0)
   return;
  if (dialog != null)
   dialog.dismiss();
  dialog = new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon)
    .setTitle(title)
    .setSingleChoiceItems(items, selectedIndex, new ItemClickListener(this))
    .setPositiveButton(android.R.string.ok, null).create();
  dialog.show();
 }

 @Override
 protected void onDetachedFromWindow() {
  if (dialog != null) {
   dialog.dismiss();
   dialog = null;
  }
  super.onDetachedFromWindow();
 }

 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 }
}
