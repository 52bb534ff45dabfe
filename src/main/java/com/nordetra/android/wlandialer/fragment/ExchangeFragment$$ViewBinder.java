/*
 * Binds the seven views ExchangeFragment uses by id: the tab radio group, the title bar, the two
 * tab radio buttons, the content frame and the two triangle indicators. It casts each view to its
 * field's type. Unbind nulls all seven so that the fragment holds no views after its view is
 * destroyed.
 */
package com.nordetra.android.wlandialer.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;

public class ExchangeFragment$$ViewBinder<T extends ExchangeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, which fails with the quoted field text if the
   * layout lacks it. castView then converts the found view to the target field's declared type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is stored in its field straight
    // after the cast.
    View view;
    view = finder.findRequiredView(source, R.id.exchange_rg_tabs, "field 'exchangeRgTabs'");
    target.exchangeRgTabs = finder.castView(view, R.id.exchange_rg_tabs, "field 'exchangeRgTabs'");
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.title_layout, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.change_main_exchange, "field 'changeMainExchange'");
    target.changeMainExchange = finder.castView(view, R.id.change_main_exchange, "field 'changeMainExchange'");
    view = finder.findRequiredView(source, R.id.change_main_bean, "field 'changeMainBean'");
    target.changeMainBean = finder.castView(view, R.id.change_main_bean, "field 'changeMainBean'");
    view = finder.findRequiredView(source, R.id.change_main_content, "field 'changeMainContent'");
    target.changeMainContent = finder.castView(view, R.id.change_main_content, "field 'changeMainContent'");
    view = finder.findRequiredView(source, R.id.change_main_bean_triangle, "field 'changeMainBeanTriangle'");
    target.changeMainBeanTriangle = finder.castView(view, R.id.change_main_bean_triangle, "field 'changeMainBeanTriangle'");
    view = finder.findRequiredView(source, R.id.change_main_exchange_triangle, "field 'changeMainExchangeTriangle'");
    target.changeMainExchangeTriangle = finder.castView(view, R.id.change_main_exchange_triangle, "field 'changeMainExchangeTriangle'");
  }

  @Override
  public void unbind(T target) {
    target.exchangeRgTabs = null;
    target.titleLayout = null;
    target.changeMainExchange = null;
    target.changeMainBean = null;
    target.changeMainContent = null;
    target.changeMainBeanTriangle = null;
    target.changeMainExchangeTriangle = null;
  }
}
