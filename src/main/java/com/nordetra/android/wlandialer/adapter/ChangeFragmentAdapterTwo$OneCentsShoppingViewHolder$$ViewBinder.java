/*
 * Links the five view fields of ChangeFragmentAdapterTwo.OneCentsShoppingViewHolder to children of
 * its inflated change_fragment_item2 row, and releases them again. The holder's constructor calls
 * ButterKnife.bind, which runs bind below, and unbind reverses every assignment.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ChangeFragmentAdapterTwo$OneCentsShoppingViewHolder$$ViewBinder<T extends ChangeFragmentAdapterTwo.OneCentsShoppingViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds a required child by id under source, then casts it to the
   * field's declared type. A missing id or a view of another class throws, and the quoted field
   * name appears in that error, so all five ids must exist in the row layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_fragment_item2_img, "field 'changeFragmentItem2Img'");
    target.changeFragmentItem2Img = finder.castView(view, R.id.change_fragment_item2_img, "field 'changeFragmentItem2Img'");
    view = finder.findRequiredView(source, R.id.change_fragment_item2_tv1, "field 'changeFragmentItem2Tv1'");
    target.changeFragmentItem2Tv1 = finder.castView(view, R.id.change_fragment_item2_tv1, "field 'changeFragmentItem2Tv1'");
    view = finder.findRequiredView(source, R.id.change_fragment_item2_tv2, "field 'changeFragmentItem2Tv2'");
    target.changeFragmentItem2Tv2 = finder.castView(view, R.id.change_fragment_item2_tv2, "field 'changeFragmentItem2Tv2'");
    view = finder.findRequiredView(source, R.id.change_fragment_item2_rl, "field 'changeFragmentItem2Rl'");
    target.changeFragmentItem2Rl = finder.castView(view, R.id.change_fragment_item2_rl, "field 'changeFragmentItem2Rl'");
    view = finder.findRequiredView(source, R.id.change_fragment_item2_bom, "field 'changeFragmentItem2Bom'");
    target.changeFragmentItem2Bom = finder.castView(view, R.id.change_fragment_item2_bom, "field 'changeFragmentItem2Bom'");
  }

  /**
   * Sets each field back to null so the holder no longer refers to the row's views until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.changeFragmentItem2Img = null;
    target.changeFragmentItem2Tv1 = null;
    target.changeFragmentItem2Tv2 = null;
    target.changeFragmentItem2Rl = null;
    target.changeFragmentItem2Bom = null;
  }
}
