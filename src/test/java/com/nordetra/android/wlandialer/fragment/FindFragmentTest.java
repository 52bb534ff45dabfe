package com.nordetra.android.wlandialer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.activity.WebViewActivity;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.view.AutoTextView;
import com.nordetra.android.wlandialer.view.NFViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInNetwork;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
	private final Phone phone = new Phone();
	private MainActivity main;

	@Before
	public void openFindTab() throws Exception {
		StandInNetwork.start();
		phone.start(new Intent(phone.app, MainActivity.class));
		main = (MainActivity) phone.top();
		((RadioButton) main.findViewById(R.id.main_rb_tab2)).performClick();
	}

	/** Taps the find tab's page tab of that title; returns the page. */
	private View page(String title) {
		phone.waitFor(() -> main.findViewById(R.id.find_nfvp_news) != null
				&& Phone.shown(main.findViewById(R.id.find_nfvp_news), title) != null);
		NFViewPager tabs = (NFViewPager) main.findViewById(R.id.find_nfvp_news);
		Phone.shown(tabs, title).performClick();
		phone.run(300);
		ViewPager pager = tabs.getViewPager();
		return ((NFViewPager.TabFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** The list of that page, once the server's answer fills it. */
	private RecyclerView list(String title) {
		RecyclerView list = (RecyclerView) page(title).findViewById(R.id.find_rv_recommandlist);
		phone.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** The item at that position, scrolled into view. */
	private View item(RecyclerView list, int position) {
		list.scrollToPosition(position);
		phone.run(300);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The page that the web screen opened by a tap loads; then back to the main screen. */
	private String opened(View tapped) {
		tapped.performClick();
		WebViewActivity web = phone.runUntil(WebViewActivity.class, 5000);
		String url = Shadows.shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl();
		web.finish();
		phone.run(200);
		return url;
	}

	@Test
	public void findTabShowsServersRecommendationsAndNews() {
		RecyclerView recommended = list("推荐");
		assertEquals(23, recommended.getAdapter().getItemCount());
		assertNotNull(Phone.shown(item(recommended, 2), "天气"));
		assertNotNull(Phone.shown(item(recommended, 14), "暑期出行：机场高铁上网指南"));

		RecyclerView news = list("科技");
		assertEquals(3, news.getAdapter().getItemCount());
		assertNotNull(Phone.shown(item(news, 0), "新一代无线标准速度翻倍"));
		assertNotNull(Phone.shown(item(news, 2), "家用路由器摆放有讲究"));

		WebView event = (WebView) page("活动");
		assertEquals("http://203.0.113.10/find/page/tab-event", Shadows.shadowOf(event).getLastLoadedUrl());
	}

	@Test
	public void tapOnEachKindOfItemOpensWhatItNames() {
		RecyclerView recommended = list("推荐");
		String page = "http://203.0.113.10/find/page/";
		ViewPager banners = (ViewPager) item(recommended, 0).findViewById(R.id.recommand_viewpage);
		banners.setCurrentItem(0, false);
		View banner = null;
		for (int i = 0; i < banners.getChildCount(); i++) {
			banner = banners.getChildAt(i).getLeft() == banners.getScrollX() ? banners.getChildAt(i) : banner;
		}
		assertEquals(page + "banner-1", opened(banner));
		assertEquals(page + "icon-0", opened(item(recommended, 2).findViewById(R.id.recommand_img_type1pic)));
		assertEquals("http://wifi.189.cn/guoman/loadProductHot.do?channel=A002",
				opened(item(recommended, 8).findViewById(R.id.recommand_txt_type2tab2_pic)));
		TextView headline = (TextView) ((AutoTextView) item(recommended, 10).findViewById(R.id.recommand_txt_type3title)).getCurrentView();
		assertEquals(page + (headline.getText().toString().startsWith("今晚") ? "notice-1" : "notice-2"),
				opened(item(recommended, 10).findViewById(R.id.recommand_txt_type3title)));
		assertEquals(page + "news-1001", opened(item(recommended, 13)));
		assertEquals(page + "news-1003", opened(item(recommended, 15)));
		assertEquals(page + "news-more", opened(item(recommended, 16).findViewById(R.id.recommand_txt_type6morenews)));
		assertEquals(page + "app-1", opened(item(recommended, 20).findViewById(R.id.recommand_img_type1pic)));

		item(recommended, 6).findViewById(R.id.recommand_img_type1pic).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_tab1)).isChecked());
		((RadioButton) main.findViewById(R.id.main_rb_tab2)).performClick();
		item(recommended, 18).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_tab3)).isChecked());

		((RadioButton) main.findViewById(R.id.main_rb_tab2)).performClick();
		assertEquals(page + "news-2002", opened(item(list("科技"), 1)));

		for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof FindFragment) {
				tab.getView().findViewById(R.id.title_layout).performClick();
			}
		}
		phone.runUntil(MyLoginActivity.class, 5000);
	}

	@Test
	public void changeNewsShowsTheServersNextNews() {
		RecyclerView recommended = list("推荐");
		item(recommended, 16).findViewById(R.id.recommand_txt_type6changenews).performClick();
		phone.run(1000);
		assertNotNull(Phone.shown(item(recommended, 13), "夜市摊主用上了扫码支付"));
		assertNotNull(Phone.shown(item(recommended, 15), "周末天气晴好适宜出游"));
	}

	/** The news label has no address: the view intent it makes finds no screen, and the tab stays. */
	@Test
	public void itemWithEmptyUrlOpensNothing() {
		RecyclerView recommended = list("推荐");
		Shadows.shadowOf(phone.app).checkActivities(true);
		item(recommended, 12).performClick();
		phone.run(200);
		assertEquals(main, phone.top());
		assertTrue(((RadioButton) main.findViewById(R.id.main_rb_tab2)).isChecked());
	}

	/** The long-rent package needs a user: without a session it opens the login screen. */
	@Test
	public void longRentAsksForLoginWithoutSession() {
		PrefsCache.getInstance().setSessionId("");
		item(list("推荐"), 8).findViewById(R.id.recommand_txt_type2tab3_pic).performClick();
		phone.runUntil(LoginFace.class, 5000);
	}
}
