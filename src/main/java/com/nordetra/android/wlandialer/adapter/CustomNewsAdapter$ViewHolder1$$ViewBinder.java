/*
 * Links the container, title and source fields of CustomNewsAdapter.ViewHolder1 to children of a
 * text-only news row, and nulls them again in unbind.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class CustomNewsAdapter$ViewHolder1$$ViewBinder<T extends CustomNewsAdapter.ViewHolder1> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is required. A missing one, or a view of another class, throws with the quoted field
   * name, so find_news_item1 must hold all three.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itemcontainer, "field 'itemcontainer'");
    target.itemcontainer = finder.castView(view, R.id.itemcontainer, "field 'itemcontainer'");
    view = finder.findRequiredView(source, R.id.news_title, "field 'newsTitle'");
    target.newsTitle = finder.castView(view, R.id.news_title, "field 'newsTitle'");
    view = finder.findRequiredView(source, R.id.news_source, "field 'newsSource'");
    target.newsSource = finder.castView(view, R.id.news_source, "field 'newsSource'");
  }

  @Override public void unbind(T target) {
    target.itemcontainer = null;
    target.newsTitle = null;
    target.newsSource = null;
  }
}
