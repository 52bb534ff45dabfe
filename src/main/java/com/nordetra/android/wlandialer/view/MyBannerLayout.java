/*
 * Rotating advertisement banner. The constructor reads a menu key, sizes the banner to the screen
 * width using the fallback image's aspect ratio, registers with AdManager and requests ads. When
 * AdManager reports ads for this key, onAdResult builds one ImageView per ad, installs a new pager
 * adapter, hides the fallback image, sets the dot count and starts handler message 0, which
 * advances one page every intervalMillis. Touching the pager stops the rotation. A tap performs
 * the current ad's action and reports its click trackers, while a swipe or a cancel restarts the
 * timer. The ads list is read by the adapter and the click listener and replaced by onAdResult.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.PushMessageActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.Styles;
import com.nordetra.android.wlandialer.WelfareCommuneActivity;
import com.nordetra.android.wlandialer.bean.AdItem;
import com.nordetra.android.wlandialer.bean.AdItem2;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.customer.AdManager;
import com.nordetra.android.wlandialer.download.DownloadHelp;
import com.nordetra.android.wlandialer.util.BitmapUtil;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener,
		AdManager.AdListener {
	private static final String TAG = MyBannerLayout.class.getSimpleName();
	private Context context;
	private ViewPager viewPager;
	private PagePointView pagePoints;
	private ImageView defaultImage;
	/**
	 * Raw coordinates of the latest touch and of its ACTION_DOWN. On ACTION_UP they are compared
	 * to tell a tap from a swipe.
	 */
	private float rawX, rawY;
	private float downX, downY;
	private List<View> views = new ArrayList<View>();
	private MyPagerAdapter pagerAdapter;
	private boolean autoPlay = false;
	/**
	 * Delay in milliseconds between automatic page changes.
	 */
	private int intervalMillis = 4000;
	private int currentPosition = 0;
	private OnItemClickListener clickListener;
	private DownloadHelp downloadHelper;
	/**
	 * Stays null until a non-empty ad result arrives. loadOnFront uses null to decide whether to
	 * request again.
	 */
	private List<AdItem> ads;
	/**
	 * Message 0 moves one page forward and schedules itself again while autoPlay is true. Setting
	 * autoPlay to false ends the loop at the next tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 循环播放
					if (autoPlay && viewPager.getChildCount() > 0) {
						// The next page wraps by the pager's child count. For example, with 3
						// children and current item 2, (2 + 1) % 3 = 0, so it returns to the first
						// page.
						currentPosition = viewPager.getCurrentItem();
						currentPosition = (currentPosition + 1) % (viewPager.getChildCount());
						viewPager.setCurrentItem(currentPosition, true);
						if (autoPlay) {
							// 延时消息，进行自动播放
							handler.sendEmptyMessageDelayed(0, intervalMillis);
						}
					}
					break;

				default:
					break;
			}
		}
	};
	private String menuKey;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pagenum) {
		// Keeps the indicator dots on the page the user or the timer selected.
		pagePoints.setCurrentPage(pagenum);
	}

	// try to load ad from onFront where the ad data is null.
	public final void loadOnFront() {
		// Only requests when no ads have been received yet, so calls after a successful load do
		// nothing.
		if (ads == null) {
			AdManager.getInstance().loadAds(menuKey, "onFront");
		}
	}

	public MyBannerLayout(Context context) {
		this(context, null);
	}

	public MyBannerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyBannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styles.Attrs.MyBannerLayout);
		// The menu key is the first attribute of the styleable set. Key "0" chooses the ad2
		// fallback image, and any other key chooses ad1.
		menuKey = typedArray.getString(0);

		this.context = context;
		LayoutInflater inflate = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View banner = inflate.inflate(R.layout.top_banner, this);

		// load the ad image resource depending on the different menu.
		Bitmap adBitmap;
		RelativeLayout parent = (RelativeLayout) banner.findViewById(R.id.rl_banner);
		if ("0".equals(menuKey)) {
			adBitmap = BitmapUtil.decodeResource(getContext(), R.drawable.ad2);
		} else {
			adBitmap = BitmapUtil.decodeResource(getContext(), R.drawable.ad1);
		}
		BitmapDrawable adDrawable = new BitmapDrawable(adBitmap);

		// obtain the sreen width for obtaining appropriate ad image height.
		DisplayMetrics metric = new DisplayMetrics();
		// The cast requires the context to be an Activity. Any other context throws
		// ClassCastException.
		WindowManager wm = (WindowManager) ((Activity) this.context).getWindowManager();
		wm.getDefaultDisplay().getMetrics(metric);

		// Keeps the fallback image's aspect ratio at full screen width. For example, a width of
		// 1080 and a 640x200 bitmap give 1080 * 200 / 640 = 337, with integer division dropping
		// the .5.
		int adImageHeight = (metric.widthPixels) * adBitmap.getHeight() / (adBitmap.getWidth());
		LayoutParams lp = (LayoutParams) parent.getLayoutParams();
		lp.height = adImageHeight;
		parent.setLayoutParams(lp);

		viewPager = (ViewPager) banner.findViewById(R.id.vp_top_banner_viewpager);
		pagePoints = (PagePointView) banner.findViewById(R.id.ppv_top_banner_pagepoints);
		defaultImage = (ImageView) banner.findViewById(R.id.default_img);
		defaultImage.setBackgroundDrawable(adDrawable);

		// Up to 15 pages on each side of the current one stay attached to the pager.
		viewPager.setOffscreenPageLimit(15);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);

		downloadHelper = DownloadHelp.getInstance(this.context);

		clickListener = new OnItemClickListener() {
			@Override
			public final void onItemClick(int position) {
				AdItem adItem;
				// Any exception is logged, so a malformed ad simply ignores the click.
				try {
					if (ads != null && ads.size() > 0) {
						// position is the pager index and is used directly as an index into ads.
						adItem = ads.get(position);
						if (adItem == null || adItem.action == null) {
							return;
						}

						if (adItem.action.type.equals("app")) {
							downloadHelper.down(adItem.action.url, adItem.action.title, null);
							Toast.makeText(getContext(), "已经开始下载...", Toast.LENGTH_SHORT).show();
						} else if (adItem.action.type.equals("browser")) {
							Intent i = new Intent(MyBannerLayout.this.context, PushMessageActivity.class);
							PushMessage pushMessage = new PushMessage();
							pushMessage.url = adItem.action.url;
							pushMessage.title = adItem.action.title;
							i.putExtra("message", pushMessage);
							MyBannerLayout.this.context.startActivity(i);
						} else if (adItem.action.type.equals("movie")) {
							Intent i = new Intent(MyBannerLayout.this.context, PushMessageActivity.class);
							PushMessage pushMessage = new PushMessage();
							pushMessage.url = adItem.action.url;
							pushMessage.title = adItem.action.title;
							pushMessage.type = "movies";
							i.putExtra("message", pushMessage);
							MyBannerLayout.this.context.startActivity(i);
						} else if (adItem.action.type.equals("buy")) {
							// 订购
							MainActivity.showTab(MyBannerLayout.this.context, 2);
						} else if (adItem.action.type.equals("exchange")) {
							// 兑换码
							Intent intent = new Intent(MyBannerLayout.this.context, WelfareCommuneActivity.class);
							MyBannerLayout.this.context.startActivity(intent);
						}

						// 上传广告点击的统计
						if (adItem.trackers != null) {
							// One click report is sent per tracker, and the AD_CLICK analytics
							// event is also sent once per tracker. An ad with two trackers
							// therefore logs two events.
							for (AdItem2 adItem2Entry : adItem.trackers) {
								NetworkUtil.reportAd(context, adItem2Entry, "clk");
								com.umeng.analytics.MobclickAgent.onEvent(context, "AD_CLICK");
							}
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "onItemClick failed", ex);
				}
			}
		};

		// The listener is added before loadAds, so a result delivered during that call still
		// reaches onAdResult.
		AdManager.getInstance().addListener(this);
		AdManager.getInstance().loadAds(menuKey, "getView()");

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean isConsume = false;
		// With no pages there is nothing to click or rotate, so the touch is left unconsumed.
		if (viewPager.getChildCount() == 0) {
			return isConsume;
		}

		int action = event.getAction();
		rawX = event.getRawX();
		// The same 25 offset is applied at down and at up, so it cancels out of the tap distance.
		rawY = event.getRawY() - 25;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 停止播放
				autoPlay = false;
				// 父类控件不拦截touch事件
				getParent().requestDisallowInterceptTouchEvent(true);
				downX = rawX;
				downY = rawY;
				// Only ACTION_DOWN is reported as consumed. MOVE, UP and CANCEL return false.
				isConsume = true;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				double distanceX = Math.abs(rawX - downX);
				double distanceY = Math.abs(rawY - downY);
				// A tap means both axes moved under 1.5 pixels. For example, down at (100,200) and
				// up at (101,200) counts as a tap. After a tap autoPlay stays false, so rotation
				// stays stopped until a swipe, a cancel or a new ad result.
				if (distanceX < 1.5 && distanceY < 1.5) {
					// 当前位置
					if (clickListener != null) {
						int position = viewPager.getCurrentItem();
						viewPager.getChildAt(position);
						clickListener.onItemClick(position);
					}
				} else {
					autoPlay = true;
					// Removing any pending tick first keeps only one scheduled message, so
					// repeated swipes do not speed up the rotation.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, intervalMillis);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// 开始播放
				autoPlay = true;
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, intervalMillis);
				break;
		}
		return isConsume;
	}

	/**
	 * Serves the banner's ImageViews as pager pages. A position picks both its view and its ad by
	 * position modulo the view count, so views and ads are read at the same index.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if ("0".equals(menuKey)) {
				getContext();
				ImageLoader.getInstance().displayImage(views.get(position % views.size()),
						ads.get(position % views.size()).imageUrl, R.drawable.ad2);
			} else {
				getContext();
				ImageLoader.getInstance().displayImage(views.get(position % views.size()),
						ads.get(position % views.size()).imageUrl, R.drawable.ad1);
			}

			((ViewPager) container).addView(views.get(position % views.size()));
			// The fallback drawable given to displayImage is ad2 for menu key "0" and ad1 for any
			// other key.
			return views.get(position % views.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching the view is enough, because the same ImageView is added again when the
			// page returns.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	@Override
	public final void onAdResult(JSONObject jo, String keyword) {

		try {
			Log.d("JsonApi", "paserADResult: " + jo + " menukey:" + keyword);

			// Results for other menu keys are ignored, with the key compared case-insensitively. A
			// null keyword throws and ends in the catch below.
			if (jo == null || !keyword.equalsIgnoreCase(menuKey)) {
				return;
			}

			AdManager.getInstance();
			List<AdItem> parsedAds = AdManager.parseAds(jo, menuKey);
			// An empty or failed parse keeps the current ads and pages.
			if (parsedAds == null || parsedAds.size() == 0) {
				return;
			}

			if (ads != null && ads.size() > 0) {
				ads.clear();
				ads = null;
			}
			ads = parsedAds;

			if (views != null && views.size() > 0) {
				// The views list is cleared and refilled in place. The new adapter receives this
				// same list object.
				views.clear();
			}

			if (pagerAdapter != null) {
				pagerAdapter = null;
			}

			for (int i = 0; i < ads.size(); i++) {
				AdItem adItem = ads.get(i);

				// Null entries get no page. Impressions are reported once per tracker each time a
				// result is processed.
				if (adItem != null) {
					final ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					views.add(imageView);

					if (adItem.trackers != null) {
						// 上传广告展示的统计
						for (AdItem2 adItem2 : adItem.trackers) {
							NetworkUtil.reportAd(context, adItem2, "imp");
						}
					}
				}
			}

			pagerAdapter = new MyPagerAdapter(views);
			// A fresh adapter is installed for every accepted result.
			viewPager.setAdapter(pagerAdapter);

			// 将默认图片设为不可视
			defaultImage.setVisibility(View.GONE);
			// The dot count is taken from ads.size().
			pagePoints.setPageCount(ads.size());

			// The timer is only started if it is not already running. A running rotation keeps its
			// schedule.
			if (!autoPlay) {
				autoPlay = true;
				handler.removeMessages(0);
				// 延时消息，进行自动播放
				handler.sendEmptyMessageDelayed(0, intervalMillis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
