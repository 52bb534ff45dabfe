/*
 * Links the title, source and single image fields of CustomNewsAdapter.ViewHolder3 to a one-image
 * news row, and nulls them in unbind.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class CustomNewsAdapter$ViewHolder3$$ViewBinder<T extends CustomNewsAdapter.ViewHolder3> implements ButterKnife.ViewBinder<T> {
  /**
   * find_news_item3 must contain all three ids with matching view classes, or this throws with the
   * quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_title, "field 'newsTitle'");
    target.newsTitle = finder.castView(view, R.id.news_title, "field 'newsTitle'");
    view = finder.findRequiredView(source, R.id.news_source, "field 'newsSource'");
    target.newsSource = finder.castView(view, R.id.news_source, "field 'newsSource'");
    view = finder.findRequiredView(source, R.id.news_img, "field 'newsImg'");
    target.newsImg = finder.castView(view, R.id.news_img, "field 'newsImg'");
  }

  @Override public void unbind(T target) {
    target.newsTitle = null;
    target.newsSource = null;
    target.newsImg = null;
  }
}
