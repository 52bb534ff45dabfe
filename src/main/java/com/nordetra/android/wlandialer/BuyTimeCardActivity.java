/*
 * Lists time cards for purchase. onCreate starts CardListLoader with handler, and the loader
 * reports through message codes: 18 loading, 20 failed, 19 done, 21 result. A result is sorted by
 * sort value and shown in the list, and an empty one turns into the failed state. Tapping the
 * loading layout starts a new load, and resume and pause report the page to MobclickAgent.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordetra.android.wlandialer.adapter.TimeCardAdapter;
import com.nordetra.android.wlandialer.asynctask.CardListLoader;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.sdk.shop.model.TimeCard;
import com.nordetra.sdk.shop.model.TimeCardList;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @func 购买时间卡的主界面
 */
public class BuyTimeCardActivity extends Activity {
	private static final String TAG = BuyTimeCardActivity.class.getSimpleName();

	private TimeCardAdapter cardAdapter;
	private MyLoadingLayout loadingLayout;
	private ListView cardList;
	private ImageView backButton;

	/**
	 * Messages that arrive after the activity has started finishing are dropped, so a late loader
	 * result does not touch views that are going away.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!BuyTimeCardActivity.this.isFinishing()) {
				switch (msg.what) {
					case 18:
						// If cards are already on screen, a loading or failure signal only hides
						// the layout, so the existing list stays visible.
						if (cardAdapter != null && cardList.getCount() > 0) {
							handler.sendEmptyMessage(19);
						} else {
							loadingLayout.setVisibility(View.VISIBLE);
							loadingLayout.setLoadFailed(false);
							loadingLayout.setLoading(true);
						}
						break;
					case 20:
						if (cardAdapter != null && cardList.getCount() > 0) {
							handler.sendEmptyMessage(19);
						} else {
							loadingLayout.setVisibility(View.VISIBLE);
							loadingLayout.setLoadFailed(true);
							loadingLayout.setLoading(false);
						}
						break;
					case 19:
						loadingLayout.setVisibility(View.GONE);
						break;
					case 21:
						// The card list is sorted in place before the adapter is built. A null or
						// empty list sends code 20, which shows the failure view when nothing is
						// listed yet.
						TimeCardList cards = (TimeCardList) msg.obj;
						TimeCardComparator comparator = new TimeCardComparator();
						if (cards.getCards() != null) {
							Collections.sort(cards.getCards(), comparator);;// 对返回的List进行排序
						}
						List<TimeCard> cardList = cards.getCards();
						if (cardList != null && cardList.size() > 0) {
							handler.sendEmptyMessage(19);
							cardAdapter = new TimeCardAdapter(BuyTimeCardActivity.this, cardList);
							BuyTimeCardActivity.this.cardList.setAdapter(cardAdapter);
						} else {
							handler.sendEmptyMessage(20);
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Orders cards ascending by getSortValue. Equal values compare as 0.
	 */
	public final class TimeCardComparator implements Comparator {
		
		@Override
		public int compare(Object object1, Object object2) {
			TimeCard card1 = (TimeCard)object1;
			TimeCard card2 = (TimeCard)object2;
			
			// Example: sort values 3 and 1 give 1, so the card with 1 comes first. Values 2 and 2
			// give 0, and Collections.sort then keeps their original order.
			return (card1.getSortValue()> card2.getSortValue())?1:((card1.getSortValue()< card2.getSortValue())?-1:0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_time_card);
		backButton = (ImageView) findViewById(R.id.btnback);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuyTimeCardActivity.this, "BUG_PAGE_BACK");
				BuyTimeCardActivity.this.finish();
			}
		});
		cardList = (ListView) findViewById(R.id.lv_gain_timecard_list);
		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
		cardList.setSelector(R.color.transparent);
		// A tap on the loading or failure layout starts a new loader with the same handler.
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CardListLoader loader = new CardListLoader(BuyTimeCardActivity.this, handler);
				loader.execute();
			}
		});

		CardListLoader loader = new CardListLoader(BuyTimeCardActivity.this, handler);
		loader.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name reported here must match the one passed to onPageEnd in onPause so that
		// the time on this page is recorded as a single visit.
		MobclickAgent.onPageStart("BuyTimeCardScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BuyTimeCardScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
