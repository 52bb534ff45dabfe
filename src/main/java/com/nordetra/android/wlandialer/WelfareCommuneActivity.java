/*
 * Shows the user's time-bean and stamp counts and a list of exchange items, loaded through
 * WelfareListTask in pages of ten. Each load result comes back to the shared handler as message
 * 67, which recomputes the page count, rebuilds the adapter from the returned records and scrolls
 * to the newest page. Messages 18, 19 and 20 switch between the loading, hidden and retry states.
 * Pulling up at the bottom advances currentPage and requests again, while onResume reloads the
 * current range and, on its first pass, adds a "no more items" footer. The back button and the
 * back key both open MainActivity and finish.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.adapter.ExchangeAdapter;
import com.nordetra.android.wlandialer.asynctask.WelfareListTask;
import com.nordetra.android.wlandialer.bean.ExchangeItem;
import com.nordetra.android.wlandialer.bean.ExchangeList;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.android.wlandialer.view.PullToRefreshView;

import java.util.List;

import org.json.JSONObject;

public class WelfareCommuneActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView backButton;
	private TextView timeBeanNumView;
	private TextView stampsNumView;//兑换卷数量
	private ListView listView;
	private ExchangeAdapter adapter;
	private MyLoadingLayout loadingLayout;
	private TextView noDataView;
	private PullToRefreshView refreshView;
	private static final String TAG = WelfareCommuneActivity.class
			.getSimpleName();

	private boolean dataLoaded = false;
	/**
	 * Set before each list request and cleared when message 67 is handled.
	 */
	boolean loadingMore = false;
	private LinearLayout footerView;
	private UserInfo userInfo;
	/**
	 * Total record count from the last successful result; onResume uses it to cap the request
	 * size.
	 */
	private int totalCount;//总记录数
	/**
	 * Total divided by ten and rounded up; it stays 0 until the first successful load.
	 */
	private int totalPages = 0; //总页数;
	/**
	 * One-based; each request passes "0" and currentPage * 10, e.g. 30 on page 3, and the adapter
	 * is rebuilt from the whole returned list.
	 */
	int currentPage = 1;//当前页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welfare_commune);

		// 返回按钮
		backButton = (ImageView) findViewById(R.id.btnback);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				Intent intent = new Intent(WelfareCommuneActivity.this,
						MainActivity.class);
				WelfareCommuneActivity.this.startActivity(intent);
				WelfareCommuneActivity.this.finish();
			}
		});

		noDataView = (TextView) findViewById(R.id.no_data);

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_body);
		refreshView.setHeaderListener(this);
		refreshView.setFooterListener(this);

		timeBeanNumView = (TextView) findViewById(R.id.my_time_bean_num);
		stampsNumView = (TextView) findViewById(R.id.my_stamps_num);
		listView = (ListView) findViewById(R.id.lv_exchange_list);

		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);

		listView.setSelector(R.color.transparent);// 设置列表控件选中背景色透明

		loadingLayout.setVisibility(View.GONE);

		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingMore = true;
				new WelfareListTask(WelfareCommuneActivity.this, handler).execute("0", "" + currentPage *10 );
			}
		});

		// Tapping the loading view, which shows a retry button after a failure, requests the
		// current page range again.
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new WelfareListTask(WelfareCommuneActivity.this, handler).execute("0", "" + currentPage *10 );
			}
		});
	}
	@Override
	public void onFooterRefresh() {
		// The page number is advanced before the check, so with totalPages 3 a pull on page 3
		// moves to 4 and sends message 67 with a null result, which shows the no-more footer.
		currentPage ++;
		if(currentPage>totalPages){
			handler.sendMessage(handler.obtainMessage(67, null));
			
		}else{
			  loadingMore = true;
		 new WelfareListTask(WelfareCommuneActivity.this, handler).execute("0", "" + currentPage *10 );	
		}
		
		
	}

	@Override
	public void onHeaderRefresh() {
		// Pulling down does not reload anything; it only resets both pull views.
		stopRefreshing();

	}

	private void stopRefreshing() {
		refreshView.resetFooter();
		refreshView.resetHeader();
	}

	@Override
	protected void onResume() {
		// User info is refreshed on a background thread, while the bean count below is taken from
		// whatever UserSession holds at this moment.
		new Thread() {
			public void run() {
				UserSession.refresh(WelfareCommuneActivity.this,"WelfareCommuneActivity_onResume");
			}
		}.start();
		userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			timeBeanNumView.setText(userInfo.timeBeans + "");// 显示用户时间豆数量

		}

		loadingMore = true;
		// After pulling past the last page, currentPage * 10 can exceed totalCount; for example,
		// page 4 with 25 records gives 40, so the request asks for exactly 25.
		if(currentPage*10 > totalCount && currentPage>1){//某种情况下 总记录数小于currentPage* 10
			 new WelfareListTask(WelfareCommuneActivity.this, handler).execute("0", "" + totalCount);
		}else{
			 new WelfareListTask(WelfareCommuneActivity.this, handler).execute("0", "" + currentPage *10 );	
		
		// The footer is created once; on the first resume currentPage is 1, so this branch runs
		// and the footer is added before any adapter is set, as older ListView versions require.
		if (footerView == null) {
		footerView = new LinearLayout(this);
		footerView.setOrientation(android.widget.LinearLayout.VERTICAL);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		footerView.setGravity(Gravity.CENTER);
		footerView.setLayoutParams(params);

		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParam.setMargins(0, 5, 0, 5);

		TextView textView = new TextView(this);
		textView.setText("没有更多加载项");
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(NetworkUtil.scaleSize(7.0F));
		textView.setTextColor(getResources().getColor(R.color.gray_text));
		textView.setBackgroundColor(getResources().getColor(R.color.transparent));
		footerView.addView(textView, textParam);

		// Hidden until a null load result reveals it.
		footerView.setVisibility(View.GONE);

		listView.addFooterView(footerView, null, false);
		}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}


		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results arriving after finish() are dropped, so no views are updated on a closing
			// activity.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 18:
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.VISIBLE);

					loadingLayout.showRetry(false);
					loadingLayout.showProgress(true);
				}
				noDataView.setVisibility(View.GONE);
				break;
			case 20:
				// A failure shows the retry view only when nothing is listed yet; with items
				// already shown it just hides the loading view via message 19.
				if (adapter == null || listView.getCount() <= 0) {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingLayout.showRetry(true);
					loadingLayout.showProgress(false);
					noDataView.setVisibility(View.GONE);
				} else {
					handler.sendEmptyMessage(19);
				}
				break;
			case 19:
				loadingLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				break;

			case 67://兑换列表加载结果
				 try {
				  JSONObject jsonObjcect = (JSONObject) msg.obj;
				  loadingMore = false;

				 noDataView.setVisibility(View.GONE);
				 if (jsonObjcect != null) {
				  int result = jsonObjcect.optInt("result");
				  if (result == 200) {
				   ExchangeList list = ExchangeList.parse(jsonObjcect);
				   if (list != null) {
		
				    // Rounds the page count up: 25 records give 25/10 + 1 = 3 pages, and 30
				    // records give exactly 3.
				    if(list.total%10 == 0){
				     totalPages = list.total/10 ;
				    }else{
				     totalPages = list.total/10 + 1;
				    }
				    totalCount = list.total;
				    stampsNumView.setText(list.stamps+"");//设置我的兑换卷
				    List<ExchangeItem> records = list.items;
				    if (records != null && records.size() > 0) {
				     handler.sendEmptyMessage(19);
				     // A fresh adapter replaces the old one and holds the full returned list.
				     adapter = new ExchangeAdapter(WelfareCommuneActivity.this,records);

				     listView.setAdapter(adapter);
				     dataLoaded = true;
				    } else {
				     handler.sendEmptyMessage(19);
				     noDataView.setVisibility(View.VISIBLE);
				    }
				   }
				   stopRefreshing();
				  } else {
				   // A non-200 result shows its description field in a toast and switches to the
				   // retry state.
				   String errorMsg = jsonObjcect.optString("description");
				   Toast.makeText(WelfareCommuneActivity.this,
				     errorMsg, Toast.LENGTH_LONG).show();

				   handler.sendEmptyMessage(20);
				   stopRefreshing();
				  }
				  // Scrolls to the first item of the newest page, e.g. position 20 on page 3.
				  if(currentPage >1 && currentPage <= totalPages ){
					  listView.setSelection((currentPage - 1)*10); 
				  }
				  break;
				 } else {
				  // A null result, which onFooterRefresh also sends past the last page, disables
				  // pulling in both directions and shows the no-more footer.
				  handler.sendEmptyMessage(20);
				  refreshView.disableHeader();
				  refreshView.disableFooter();
				  footerView.setVisibility(View.VISIBLE);
				  stopRefreshing();
				 }
				 } catch (Exception e) {
				  e.printStackTrace();

				 }
				 break;
			default:
				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int k, KeyEvent e) {
		// Only the first key-down of a held back key opens MainActivity; repeats fall through to
		// the default handling.
		if (k == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(k, e);
	}

}
