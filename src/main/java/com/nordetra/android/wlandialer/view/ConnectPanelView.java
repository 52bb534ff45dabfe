/*
 * Shows a scrollable Wi-Fi connection panel: a RecyclerView whose rows are BaseMessage items
 * rendered as login-choice, login, hint, title, hotspot, no-Wi-Fi and state-panel views.
 * setWifiItemsInformation fills the list and creates the PanelAdapter on its first call. After
 * that, changes to items reach the screen only through refreshAdapter, which rebuilds displayItems
 * as a PlaceholderItem followed by items. The head of items is either a StatusMessage plus
 * ConfigurableMessage pair or a single SsidItem text header; the header methods swap between these
 * and stash the pair in fields so it can be put back. Listener setters and panel calls do nothing
 * until the adapter or the WifiStatePanelView exists, so they must come after the first
 * setWifiItemsInformation call and after the state panel row is created.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.RegisterActivity;
import com.nordetra.android.wlandialer.activity.WebViewActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.BaseMessage;
import com.nordetra.android.wlandialer.wifi.ConfigurableMessage;
import com.nordetra.android.wlandialer.wifi.ExitMessage;
import com.nordetra.android.wlandialer.wifi.Hotspot;
import com.nordetra.android.wlandialer.wifi.LoginMessage;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.android.wlandialer.wifi.PlaceholderItem;
import com.nordetra.android.wlandialer.wifi.SsidItem;
import com.nordetra.android.wlandialer.wifi.StatusMessage;
import com.nordetra.android.wlandialer.wifi.TypedMessageTwo;
import com.nordetra.stats.StatisticsAgent;

import java.util.ArrayList;

/**
 * Many public methods wrap their body in a try block and log failures through LogTool rather than
 * throwing, so a failed call leaves the lists as they were at the point of failure.
 */
public class ConnectPanelView extends LinearLayout
{
	
	private TextView titleView;
	private RecyclerView recyclerView;
	/**
	 * Not set here: the StatePanelHolder constructor assigns it when the adapter first builds a
	 * view of type 100, so it stays null until that row has been created.
	 */
	private WifiStatePanelView statePanelView;
	private Context context;
	
	/**
	 * Created once, by the first setWifiItemsInformation call, and never replaced; every setter
	 * that delegates to it is ignored while it is null.
	 */
	private PanelAdapter adapter = null; //数据适配器
	/**
	 * Remembers the one scroll listener installed, so setOnScrollerListener only takes effect the
	 * first time it succeeds.
	 */
	private RecyclerView.OnScrollListener scrollListener = null; //滑动监听
	
	/**
	 * Model rows. When present, the header sits at index 0, or at 0 and 1 for the pair, and the
	 * Wi-Fi rows follow it.
	 */
	private ArrayList<BaseMessage> items = new ArrayList<BaseMessage>(); //列表数据
	/**
	 * The very list handed to PanelAdapter, so edits here are what the adapter shows. It starts
	 * with a PlaceholderItem, so adapter positions are one greater than indexes in items.
	 */
	private ArrayList<BaseMessage> displayItems = new ArrayList<BaseMessage>();  //面板数据
	/**
	 * Holds the StatusMessage taken out by setHeaderText or stashHeaderItems, so
	 * restoreHeaderItems can reinsert the same object.
	 */
	private StatusMessage accountItem = null; //暂存的头部状态项
	/**
	 * Partner of accountItem: the ConfigurableMessage stashed alongside it.
	 */
	private ConfigurableMessage loginModeItem = null; //登录方式选择
	/**
	 * Indexed by the hotspot signal level; getWifiStatusText only reads entries 1 to 3.
	 */
	private int[] rssiLevelTextIds = {R.string.wifi_rssi_level_0,
			R.string.wifi_rssi_level_1,
			R.string.wifi_rssi_level_2,
			R.string.wifi_rssi_level_3}; //信号强度标识
	
	/**
	 * 构造方法
	 */
	public ConnectPanelView(final Context context)
	{
		super(context);
		// All three constructors go through initView, so the view is usable whether it is built in
		// code or inflated from XML.
		initView(context);
	}
	
	public ConnectPanelView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public ConnectPanelView(final Context context, final AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * 该方法移除列表头部状态信息
	 */
 	public void removeHeaderItems()
	{
		try
		{
			if (items.size() > 1)
			{
				BaseMessage itemOne = items.get(0);
				BaseMessage itemTwo = items.get(1);
				if ((itemOne instanceof StatusMessage) && (itemTwo instanceof ConfigurableMessage))
				{
					items.remove(itemOne);
					items.remove(itemTwo);
					refreshAdapter();
				}
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}

	}
	
	/**
	 * 初始化该view
	 */
	public void initView(final Context context)
	{
		try
		{
			this.context = context;
			// Inflating with this as the root attaches the layout's children to this LinearLayout,
			// so the returned view is this view itself.
			View layout = LayoutInflater.from(context).inflate(R.layout.connect_panel_view_layout, this);
			titleView = (TextView) layout.findViewById(R.id.title);
			recyclerView = (RecyclerView) layout.findViewById(R.id.id_recycler_view);
			// The RecyclerView lays out no rows until it has a layout manager.
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法把login选择方式的item放置到列表container中
	 */
	public synchronized void addHeaderItems(ConfigurableMessage selectionItem, StatusMessage statusMessage)
	{
		insertHeaderItems(statusMessage, selectionItem);
	}
	
	/**
	 * 该方法插入状态信息
	 */
	public void insertHeaderItems(StatusMessage statusMessage, ConfigurableMessage selectionItem)
	{
		try
		{
			// Requires both items to be non-null and the list to hold at least two entries, so the
			// pair is never added to an empty or one-item list. The check below stops the pair
			// from being added twice.
			if (statusMessage != null && selectionItem != null && items.size() > 1)
			{
				BaseMessage itemOne = items.get(0);
				BaseMessage itemTwo = items.get(1);
				if (itemOne instanceof StatusMessage && itemTwo instanceof ConfigurableMessage)
				{
					return;
				}
				else
				{
					items.add(0, statusMessage);
					items.add(1, selectionItem);
				}

			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法设置列表状态
	 * @param text
	 */
	public void setHeaderText(String text)
	{
		try
		{
			// Lists of zero or one entries are left untouched, and no header is written to them.
			if (items.size() > 1)
			{
				BaseMessage itemOne = items.get(0);
				BaseMessage itemTwo = items.get(1);
				SsidItem message = new SsidItem(text);
				// A new SsidItem is built on every call but is used only when no SsidItem header
				// exists yet.
				if (itemOne instanceof StatusMessage && itemTwo instanceof ConfigurableMessage)
				{

					// The pair is stashed before it is removed so that restoreHeaderItems can
					// bring back the same objects later.
					accountItem = (StatusMessage) itemOne;
					loginModeItem = (ConfigurableMessage) itemTwo;
					// Removing itemTwo by object rather than by index stays correct after the
					// insert shifts positions. Example: [S, C, W] becomes [C, W], then [T, C, W],
					// then [T, W].
					items.remove(itemOne);
					items.add(0, message);
					items.remove(itemTwo);
				}
				else if (itemOne instanceof SsidItem)
				{
					((SsidItem) itemOne).setText(text);
				}
				else
				{
					// Any other first row keeps its place, one step down, behind the new text
					// header.
					items.add(0, message);
				}
				refreshAdapter();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法清空Wifi列表
	 */
	public void clearWifiItems(boolean keepHeader)
	{
		try
		{
			if (items.size() > 1)
			{
				BaseMessage itemOne = items.get(0);
				BaseMessage itemTwo = items.get(1);
				if (itemOne instanceof SsidItem)
				{
					if (keepHeader)
					{
						items.remove(itemOne);
					}
					else
					{
						items.clear();
						items.add(itemOne);
					}
				}
				else if ((itemOne instanceof StatusMessage) && itemTwo instanceof ConfigurableMessage)
				{
					if (keepHeader)
					{
						items.remove(itemOne);
						items.remove(itemTwo);
					}
					else
					{
						items.clear();
						items.add(itemOne);
						items.add(itemTwo);
					}
				}
				else
				{
					// No recognised header, so nothing is worth keeping.
					items.clear();
				}
			}
			else
			{
				// With zero or one entries the list is emptied, even when that single entry is a
				// header.
				items.clear();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法清空列表状态
	 */
	public void stashHeaderItems()
	{
		try
		{
			if (items.size() > 1)
			{

				BaseMessage itemOne = items.get(0);
				BaseMessage itemTwo = items.get(1);
				if ((itemOne instanceof StatusMessage) && (itemTwo instanceof ConfigurableMessage))
				{

					accountItem = (StatusMessage) itemOne;
					loginModeItem = (ConfigurableMessage) itemTwo;
					items.remove(itemOne);
					items.remove(itemTwo);
				}
				else if (itemOne instanceof SsidItem)
				{
					items.remove(itemOne);
				}
				refreshAdapter();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法修复清除的状态信息
	 */
	public synchronized void restoreHeaderItems()
	{
		try
		{
			if (items.size() > 1)
			{
				BaseMessage itemOne = items.get(0);
				if (accountItem == null)
				{
					// When nothing was stashed, fresh default items stand in for the pair.
					accountItem = new StatusMessage();
				}
				if (loginModeItem == null)
				{
					loginModeItem = new ConfigurableMessage();
				}
				if (itemOne instanceof SsidItem)
				{
					items.remove(itemOne);
					BaseMessage itemTwo = items.get(0);
					// After the SsidItem is removed only one entry may be left; then itemThree is
					// null, fails the instanceof check and forces the insert.
					BaseMessage itemThree = items.size() > 1 ? items.get(1) : null;
					if (!(itemTwo instanceof StatusMessage) || !(itemThree instanceof ConfigurableMessage))
					{
						items.add(0, accountItem);
						items.add(1, loginModeItem);
					}
				}
				else
				{
					// Without an SsidItem, the pair is inserted only if it is not already at
					// indexes 0 and 1, which avoids a duplicate.
					BaseMessage itemTwo = items.get(0);
					BaseMessage itemThree = items.get(1);
					if (!(itemTwo instanceof StatusMessage) || !(itemThree instanceof ConfigurableMessage))
					{
						items.add(0, accountItem);
						items.add(1, loginModeItem);
					}
				}
				refreshAdapter();

			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}

	/**
	 * 该方法刷新列表数据
	 */
	public void refreshAdapter()
	{
		try
		{
			if (adapter != null)
			{
				// Keeps the existing placeholder instance at the front instead of creating a new
				// one, unless the first row is something else.
				BaseMessage BaseMessage = displayItems.get(0);
				displayItems.clear();
				if (BaseMessage instanceof PlaceholderItem)
				{
					displayItems.add(0, BaseMessage);
				}
				else
				{
					displayItems.add(0, new PlaceholderItem());
				}

				displayItems.addAll(items);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
		
	}
	
	/**
	 * 该方法刷新列表
	 */
	public void notifyListChanged()
	{
		try
		{
			if (null != recyclerView && null != adapter)
			{
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
		
	}
	
	/**
	 * 该方法触发面板动画事件
	 */
	public void startPanelAnimation()
	{
		try
		{
			if (null != statePanelView)
			{
				statePanelView.startAnimation();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法清除面板动画事件
	 */
	public void stopPanelAnimation()
	{
		try
		{
			if (null != statePanelView)
			{
				statePanelView.stopAnimation();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 获取当前面板时间
	 */
	public long getCurrentPanleTime()
	{
		if (statePanelView != null)
		{
			return statePanelView.getCurrentTime();
		}
		return 0;
	}
	
	/**
	 * Delegates to the panel's showDisconnecting, despite the timer name.
	 */
	public void startPanelTimer()
	{
		if (statePanelView != null)
		{
			statePanelView.showDisconnecting();
		}
	}
	
	/**
	 * Delegates to the panel's showLoggingOut.
	 */
	public void stopPanelTimer()
	{
		if (statePanelView != null)
		{
			statePanelView.showLoggingOut();
		}
	}
	
	/**
	 * 该方法返回是否有焦点，EditText等
	 */
	public boolean hasInputFocus()
	{
		if (null != adapter)
		{
			return adapter.hasInputFocus();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 该方法隐藏软键盘
	 */
	public void hideSoftInput()
	{
		if (null != adapter)
		{
			adapter.hideKeyboard();
		}
	}


	/**
	 * 该方法设置是否为可点击
	 */
	public void setCircleImageViewEnable(boolean enable)
	{
		try {
			if (null != statePanelView)
			{
				statePanelView.setCircleImageViewEnabled(enable);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * A later setPanelType or setStatePanelViewClickCircleEvent installs its own circle listener
	 * and replaces this one.
	 */
	public void setClickCircleImageListener(View.OnClickListener listener)
	{
		try {
			if (null != statePanelView)
			{
				statePanelView.setOnClickPanelCircleListener(listener);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void setCurrentPanelTime(long millisUntilFinished)
	{
		if (statePanelView != null)
		{
			statePanelView.setCurrentTime(millisUntilFinished);
		}
	}
	
	/**
	 * A null listener is ignored, so an earlier listener cannot be cleared through this method.
	 */
	public void setOnClickLoginButtonListener(LoginClickListener l)
	{
		try
		{
			if (null != adapter)
			{
				if (null != l)
				{
					adapter.setLoginClickListener(l);
				}
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * Unlike the other setters this one accepts null. The phone panel's button is wired only when
	 * this listener already exists as that panel's holder is created.
	 */
	public void setOnClickPasswordButtonListener(PasswordClickListener l)
	{
		if (null != adapter)
		{
			adapter.setPasswordClickListener(l);
		}
	}
	
	public void setOnItemClickListener(ItemClickListener l)
	{
		try
		{
			if (null != adapter)
			{
				if (null != l)
				{
					adapter.setItemClickListener(l);
				}
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法设置列表滑动监听
	 */
	public void setOnScrollerListener(RecyclerView.OnScrollListener l)
	{
		try
		{
			if (null == scrollListener)
			{
				if (null != recyclerView)
				{
					if (null != l)
					{
						recyclerView.setOnScrollListener(l);
						scrollListener = l;
					}
				}
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	
	}
	
	/**
	 * For onStateShow to fire, this must be set before the state panel row is first created,
	 * because the holder's constructor calls it only once.
	 */
	public void setOnStatePanelViewBindListener(StatePanelListener l)
	{
		if (null != adapter)
		{
			adapter.setStatePanelListener(l);
		}
	}
	
	/**
	 * 该方法设置状态text
	 */
	public void setPanelState(String[] messages)
	{
		if (messages != null)
		{
			if (statePanelView != null)
			{
				statePanelView.showState(messages[0], messages[1]);
			}
		}
	}
	
	/**
	 * 该方法设置密码
	 */
	public void setPhoneLayoutPassword(String input)
	{
		if (null != adapter)
		{
			adapter.setPhonePassword(input);
		}
	}
	
	/**
	 * 该方法设置点击面板事件
	 */
	public void setStatePanelViewClickCircleEvent(int position)
	{
		try
		{
			if (adapter != null)
			{
				adapter.setCircleClickPosition(position);
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * 该方法设置面板每项item
	 */
	public synchronized void setWifiItemsInformation(ArrayList<BaseMessage> list)
	{
		try
		{
			// Keeps the header and drops the previous hotspot rows before the new ones are
			// appended.
			clearWifiItems(false);
			if (list.size() > 0)
			{
				items.addAll(list);
			}
			else
			{
				// An empty result becomes a single ExitMessage row, so the list is never left
				// without rows.
				items.add(new ExitMessage());
			}
			if (null == adapter)
			{
				// First call: seed displayItems with the placeholder and the rows, then create the
				// adapter that renders them.
				PlaceholderItem message = new PlaceholderItem();
				displayItems.add(0, message);
				displayItems.addAll(items);
				adapter = new PanelAdapter(context, displayItems);
				recyclerView.setAdapter(adapter);

				// Sets a 200 ms add and remove animation on the RecyclerView.
				RecyclerView.ItemAnimator animatorAdapter = new it.gmariotti.recyclerview.itemanimator.b_2(recyclerView);
				animatorAdapter.setAddDuration(200);
				animatorAdapter.setRemoveDuration(200);
				recyclerView.setItemAnimator(animatorAdapter);

				if (items.size() == 0)
				{
					setHeaderText("啊哦，没有搜寻到WiFi信号哦！！！");
				}
				
				adapter.notifyDataSetChanged();
			}
			else
			{
				
				// Later calls reuse the adapter and rebuild displayItems from items.
				refreshAdapter();
			}
		} catch (Exception e)
		{
			LogTool.e(e);
		}
	}
	
	/**
	 * Renders displayItems. Its items field hides the outer one, so inside the adapter and its
	 * holders items means displayItems and positions include the placeholder. It also receives
	 * clicks on hotspot rows.
	 */
	private class PanelAdapter extends RecyclerView.Adapter implements View.OnClickListener
	{
		private ArrayList<BaseMessage> items = new ArrayList<BaseMessage>();
		private ItemClickListener itemClickListener = null;
		private LoginClickListener loginClickListener = null;
		private PasswordClickListener passwordClickListener = null;
		private StatePanelListener statePanelListener = null;
		/**
		 * The last type 5 holder created. hasInputFocus, hideKeyboard and setPhonePassword consult
		 * it.
		 */
		private LoginPanelHolder phoneLoginPanel = null;
		/**
		 * Despite the name, this holds the last type 6 holder created, not a type 4 one.
		 */
		private LoginPanelHolder freeLoginPanel = null;
		public Context context;

		public PanelAdapter(Context context, ArrayList<BaseMessage> list)
		{
			this.context = context;
			items = list;
		}

		/**
		 * Maps each view type, taken from the row's getType(), to a layout and holder. An unknown
		 * type returns null.
		 */
		public BaseHolder createHolder(ViewGroup parent, int viewType)
		{
			try
			{
				switch (viewType)
				{
					case 0:
						// Login selection panel
						View freeLoginSelectionView = LayoutInflater.from(context).inflate(R.layout.login_selection_layout, parent, false);
						return new FreeLoginHolder(freeLoginSelectionView);
					case 1:
						// Assist panel
						View assistView = LayoutInflater.from(context).inflate(R.layout.panel_state_assistant, parent, false);
						return new AssistantHolder(assistView);
					case 2:
						// Title panel
						View titleView = LayoutInflater.from(context).inflate(R.layout.wifi_list_title, parent, false);
						return new TitleHolder(titleView);
					case 3:
						// Wifi item
						View wifiItemView = LayoutInflater.from(context).inflate(R.layout.wifi_item, parent, false);
						// Only hotspot rows send their clicks to this adapter's onClick.
						wifiItemView.setOnClickListener(PanelAdapter.this);
						return new WifiItemHolder(wifiItemView);
					case 4:
						// Free login panel
						View freeLoginView = LayoutInflater.from(context).inflate(R.layout.login_panel_free, parent, false);
						return new LoginPanelHolder(freeLoginView, 4);
					case 5:
						// Phone login panel
						View inLoginView = LayoutInflater.from(context).inflate(R.layout.login_panel_phone, parent, false);
						phoneLoginPanel = new LoginPanelHolder(inLoginView, 5);
						return phoneLoginPanel;
					case 6:
						// Other login panel
						View otherLoginView = LayoutInflater.from(context).inflate(R.layout.login_panel_other, parent, false);
						freeLoginPanel = new LoginPanelHolder(otherLoginView, 6);
						return freeLoginPanel;
					case 7:
						// No wifi layout
						View noWifiView = LayoutInflater.from(context).inflate(R.layout.no_wifi_list, parent, false);
						return new NoWifiHolder(noWifiView);
					case 100:
						// State panel
						View statePanelView = LayoutInflater.from(context).inflate(R.layout.wifi_login_states_panel, parent, false);
						return new StatePanelHolder(statePanelView);
					default:
						return null;
				}
				
			} catch (Exception e)
			{
				LogTool.e(e);
			}
			return null;
		}

		/**
		 * 该方法返回热点列表项的提示文字，并设置提示文字颜色
		 */
		public String getWifiStatusText(Context context, Hotspot hotspot, TextView hintView)
		{
			String text;
			try
			{
				if (hotspot == null)
				{
					text = "";
				}
				else
				{
					text = hotspot.getConnectionState();
					// A disconnected hotspot gets a blank hint, and the colour is left as it was.
					if ("DISCONNECTED".equals(text))
					{
						text = "";
					}
					else if (text != null && !TextUtils.isEmpty(text))
					{
						hintView.setTextColor(context.getResources().getColor(R.color.wifi_list_hint_color));
					}
					else
					{
						hintView.setTextColor(context.getResources().getColor(R.color.wifi_list_hint_color_orgin));
						switch (hotspot.getAuthType())
						{
							case 0:
							{
								String levelText = hotspot.getSignalLevel() > 0 && hotspot.getSignalLevel() < 4
										? context.getResources().getString(rssiLevelTextIds[hotspot.getSignalLevel()]) : "";
								text = context.getResources().getString(R.string.wifi_need_login) + ", " + levelText;
								break;
							}
							case 1:
								text = context.getResources().getString(R.string.wifi_public_hotspot);
								break;
							case 2:
								// Auth type 2 shows the saved text when a saved configuration
								// exists, and the need-password text otherwise.
								if (hotspot.getSavedConfig() != null)
								{
									text = context.getResources().getString(R.string.wifi_saved);
									break;
								}
								text = context.getResources().getString(R.string.wifi_need_password);
								break;
							default:
								text = "";
								break;
						}
					}
				}
			} catch (Exception e)
			{
				// Any failure, such as a missing resource, yields an empty hint rather than an
				// exception.
				LogTool.e(e);
				text = "";
			}
			return text;
		}
		
		public void setCircleClickPosition(final int position)
		{
			try
			{
				if (statePanelView != null)
				{
					statePanelView.setOnClickPanelCircleListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if (null != loginClickListener)
							{
								loginClickListener.onLoginClick(null, null, position);
							}
						}
					});
				}
			} catch (Exception e)
			{
				LogTool.e(e);
			}
		}

		public void setLoginClickListener(LoginClickListener listener)
		{
			loginClickListener = listener;
		}
		
		public void setPasswordClickListener(PasswordClickListener listener)
		{
			passwordClickListener = listener;
		}
		
		public void setItemClickListener(ItemClickListener listener)
		{
			itemClickListener = listener;
		}

		public void setStatePanelListener(StatePanelListener l)
		{
			statePanelListener = l;
		}

		/**
		 * Fills a created holder from the row at position, choosing the branch by holder class.
		 */
		public void bindHolder(BaseHolder baseHolder, final int position)
		{
			try
			{
				if (position < getItemCount())
				{
					if (baseHolder instanceof StatePanelHolder)
					{
						// After a successful login the panel text is left alone; in any other
						// state it shows LoginState2's texts.
						if (LoginState2.LoginState.LOGIN_SUCCESS != LoginState2.getState()) {
							String[] messages = LoginState2.getStateTexts(context);
							setPanelState(messages);
						}
						if (null != statePanelListener)
						{
							// Fires on every bind of the state panel, while onStateShow fires only
							// when the holder is created.
							statePanelListener.onStateHide();
						}
					}
					else if (baseHolder instanceof WifiItemHolder)
					{
						WifiItemHolder holder = (WifiItemHolder) baseHolder;
						BaseMessage message = items.get(position);

						if (message instanceof LoginMessage)
						{
							LoginMessage loginMessage = (LoginMessage) message;
							holder.iconView.setImageResource(loginMessage.iconRes);
							holder.ssidView.setText(loginMessage.ssid);
							// The tag is the Hotspot, so onClick passes an empty display string
							// for these rows.
							holder.itemView.setTag(loginMessage.hotspot);
							//增加热点在列表中的序号
							loginMessage.hotspot.setIndex(position);

							String text = getWifiStatusText(context, loginMessage.hotspot, holder.hintView);
							// The hint is written when non-empty and cleared otherwise.
							if (!TextUtils.isEmpty(text) && text != null)
							{

								holder.hintView.setText(text);
							}
							else
							{
								holder.hintView.setText("");
							}
							// Roaming takes priority over education-network support; GONE
							// otherwise hides a label left from a recycled row.
							if (loginMessage.hotspot.isRoaming())
							{

								//判断热点是否支持漫游
								holder.roamingHintView.setVisibility(View.VISIBLE);
								holder.roamingHintView.setText(context.getString(R.string.wifi_roaming_hotspot));
							}
							else if (loginMessage.hotspot.isEduSupported())
							{

								//判断热点是否支持中国电信教育网
								holder.roamingHintView.setVisibility(View.VISIBLE);
								holder.roamingHintView.setText(context.getString(R.string.wifi_chinanet_edu_support));
							}
							else
							{
								holder.roamingHintView.setVisibility(View.GONE);
							}

							// A fresh listener replaces the previous one on every bind.
							loginMessage.hotspot.setOnStateListener(new Hotspot.OnStateListener()
							{
								@Override
								public void onUpdate(Hotspot hotspot)
								{
									// Skipped while a login field is using the input method, so a
									// full rebind does not run while the user is typing.
									if (!hasInputFocus() && hotspot.getExtraInfo() != null)
									{
										hotspot.setExtraInfo("");
										adapter.notifyDataSetChanged();
									}
								}
								
								@Override
								public void onReset(Hotspot hotspot)
								{
									
								}
							});
						}
					}
					else if (baseHolder instanceof NoWifiHolder) {
						NoWifiHolder holder = (NoWifiHolder) baseHolder;
						// The location tips appear only on API 23 and later when WifiTool reports
						// GPS as off; both visibilities are set because holders are recycled.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							boolean isGpsEnabled = WifiTool.isGpsEnabled(context);
							if (!isGpsEnabled) {
								holder.locationTipsContainer.setVisibility(View.VISIBLE);
								holder.openLocationButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Open location settings.
										WifiTool.openLocationSettings(context);
									}
								});
							} else {
								holder.locationTipsContainer.setVisibility(View.GONE);
							}
						} else {
							holder.locationTipsContainer.setVisibility(View.GONE);
						}

					}
					else if (baseHolder instanceof TitleHolder)
					{
						TitleHolder holder = (TitleHolder) baseHolder;
						BaseMessage message = items.get(position);
						if (message instanceof TypedMessageTwo)
						{
							holder.titleView.setText(((TypedMessageTwo) message).count);
						}
					}
					else if (baseHolder instanceof LoginPanelHolder)
					{
						LoginPanelHolder holder = (LoginPanelHolder) baseHolder;
						BaseMessage message = items.get(position);

						if (message instanceof ConfigurableMessage)
						{
							int type = ((ConfigurableMessage) message).getType();
							//设置面板类型
							holder.setPanelType(type);

							// Only the type 4 panel gets hint texts and click actions here.
							if (type == 4)
							{
								// Without a session id the two halves offer login and register;
								// with one, they show values from PrefsCache.
								if (!PrefsCache.getInstance().hasSessionId())
								{
									//登录
									holder.setFreeHint(context.getString(R.string.login_string), context.getString(R.string.login_string_hint), 30);
									//注册
									holder.setRightText(context.getString(R.string.register), context.getString(R.string.register_hint), 100);
									holder.setLeftClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											StatisticsAgent.addEvent("1","buttonToLogin","");
											// The session is checked again at click time, since it
											// may have changed after the row was bound. An empty
											// id opens the login screen; otherwise a web page
											// opens.
											if (TextUtils.isEmpty(PrefsCache.getInstance().getSessionId()))
											{
												Intent intent = new Intent(PanelAdapter.this.context, LoginFace.class);
												PanelAdapter.this.context.startActivity(intent);
											}
											else
											{
												final Intent intent = new Intent(PanelAdapter.this.context, WebViewActivity.class);
												intent.putExtra("title",
														getResources().getString(R.string.bean_detail));
												intent.putExtra("url","http://points.example/record/pointsdetail/h5/detail.html?method=pointsdetail");
												intent.putExtra("dom_storage", false);
												PanelAdapter.this.context.startActivity(intent);
											}
										}
									});
									holder.setRightClickListener(new OnClickListener() {
										@Override
										public void onClick(View view)
										{
											StatisticsAgent.addEvent("1","buttonToRegister","");
											if (TextUtils.isEmpty(PrefsCache.getInstance().getSessionId()))
											{
												Intent intent = new Intent(PanelAdapter.this.context, RegisterActivity.class);
												PanelAdapter.this.context.startActivity(intent);
											}
											else
											{
												Intent intent = new Intent(PanelAdapter.this.context, WebViewActivity.class);
												intent.putExtra("title",
														getResources().getString(R.string.bean_detail));
												intent.putExtra("url","http://points.example/record/pointsdetail/h5/detail.html?method=pointsdetail");
												intent.putExtra("dom_storage", false);
												PanelAdapter.this.context.startActivity(intent);
											}
										}
									});
								}
								else
								{
									// The left half shows PrefsCache.getType() and the right half
									// shows half of that value, with getInterval() as its
									// duration.
									holder.setFreeHint("" + PrefsCache.getInstance().getType(), context.getString(R.string.bean_number_hint), -1);
									holder.setRightText("" + PrefsCache.getInstance().getType()/2, context.getString(R.string.free_time_hint), PrefsCache.getInstance().getInterval());
								}
							}

						}
					}
					else if (baseHolder instanceof AssistantHolder)
					{
						AssistantHolder holder = (AssistantHolder) baseHolder;
						BaseMessage message = items.get(position);
						if (message instanceof SsidItem)
						{
							
							holder.setHintText(((SsidItem) message).text);
						}
						
					}
					else if (baseHolder instanceof FreeLoginHolder)
					{
						FreeLoginHolder holder = (FreeLoginHolder) baseHolder;
						BaseMessage message = items.get(position);
						// The login choice follows the StatusMessage level, and a disabled message
						// hides the whole selector.
						if (message instanceof StatusMessage) {
							StatusMessage statusMessage = (StatusMessage) message;
							holder.updateLoginSelection(statusMessage.getLevel());
							if (statusMessage.isDisabled()) {
								holder.setParentVisibility(View.GONE);
							} else {
								holder.setParentVisibility(View.VISIBLE);
							}
						}
					}
				}
				
			} catch (Exception e)
			{
				LogTool.e(e);
			}
		}
		
		public void setPhonePassword(String password)
		{
			if (phoneLoginPanel != null)
			{
				phoneLoginPanel.setPasswordText(password);
			}
		}
		
		/**
		 * True when either remembered panel reports an active input method. The type 6 holder
		 * binds no phone layout, so its check always returns false.
		 */
		public boolean hasInputFocus()
		{
			if (phoneLoginPanel != null)
			{
				if (phoneLoginPanel.hasFocusedInput())
				{
					return true;
				}
			}
			if (freeLoginPanel != null)
			{
				if (freeLoginPanel.hasFocusedInput())
				{
					return true;
				}
			}
			return false;
		}

		public void hideKeyboard()
		{
			try
			{
				if (phoneLoginPanel != null)
				{
					phoneLoginPanel.hideKeyboard();
				}
			} catch (Exception e)
			{
				LogTool.e(e);
			}
		}
		
		@Override
		public int getItemCount()
		{
			return items.size();
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Falls back to the default type only when position is past the end. Otherwise the
			// row's own getType() decides the view type.
			if (getItemCount() < position)
			{
				return super.getItemViewType(position);
			}
			else
			{
				return items.get(position).getType();
			}
			
		}
		
		/**
		 * 该方法绑定viewhodler
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
		{
			bindHolder((BaseHolder) viewHolder, position);
		}
		
		
		@Override
		public void onClick(View v)
		{
			try
			{
				// Clicks are reported only when a listener is set. A non-String tag, such as a
				// Hotspot, is passed as an empty string.
				if (null != itemClickListener && v != null)
				{
					String display = "";
					if (v.getTag() instanceof String)
					{
						display = (String) v.getTag();
					}
					itemClickListener.onItemClick(v, display);
				}
			} catch (Exception e)
			{
				LogTool.e(e);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		/**
		 * Login-mode selector: the disabled layout marks the current choice, and clicking the
		 * other one switches the panel below it.
		 */
		public class FreeLoginHolder extends BaseHolder
		{
			public FrameLayout freeLoginLayout;
			public FrameLayout phoneLoginLayout;
			public RelativeLayout parentLayout;
			
			public
			FreeLoginHolder(View view)
			{
				super(view);
				try
				{
					freeLoginLayout = (FrameLayout) view.findViewById(R.id.free_login_layout);
					freeLoginLayout.setEnabled(false);
					phoneLoginLayout = (FrameLayout) view.findViewById(R.id.phone_login_layout);
					phoneLoginLayout.setEnabled(true);
					parentLayout = (RelativeLayout) view.findViewById(R.id.free_login_layout_parent);
					bindClickListeners();
				} catch (Exception e)
				{
					LogTool.e(e);
				}
			}

			private void bindClickListeners() {
				freeLoginLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							// Walks displayItems and changes every ConfigurableMessage and
							// StatusMessage it finds, not just the header pair.
							for (BaseMessage message : items)
							{
								if (message instanceof ConfigurableMessage) {
									ConfigurableMessage selectionItem = (ConfigurableMessage) message;
									if (selectionItem.getType() != 4) {
										selectionItem.setType(4);
										freeLoginLayout.setEnabled(false);
										phoneLoginLayout.setEnabled(true);
										// Position 2 is the ConfigurableMessage: 0 is the
										// placeholder and 1 the StatusMessage. Because
										// getItemViewType reads the same getType(), the row's view
										// type changes and RecyclerView builds the holder for the
										// new panel.
										adapter.notifyItemChanged(2);
									}
								} else if (message instanceof StatusMessage) {
									((StatusMessage) message).setLevel(4);
								}
							}
						} catch (Exception e)
						{
							LogTool.e(e);
						}
					}
				});

				phoneLoginLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							for (BaseMessage message : items)
							{
								if (message instanceof ConfigurableMessage) {
									ConfigurableMessage selectionItem = (ConfigurableMessage) message;
									if (selectionItem.getType() != 5) {
										selectionItem.setType(5);
										freeLoginLayout.setEnabled(true);
										phoneLoginLayout.setEnabled(false);
										adapter.notifyItemChanged(2);
									}
								} else if (message instanceof StatusMessage) {
									((StatusMessage) message).setLevel(5);
								}
							}
						} catch (Exception e)
						{
							LogTool.e(e);
						}
					}
				});
			}

			/**
			 * Level 4 selects the type 4 panel; any other level selects the phone panel.
			 */
			public void updateLoginSelection(int type) {
				try {
					if (type == 4) {
						freeLoginLayout.setEnabled(false);
						phoneLoginLayout.setEnabled(true);
					} else {
						freeLoginLayout.setEnabled(true);
						phoneLoginLayout.setEnabled(false);
					}
				} catch (Exception e) {
					LogTool.e(e);
				}
			}

			public void setParentVisibility(int visibility) {
				parentLayout.setVisibility(visibility);
			}

		}
		
		public class AssistantHolder extends BaseHolder
		{
			private TextView hintView;
			
			public AssistantHolder(View view)
			{
				super(view);
				hintView = (TextView) view.findViewById(R.id.panel_assi_hint);
			}
			
			public void setHintText(String text)
			{
				hintView.setText(text);
			}

		}
		
		public class NoWifiHolder extends BaseHolder
		{
			private TextView noWifiTitle;
			private LinearLayout locationTipsContainer;
			private TextView openLocationButton;
			public NoWifiHolder(View view)
			{
				super(view);
				noWifiTitle = (TextView) view.findViewById(R.id.no_wifi_list_found);
				locationTipsContainer = (LinearLayout) view.findViewById(R.id.location_tips_container);
				openLocationButton = (TextView) view.findViewById(R.id.open_location_service);
			}
		}
		
		/**
		 * One login panel row. Which layout it holds depends on the type given at creation: 4
		 * binds freeLoginPanel, 5 binds loginPanel and 6 binds neither.
		 */
		public class LoginPanelHolder extends BaseHolder
		{
			private LoginPanelLayout loginPanel;
			private FreeLoginPanelLayout freeLoginPanel;
			private int currentType = 4;

			
			public
			LoginPanelHolder(View view, int defaultType)
			{
				super(view);
				bindPanel(view, defaultType);
			}
			
			/**
			 * 该方法隐藏键盘
			 */
			public void hideKeyboard()
			{
				try {
					View view;
					if (loginPanel != null)
					{
						view = loginPanel.getAccountView();
						if (hasFocusedInput())
						{
							if (null != view)
							{
								InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
							}
						}
					}
				} catch (Exception e) {
					LogTool.e(e);
				}

			}
			
			/**
			 * Sets the global LoginState2 state for the type and points the state panel's circle
			 * at this panel's login action. Types other than 4 and 5 only record the type.
			 */
			public void setPanelType(int type)
			{
				try
				{
					currentType = type;
					switch (currentType)
					{
						case 4:
							if (PrefsCache.getInstance().hasSessionId())
							{
								LoginState2.setState(LoginState2.LoginState.PRE_LOGIN);
							}
							else
							{
								LoginState2.setState(LoginState2.LoginState.USER_NOT_LOGIN);
							}
							// If the state panel row has not been created yet, statePanelView is
							// null; the exception is logged and the circle keeps its old listener.
							statePanelView.setOnClickPanelCircleListener(new OnClickListener() {
								@Override
								public void onClick(View v)
								{
									if (null != loginClickListener)
									{
										// For type 4 the free panel layout is passed as the parent
										// view; for type 5 the phone panel layout is passed.
										loginClickListener.onLoginClick(v, freeLoginPanel, 4);
									}
								}
							});
							break;
						case 5:
							LoginState2.setState(LoginState2.LoginState.PRE_LOGIN);
							statePanelView.setOnClickPanelCircleListener(new OnClickListener() {
								@Override
								public void onClick(View v)
								{
									if (null != loginClickListener)
									{
										loginClickListener.onLoginClick(v, loginPanel, 5);
									}
								}
							});
							break;
					}
				} catch (Exception e)
				{
					LogTool.e(e);
				}
			}

			public void setLeftClickListener(View.OnClickListener listener) {
				freeLoginPanel.setLeftPartOnClickListener(listener);
			}

			public void bindPanel(View view, int type)
			{
				try
				{
					currentType = type;
					switch (currentType)
					{
						case 4:
							freeLoginPanel = (FreeLoginPanelLayout) view.findViewById(R.id.free_login_layout);
							break;
						case 5:
							loginPanel = (LoginPanelLayout) view.findViewById(R.id.login_panel_phone);
							// Prefills the phone panel with the default account, when one is
							// stored.
							Account account = LocalDataDao.loadDefaultAccount();
							if (null != account)
							{
								loginPanel.setAccount(account);
							}
							
							// Wired only when a password listener exists as this holder is
							// created; setting the listener later does not reach this holder.
							if (null != passwordClickListener)
							{
								loginPanel.setOnClickPasswordButtonListener(new OnClickListener() {
									@Override
									public void onClick(View v)
									{
										if (null != passwordClickListener)
										{
											passwordClickListener.onPasswordClick(v, loginPanel);
										}
									}
								});
							}
							break;
					}
				} catch (Exception e)
				{
					LogTool.e(e);
				}
			}
			
			/**
			 * Requires a type 5 holder, because only those bind loginPanel.
			 */
			public void setPasswordText(String password)
			{
				loginPanel.setPassword(password);
			}

			public void setFreeHint(String title, String hint, int duration)
			{
				// Requires a type 4 holder, as do the other freeLoginPanel setters below.
				freeLoginPanel.setBeanInfo(title, hint, duration);

			}

			public void setRightClickListener(View.OnClickListener listener)
			{
				freeLoginPanel.setRightPartOnClickListener(listener);
			}

			public void setRightText(String title, String hint, int duration)
			{
				freeLoginPanel.setFreeTimeInfo(title, hint, duration);
			}

			/**
			 * True when WlanUtils.isInputMethodActive reports either the account or the password
			 * view. Holders without a phone panel answer false.
			 */
			public boolean hasFocusedInput()
			{
				try
				{
					if (loginPanel != null)
					{
						if (!WlanUtils.isInputMethodActive(context, loginPanel.getAccountView()) && !WlanUtils.isInputMethodActive(context, loginPanel.getPasswordView())) {
							return false;
						}

						return true;
					}
				} catch (Exception e)
				{
					LogTool.e(e);
				}
				return false;
			}
		}
		
		public class WifiItemHolder extends BaseHolder
		{
			public View itemView;
			public ImageView iconView;
			public TextView ssidView;
			public TextView hintView;
			public TextView roamingHintView;

			public WifiItemHolder(View view)
			{
				super(view);
				try
				{
					itemView = view;
					iconView = (ImageView) view.findViewById(R.id.wifi_category_image);
					ssidView = (TextView) view.findViewById(R.id.ssid_text_view);
					// Draws the SSID in fake bold without changing its typeface.
					ssidView.getPaint().setFakeBoldText(true);
					hintView = (TextView) view.findViewById(R.id.wifi_item_hint);
					roamingHintView = (TextView) view.findViewById(R.id.wifi_item_hint_roaming);
				} catch (Exception e)
				{
					LogTool.e(e);
				}
			}
		}

		public class TitleHolder extends BaseHolder
		{
			public TextView titleView;

			public TitleHolder(View view)
			{
				super(view);
				titleView = (TextView) view.findViewById(R.id.title);
			}
		}
		
		public class StatePanelHolder extends BaseHolder
		{
			public StatePanelHolder(View view)
			{
				super(view);
				try
				{
					// Writes the outer view's statePanelView field, which is what lets the outer
					// panel methods start working.
					statePanelView = (WifiStatePanelView) view.findViewById(R.id.state_panel_layout);
					if (null != statePanelListener)
					{
						statePanelListener.onStateShow();
					}
				} catch (Exception e)
				{
					LogTool.e(e);
				}
			}
		}
		
		/**
		 * Common type for every row holder, so bindHolder can dispatch with instanceof.
		 */
		public class BaseHolder extends RecyclerView.ViewHolder
		{
			public
			BaseHolder(View view)
			{
				super(view);
			}
		}


	}
	
	public interface PasswordClickListener
	{
		/**
		 * parent is the phone LoginPanelLayout that holds the pressed button.
		 */
		void onPasswordClick(View v, View parent);
	}
	
	public interface StatePanelListener
	{
		/**
		 * onStateShow fires once, when the state panel holder is built; onStateHide fires each
		 * time that row is bound.
		 */
		void onStateShow();
		void onStateHide();
	}
	
	public interface LoginClickListener
	{
		/**
		 * type is 4 or 5 from setPanelType, with the panel as parent; from
		 * setStatePanelViewClickCircleEvent it is the given position, and both views are null.
		 */
		void onLoginClick(View v, View parent, int type);
	}
	
	public interface ItemClickListener
	{
		/**
		 * object is the clicked view's tag when that tag is a String, and an empty string
		 * otherwise.
		 */
		void onItemClick(View view, Object object);
	}
	
}
