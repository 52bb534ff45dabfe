/*
 * Links the title, three image views, source and container fields of CustomNewsAdapter.ViewHolder2
 * to a three-image news row, and clears them in unbind. CustomNewsAdapter fills img1 to img3 with
 * the first three image URLs of an item.
 */
package com.nordetra.android.wlandialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class CustomNewsAdapter$ViewHolder2$$ViewBinder<T extends CustomNewsAdapter.ViewHolder2> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order and stop at the first missing id or wrong view class, which throws
   * with the quoted field name. find_news_item2 must contain all six ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_title, "field 'newsTitle'");
    target.newsTitle = finder.castView(view, R.id.news_title, "field 'newsTitle'");
    view = finder.findRequiredView(source, R.id.img1, "field 'img1'");
    target.img1 = finder.castView(view, R.id.img1, "field 'img1'");
    view = finder.findRequiredView(source, R.id.img2, "field 'img2'");
    target.img2 = finder.castView(view, R.id.img2, "field 'img2'");
    view = finder.findRequiredView(source, R.id.img3, "field 'img3'");
    target.img3 = finder.castView(view, R.id.img3, "field 'img3'");
    view = finder.findRequiredView(source, R.id.news_source, "field 'newsSource'");
    target.newsSource = finder.castView(view, R.id.news_source, "field 'newsSource'");
    view = finder.findRequiredView(source, R.id.itemcontainer, "field 'itemcontainer'");
    target.itemcontainer = finder.castView(view, R.id.itemcontainer, "field 'itemcontainer'");
  }

  /**
   * Nulls all six fields, undoing bind.
   */
  @Override public void unbind(T target) {
    target.newsTitle = null;
    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.newsSource = null;
    target.itemcontainer = null;
  }
}
