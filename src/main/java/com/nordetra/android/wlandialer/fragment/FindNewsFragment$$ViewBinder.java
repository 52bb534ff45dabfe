/*
 * Connects FindNewsFragment's retry text, list and progress views to their fields once the layout
 * is inflated. bind finds each id as a required view and casts it to the field's type, and unbind
 * nulls the same three fields.
 */
package com.nordetra.android.wlandialer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

/**
 * ButterKnife.bind(this, view) uses this binder for a FindNewsFragment or any subclass of it.
 */
public class FindNewsFragment$$ViewBinder<T extends FindNewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.findrecommand_retry, "field 'findrecommandRetry'");
    target.findrecommandRetry = finder.castView(view, R.id.findrecommand_retry, "field 'findrecommandRetry'");
    view = finder.findRequiredView(source, R.id.find_rv_recommandlist, "field 'findRvRecommandlist'");
    target.findRvRecommandlist = finder.castView(view, R.id.find_rv_recommandlist, "field 'findRvRecommandlist'");
    view = finder.findRequiredView(source, R.id.findrecommand_progress, "field 'findrecommandProgress'");
    target.findrecommandProgress = finder.castView(view, R.id.findrecommand_progress, "field 'findrecommandProgress'");
  }

  /**
   * Runs from ButterKnife.unbind in onDestroyView and clears exactly the fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.findrecommandRetry = null;
    target.findRvRecommandlist = null;
    target.findrecommandProgress = null;
  }
}
