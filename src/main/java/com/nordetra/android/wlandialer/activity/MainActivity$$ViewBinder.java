/*
 * Wires the main screen's three tab radio buttons, their radio group and a mask text view into
 * fields of the activity, and later clears them. bind must run before those fields are read, and
 * unbind sets them back to null.
 */
package com.nordetra.android.wlandialer.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class MainActivity$$ViewBinder<T extends com.nordetra.android.wlandialer.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in source and then cast to its field's type. The quoted string
   * names the target field, so a missing or mistyped view reports which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_rb_tab1, "field 'mainRbTab1'");
    target.mainRbTab1 = (RadioButton) finder.castView(view, R.id.main_rb_tab1, "field 'mainRbTab1'");
    view = finder.findRequiredView(source, R.id.main_rb_tab2, "field 'mainRbTab2'");
    target.mainRbTab2 = (RadioButton) finder.castView(view, R.id.main_rb_tab2, "field 'mainRbTab2'");
    view = finder.findRequiredView(source, R.id.main_rb_tab3, "field 'mainRbTab3'");
    target.mainRbTab3 = (RadioButton) finder.castView(view, R.id.main_rb_tab3, "field 'mainRbTab3'");
    view = finder.findRequiredView(source, R.id.main_rg_tabs, "field 'mainRgTabs'");
    target.mainRgTabs = (RadioGroup) finder.castView(view, R.id.main_rg_tabs, "field 'mainRgTabs'");
    view = finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    target.mMaskView = (TextView) finder.castView(view, R.id.mask_view, "field 'mMaskView'");
  }

  /**
   * Nulls exactly the five fields that bind set, so the activity holds no references to the views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mainRbTab1 = null;
    target.mainRbTab2 = null;
    target.mainRbTab3 = null;
    target.mainRgTabs = null;
    target.mMaskView = null;
  }
}
