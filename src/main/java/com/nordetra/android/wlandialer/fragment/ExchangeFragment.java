/*
 * Hosts two child tabs, ChangeMainFragment and EarnBeanFragment, in the change_main_content frame,
 * switched by a RadioGroup. The title bar's left button opens MyLoginActivity and its right button
 * opens BuyTimeCardActivity. onCreateView adds the first tab, posts a message that checks the bean
 * button when showEarnTab is set, and then installs the checked-change listener. The listener adds
 * a tab the first time it is chosen, hides the other one, shows the chosen one, and moves the
 * selected state between the triangle indicators.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.BuyTimeCardActivity;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.stats.StatisticsAgent;
import com.analytics.agent.Analytics;

public class ExchangeFragment extends TrackingFragment {
	@Bind(R.id.title_layout) CustTitle titleLayout;
	@Bind(R.id.change_main_exchange) RadioButton changeMainExchange;
	@Bind(R.id.change_main_bean) RadioButton changeMainBean;
	@Bind(R.id.change_main_content) FrameLayout changeMainContent;
	@Bind(R.id.change_main_bean_triangle) ImageView changeMainBeanTriangle;
	@Bind(R.id.change_main_exchange_triangle) ImageView changeMainExchangeTriangle;
	@Bind(R.id.exchange_rg_tabs) RadioGroup exchangeRgTabs;
	/**
	 * The check happens in a posted message, so it runs after onCreateView has returned and
	 * setupTabSwitch has attached the listener. Checking the button then reaches onCheckedChanged
	 * and switches to the earn tab.
	 */
	private Handler tabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			changeMainBean.setChecked(true);
		}
	};
	/**
	 * Index 0 is the exchange tab and index 1 is the earn tab. Both are created once per
	 * ExchangeFragment and reused on every switch.
	 */
	private TrackingFragment[] tabFragments = new TrackingFragment[] { new ChangeMainFragment(), new EarnBeanFragment() };
	/**
	 * Read only in onCreateView, so it must be set before the view is created to have any effect.
	 */
	public boolean showEarnTab = false;

	private void setupTabSwitch() {
		try {
			exchangeRgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					switch (checkedId) {
						case R.id.change_main_exchange:
							Analytics.onEvent(getActivity(), "show_exchange_tab");
							changeMainExchangeTriangle.setSelected(true);
							changeMainBeanTriangle.setSelected(false);
							// The contains check adds each tab to the child manager only once.
							// Later switches just hide and show the existing fragments.
							if (!getChildFragmentManager().getFragments().contains(tabFragments[0])) {
								ft.add(R.id.change_main_content, tabFragments[0]);
							}
							ft.hide(tabFragments[1]);
							ft.show(tabFragments[0]);
							ft.commit();
							break;
						// Mirror of the exchange case, with the indexes and the triangles swapped.
						case R.id.change_main_bean:
							Analytics.onEvent(getActivity(), "show_earn_tab");
							changeMainExchangeTriangle.setSelected(false);
							changeMainBeanTriangle.setSelected(true);
							if (!getChildFragmentManager().getFragments().contains(tabFragments[1])) {
								ft.add(R.id.change_main_content, tabFragments[1]);
							}
							ft.hide(tabFragments[0]);
							ft.show(tabFragments[1]);
							ft.commit();
						break;
						default:
							break;
					}
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.change_main, null);
		try {
			ButterKnife.bind(this, root);

			// Starts with the exchange triangle selected, matching tabFragments[0], which is added
			// below.
			changeMainExchangeTriangle.setSelected(true);
			titleLayout.setLeftImage(R.drawable.mine);
			titleLayout.setCenterText(R.string.app_name);
			titleLayout.setRightText(R.string.buycard_buycard);

			titleLayout.setOnClickLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsAgent.addEvent("1", "mycenterclick", "");
					Intent intent = new Intent(getActivity(), MyLoginActivity.class);
					startActivity(intent);
				}
			});
			//从兑换页跳转到购买时长激活界面
			titleLayout.setOnClickRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsAgent.addEvent("1", "buycardclick", "");
					Analytics.onEvent(getActivity(), "click_exchange_buy_time_card");
					Intent intent = new Intent(getActivity(), BuyTimeCardActivity.class);
					startActivity(intent);
				}
			});
			//从兑换页跳转到购买时长激活界面 end
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.change_main_content, tabFragments[0]);
			ft.commit();
			// sendEmptyMessage defers the switch to the handler, as described on tabHandler.
			if (showEarnTab) {
				tabHandler.sendEmptyMessage(0);
			}
			setupTabSwitch();
		} catch (Exception e) {
			LogTool.e(e);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound views through the generated unbind after super.onDestroyView.
		ButterKnife.unbind(this);
	}

}
