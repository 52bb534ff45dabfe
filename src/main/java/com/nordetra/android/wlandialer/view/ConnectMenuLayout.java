/*
 * Shows the home screen's row of menu tabs and sends each tap to a screen or offer wall. Each
 * constructor first builds four built-in default tabs, then starts HomeLoadTask. That task reports
 * back through the shared handler, and message 10 parses the server JSON into homeTabs, caches it
 * and calls initMenu again so the row is rebuilt from server data. Each tab view carries its
 * HomeTab as its tag, and onClick chooses what to open from that tab's key. refresh() starts
 * another load only while no successful load has arrived yet.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dm.android.DMOfferWall;

import com.nordetra.android.wlandialer.AppDetailActivity;
import com.nordetra.android.wlandialer.BuyTimeCardActivity;
import com.nordetra.android.wlandialer.HotActivity;
import com.nordetra.android.wlandialer.NotifyActivity;
import com.nordetra.android.wlandialer.OwnerWallActivity;
import com.nordetra.android.wlandialer.PushMessageActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WelfareCommuneActivity;
import com.nordetra.android.wlandialer.asynctask.GainPointsTask;
import com.nordetra.android.wlandialer.asynctask.HomeLoadTask;
import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.bean.HomeTab;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.parser.AppJsonParser;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.util.image.ImageLoader;
import com.valneno.sdkoffer.QuMiConnect;
import com.tianyiwif.OfferWallLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import x.i.p.Uwaa.os.xibowa;

public class ConnectMenuLayout extends LinearLayout implements View.OnClickListener{
	private static final String TAG = ConnectMenuLayout.class.getSimpleName();
	/**
	 * Parallel arrays that initMenu reads by the same index 0 to 3 to build the default tabs, so
	 * all five must keep the same length and order.
	 */
	private String[] titles = new String[]{"免费赚豆","时长购买","精彩视频","热点查询"};
	private String[] subtitles = new String[]{"换时长","快速购","免费看","随时查"};
	private int[] icons = new int[]{R.drawable.menu_been,R.drawable.menu_buy,R.drawable.menu_video,R.drawable.menu_hotmap};
	/**
	 * Colour resource ids, later turned into decimal strings for HomeTab.color; createTextView
	 * turns them back into ids with Integer.valueOf.
	 */
	private int[] colors = new int[]{R.color.menu_bean,R.color.menu_buy,R.color.menu_video,R.color.menu_free};
	private String[] keys = new String[]{"homeApp","homeBuy","homeMovie","homeHot"};
	private Context context;
	private List<HomeTab> homeTabs;
	private boolean dataLoaded = false;
	/**
	 * Time read from the "gain" preference when the gain tab is tapped, and also set by handler
	 * message 11; a value later than now blocks another gain request.
	 */
	private long lastGainTime;
	/**
	 * Builds one weighted vertical cell: icon on top, then title and subtitle text. The id -1 is
	 * the case onClick acts on, and the tag carries the HomeTab that onClick reads back.
	 */
	private LinearLayout createMenuItem(HomeTab home){
		//create outer layout
		LinearLayout outerLayout = new LinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.weight =1;
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.leftMargin = NetworkUtil.dp(1);
		param.rightMargin = NetworkUtil.dp(0);
		param.topMargin = NetworkUtil.dp(0);
		param.bottomMargin = NetworkUtil.dp(0);
		outerLayout.setLayoutParams(param);
		outerLayout.setId(-1);
		outerLayout.setOnClickListener(this);
		outerLayout.setTag(home);
		//get scale
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Text size scales with screen width against a 320 px base. For example, at 720 px the
		// scale is 2.25, giving sizes 13 and 11. At 480 px the larger factors give 12 and 10.
		// Above 720 px, at 1080, the smaller factors give 13 and 10.
		float scale = width/320f;
		int firtSize = (int) (6 * scale);
		int secondSize = (int) (5 * scale);
		if(width > 720){
			firtSize = (int) (4 * scale);
			secondSize = (int) (3 * scale);
		}else if(width == 480){
			firtSize = (int) (8 * scale);
			secondSize = (int) (7 * scale);
		}
		//create icon
		ImageView icon = new ImageView(context);
		// A placeholder image shows until the real icon is set or has finished loading from a URL.
		icon.setImageResource(R.drawable.tabloading);
		LayoutParams param2 = new LayoutParams(NetworkUtil.dp(48), NetworkUtil.dp(48));
		param2.bottomMargin = NetworkUtil.dp(0);
		param2.topMargin = NetworkUtil.dp(8);
		param2.gravity = Gravity.CENTER_HORIZONTAL;
		icon.setLayoutParams(param2);
		if(home.iconUrl != null ){
			boolean isUrl = false;
			String url = home.iconUrl;
			if (url != null) {
				// Only http or https values are fetched through ImageLoader. Any other iconUrl,
				// like a null one, falls back to the iconRes drawable.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					isUrl = true;
				}
			}
			if(isUrl){
				ImageLoader.getInstance().display(icon, home.iconUrl, 0);
			}else{
				icon.setImageDrawable(context.getResources().getDrawable(home.iconRes));
			}
		}else{
			icon.setImageDrawable(context.getResources().getDrawable(home.iconRes));
		}
		//add views
		outerLayout.addView(icon);
		outerLayout.addView(createTextView(home.title,home.color,firtSize));
		outerLayout.addView(createTextView(home.subtitle,home.color,secondSize));
		return outerLayout;
	}
	public ConnectMenuLayout(Context context) {
		super(context);
		this.context = context;
		initMenu();
		// The default tabs are already on screen; this load later replaces them through handler
		// message 10.
		new HomeLoadTask(this.context,handler).execute(new Void[0]);
	}

	public ConnectMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initMenu();
		new HomeLoadTask(this.context, handler).execute(new Void[0]);
	}

	public ConnectMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMenu();
		new HomeLoadTask(this.context,handler).execute(new Void[0]);
	}
	
	private void initMenu(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the menu layout only on the first call. When initMenu runs again after data
		// loads, the existing ll_connect_menu is reused, so no second copy is added.
		View converView = findViewById(R.id.ll_connect_menu) != null ? this : inflater.inflate(R.layout.connect_page_menu, this);
		LinearLayout menuLayout  = (LinearLayout) converView.findViewById(R.id.ll_connect_menu);
		// Clears the previous tabs so a rebuild replaces them rather than adding to them.
		menuLayout.removeAllViews();
		//如果请求为空，则创建默认四个tab
		if(homeTabs == null || homeTabs.size() <= 0){
			List<HomeTab> tabs = new ArrayList<HomeTab>();
			for(int i = 0;i<4;i++){
				HomeTab item = new HomeTab();
				item.title = titles[i];
				item.subtitle = subtitles[i];
				item.color = colors[i]+"";
				item.iconRes = icons[i];
				item.key = keys[i];
				item.appInfo = new AppInfo();
				// With mode 2 and category 3, tapping a default homeApp tab skips the install
				// check and reaches category case 3, which calls OfferWallLauncher.launch.
				item.appInfo.mode = 2;
				item.appInfo.category = 3;
				tabs.add(item);
			}
			for(int i = 0;i<4;i++){
				LinearLayout menuItem = createMenuItem(tabs.get(i));
				menuLayout.addView(menuItem);
			}
		}else{
			// Server tabs are shown in list order, and their count is not limited to four.
			Logger.debug("dev", "mHomeTab.size(): "+homeTabs.size());
			for(int i=0;i<homeTabs.size();i++){
				LinearLayout menuItem = createMenuItem(homeTabs.get(i));
				menuLayout.addView(menuItem);
				
				Logger.debug("dev", "i: "+i);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case -1:
				HomeTab homeTab = (HomeTab) v.getTag();
				try{
					int type = NetworkUtil.getNetworkType(context, 0);
					if (homeTab != null) {
						// The keys are compared on homeTab.key directly, so a tab whose key is
						// null throws here. The catch below then swallows it, and the tap does
						// nothing.
						if (homeTab.key.equals("homeApp")) {
							// 0 和 3 表示无可用网络
							if (type == 0
									|| type == 3) {
								showNoNetDialog();
							} else if (homeTab.appInfo.mode == 1) {
								boolean isOpen = NetworkUtil.isInstalled(context,
										homeTab.appInfo);
								if (isOpen) {
									Intent intent = context
											.getPackageManager()
											.getLaunchIntentForPackage(
													homeTab.appInfo.packageName);
									context.startActivity(intent);
								} else {
									Intent intent = new Intent(context,
											AppDetailActivity.class);
									intent.putExtra("app", homeTab.appInfo);
									context.startActivity(intent);
								}
							} else {
								// Any other mode picks an offer wall by category 1 to 5. A
								// category outside that range does nothing.
								switch (homeTab.appInfo.category) {
								case 1:
									xibowa.getInstance(context).olgfwa();
									break;
								case 2:
									Intent intent = new Intent(context,
											OwnerWallActivity.class);
									context.startActivity(intent);
									break;
								case 3:
									OfferWallLauncher.launch(context);
									break;
								case 4:
									DMOfferWall wall = DMOfferWall.getInstance(context);
									wall.showOfferWall(context);
									break;
								case 5:
									QuMiConnect.getQumiConnectInstance().showOffers(null);
									break;
								}
							}
						} else if (homeTab.key.equals("homeWeb")) {
							// 打开网页
							Intent intent = new Intent(context, PushMessageActivity.class);
							PushMessage msg = new PushMessage();
							msg.url = homeTab.url;
							msg.title = homeTab.title;
							intent.putExtra("message", msg);
							context.startActivity(intent);
						} else if (homeTab.key.equals("homeBuy")) {
							// 购买时长
							Intent intent = new Intent(context,
									BuyTimeCardActivity.class);
							context.startActivity(intent);
						} else if (homeTab.key.equals("homeSong")) {
							
						
							lastGainTime = PrefsUtil.getLong(context,"gain");
							// A positive difference means the stored time is still in the future.
							// For example, a stored 5000 against a current time of 3000 gives
							// 2000, so the dialog is shown instead of a new request. A stored 0
							// always allows the request.
							long timer = lastGainTime - System.currentTimeMillis();
							if(lastGainTime != 0 && timer > 0){
								new MyAlertDialog.Builder(context).init()
										.setTitle(R.string.tip).setMessage(context.getString(R.string.nextgift)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).create().show();
							}else
								new GainPointsTask(context, handler).execute(new Void[0]);
						} else if (homeTab.key.equals("homeMovie")) {
							if (type == 0
									|| type == 3) {
								showNoNetDialog();
							} else {
								Intent intent = new Intent(context,
										PushMessageActivity.class);
								PushMessage msg = new PushMessage();
								msg.url = homeTab.url;
								msg.title = homeTab.title;
								// Same page as homeWeb but marked with type "movies", and it needs
								// a network first.
								msg.type = "movies";
								intent.putExtra("message", msg);
								context.startActivity(intent);
							}
						} else if (homeTab.key.equals("homeNotice")) {
							// 推送消息列表
							Intent intent = new Intent(context,
									NotifyActivity.class);
							context.startActivity(intent);
						}else if(homeTab.key.equals("homeHot")){
							Intent intent = new Intent(context,HotActivity.class);
							context.startActivity(intent);
							///热点地图界面
						}else if(homeTab.key.equals("exchange")){
							Intent i = new Intent(context,WelfareCommuneActivity.class);
							context.startActivity(i);
						}
					}
				}catch(Exception e){
					
				}
				break;
			// Every tab built here has id -1, so this branch runs only for other views that use
			// this listener.
			default:
				Toast.makeText(context, "click "+v.getTag(), 1000).show();
				break;
		}
	}
	
	/**
	 * Colour may be a "#" string handled by Color.parseColor, or a decimal resource-id string like
	 * those the default tabs store. A null or empty colour falls back to yellow_theme.
	 */
	private TextView createTextView(String text,String color,int textSize){
		TextView mTextView = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.leftMargin = NetworkUtil.dp(0);
		layoutParams.rightMargin = NetworkUtil.dp(0);
		layoutParams.topMargin = NetworkUtil.dp(5);
		layoutParams.bottomMargin = NetworkUtil.dp(0);
		mTextView.setText(text);
		mTextView.setLayoutParams(layoutParams);
		mTextView.setTextAppearance(context, R.style.connect_big);
		mTextView.setTextSize(textSize);
		if(color != null && !"".equals(color)){
			if(color.startsWith("#")){
				mTextView.setTextColor(Color.parseColor(color));
			}
			else mTextView.setTextColor(context.getResources().getColor(Integer.valueOf(color)));
		}else{
			mTextView.setTextColor(context.getResources().getColor(R.color.yellow_theme));
		}
		return mTextView;
	}
	
	private void showNoNetDialog(){
		new MyAlertDialog.Builder(context).init()
				.setTitle(R.string.tip).setMessage(context.getString(R.string.noNetnotify)).setPositiveButton(android.R.string.ok, null).create().show();
	}
	
	/**
	 * Runs on the thread that created the view. Background tasks post here with message codes 9,
	 * 10 and 11.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:// 领取奖励
				lastGainTime = (Long) msg.obj;
				break;
			case 10:// 首页数据加载完成
				JSONObject json;
				json = (JSONObject) msg.obj;
				try {
					if (json != null) {
						int result = json.getInt("result");
						// Only a result of 0 updates anything. Any other result, a null payload or
						// a JSON error leaves the current tabs and dataLoaded unchanged.
						if (result == 0) {
							// save user info
							int userPoints = json.optInt("sumpoints");
							// Points are saved only when positive, so a missing or zero sumpoints
							// keeps the stored value.
							if (userPoints > 0) {
								UserInfo userInfo = UserSession.getUserInfo();
								userInfo.points = userPoints;
								UserSession.saveUserInfo(context, userInfo);
							}

							// cache home info
							File file = new File(context.getCacheDir(), "CONNECTCACHE");
							NetworkUtil.writeCache(file, json.toString());
							homeTabs = AppJsonParser.parseList(json, "homes");
							// Set before initMenu so that refresh() stops reloading once data has
							// arrived.
							dataLoaded = true;
							initMenu();
						}
					}
				} catch (Exception e) {
				}
				break;
			case 9: {// 刷新
				refreshListener.onRefresh();
				break;
			}
			default:
				break;
			}
		};
	};
	// 刷新监听接口

	public interface RefreshListener {
		public void onRefresh();
	}

	private RefreshListener refreshListener;
	
	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}
	
	/**
	 * Has no effect after one successful load. Until then, each call starts another HomeLoadTask.
	 */
	public void refresh() {
		if (!dataLoaded) {
			try {
				new HomeLoadTask(context, handler).execute(new Void[0]);
			} catch (Exception e) {

			}
		}
	}
}
