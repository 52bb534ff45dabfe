/*
 * Shows nearby Wi-Fi hotspots, either as markers on a map or as a list sorted by distance, and
 * loads them from ApiClient in HotFetchTask background tasks. Fixes from the location client move
 * the map to the user once and store the current position, converted with toCommon. The first fix
 * starts a fetch while nothing is loaded. Map pans of more than 1 km at zoom 15 or above, the
 * refresh button, pull-to-refresh, the mode toggle and the radius dialog also start fetches. Each
 * result replaces the shared hotspots list in place, and that list backs both the list adapter and
 * the marker index extras.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.bean.Hotspot;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.LocationHolder;
import com.nordetra.android.wlandialer.view.CustomListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotActivity extends Activity implements OnClickListener, OnItemClickListener, CustomListView.OnLoadMoreListener {

	/**
	 * Nulled in onDestroy; the location listener checks for null, so fixes that arrive after
	 * destruction are dropped.
	 */
	MapView mapView;
	BaiduMap baiduMap;
	LocationClient locationClient;

	private View bottomToolbar;
	private CustomListView listView;
	private RelativeLayout listLayout;
	private View progressView;
	private TextView messageView;
	private TextView mapModeButton;
	private TextView refreshButton;
	private View loadingView;
	private HotspotAdapter hotspotAdapter;
	private PopupWindow popupWindow;
	private DistanceOptionAdapter distanceAdapter;
	private InfoWindow infoWindow;

	// 地图可视区域（地图模式使用）
	private LatLng topLeftPoint;
	/**
	 * Map coordinates of the display's top-left and bottom-right corners. The map status listener
	 * recomputes them before each fetch it starts, and map-view fetches convert them with
	 * toCommon.
	 */
	private LatLng bottomRightPoint;
	
	// 当前选中的搜寻半径
	private double radiusKm = 1d;

	// 当前位置
	private double myLatitude = -1;
	/**
	 * -1 in both coordinates means no position is known yet. onPostExecute will not show results
	 * in that state, and the radius dialog only fetches once the latitude differs from -1.
	 */
	private double myLongitude = -1;

	/**
	 * The same instance is handed to hotspotAdapter and indexed by marker extras, so it is only
	 * cleared and refilled, never reassigned.
	 */
	private List<Hotspot> hotspots = new ArrayList<Hotspot>();
	/**
	 * true while the map is visible and false while the list is visible. HotFetchTask uses it to
	 * pick both the query area and how results are shown.
	 */
	private boolean listMode = true;	// true 为地图视图，false 为列表视图
	/**
	 * Cleared by the first location fix, so the map centres on the user only once and later fixes
	 * leave the camera where the user put it.
	 */
	private boolean followMyLocation = true;	// 是否跟踪当前位置

	/**
	 * 定位监听
	 */
	public MyLocationListener locationListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		// 注意该方法要再 setContentView 方法之前实现
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.maplist);

		bottomToolbar = findViewById(R.id.bottom_tool);
		findViewById(R.id.guoman).setOnClickListener(this);
		findViewById(R.id.distance).setOnClickListener(this);
		
		listView = (CustomListView) this.findViewById(R.id.lvMap);
		listView.setOnItemClickListener(this);
		
		mapModeButton = (TextView)findViewById(R.id.btnMapModel);
		mapModeButton.setOnClickListener(this);
		
		listLayout = (RelativeLayout)findViewById(R.id.layoutList);

		progressView = findViewById(R.id.progress);
		messageView = (TextView)findViewById(R.id.message);
		refreshButton = (TextView)findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		loadingView = findViewById(R.id.loading);

		// Wraps the hotspots field itself, so clearing and refilling that list and then calling
		// notifyDataSetChanged redraws the rows.
		hotspotAdapter = new HotspotAdapter(this, hotspots);
		listView.bindAdapter(hotspotAdapter);
		
		// Option positions map to radii in DistanceOptionAdapter.onItemClick: 0 gives 0.5 km, 1
		// gives 1 km, 2 gives 5 km and 3 gives 10 km.
		distanceAdapter = new DistanceOptionAdapter(this, getResources().getStringArray(R.array.hot_location));

		findViewById(R.id.guoman).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.distance).setOnClickListener(this);
		
		mapView = (MapView)findViewById(R.id.map);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);

		// Zoom 15 is the level the status listener requires before it queries the visible area, so
		// the first finished change at this zoom can start a fetch.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.setMapStatus(u);
		baiduMap.setBuildingsEnabled(false);
		
		// 地图缩放状态监听
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			// Centre from the previous finished change; it stays null until the first one, and
			// that null is what marks the first query.
			private LatLng lastTarget;
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 首次完成缩放时查询可视区域
				if (lastTarget == null && baiduMap.getMapStatus().zoom >= 15.0f) {
					// 获取地图可视范围坐标
					DisplayMetrics displayMetrics = new DisplayMetrics();
					// The corners come from the full display size, not from the map view's own
					// bounds.
					HotActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					Projection projection = baiduMap.getProjection();
					topLeftPoint = projection.fromScreenLocation(new Point(0, 0));
					bottomRightPoint = projection.fromScreenLocation(new Point(displayMetrics.widthPixels, displayMetrics.heightPixels));
					
					// 查询
					new HotFetchTask().execute();
				}
				
				// 缩放和移动动作都会触发当前方法
				double distance = DistanceUtil.getDistance(lastTarget, status.target);
				// Updated only after the distance is measured, so the next change is compared with
				// this centre. For example, a pan that lands 1.2 km away fetches, while one that
				// lands 0.8 km away does not.
				lastTarget = status.target;
				
				// 地图缩放到合适的水平后移动超过1公里时，查询当前区域的数据
				if (distance > 1000 && baiduMap.getMapStatus().zoom >= 15.0f) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					HotActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					Projection projection = baiduMap.getProjection();
					topLeftPoint = projection.fromScreenLocation(new Point(0, 0));
					bottomRightPoint = projection.fromScreenLocation(new Point(displayMetrics.widthPixels, displayMetrics.heightPixels));
					
					// 查询
					new HotFetchTask().execute();
				}
				
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		
		// 地图点击事件监听
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				MobclickAgent.onEvent(HotActivity.this, "map_click");
				if(infoWindow != null){
					baiduMap.hideInfoWindow();
				}
			}
		});

		// 标记点击事件监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// Set in onPostExecute as the marker's position in the sorted shared list, so it
				// picks the hotspot that was drawn there.
				final int index = marker.getExtraInfo().getInt("index");
				if(hotspots != null && hotspots.size() > 0){
					final Hotspot hotspot = hotspots.get(index);
					
					// 组件
					View view = getLayoutInflater().inflate(R.layout.popup_map_info, null);

					((TextView)view.findViewById(R.id.map_bubble)).setText(hotspot.name);
					((TextView)view.findViewById(R.id.map_add)).setText(hotspot.address);

					LatLng ll = marker.getPosition();      
					// The point goes to screen space, moves up 7 pixels (screen y grows downward),
					// then converts back, so the info window sits just above the marker.
					Point p = baiduMap.getProjection().toScreenLocation(ll);  
					p.y -= 7;  
					LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
					  
					InfoWindow.OnInfoWindowClickListener listener = null;  
					listener = new InfoWindow.OnInfoWindowClickListener() {  
					    public void onInfoWindowClick() {
							MobclickAgent.onEvent(HotActivity.this, "wifi_detail_click");
					    	Intent intent = new Intent();
							intent.putExtra("ACCESSPOINT", hotspot.sid);
							intent.setClass(HotActivity.this, AccessPointActivity.class);
							HotActivity.this.startActivity(intent);
					    }  
					};  
					  
					// Kept in a field so that a map click can hide it.
					infoWindow = new InfoWindow(view, llInfo, listener);
					  
					baiduMap.showInfoWindow(infoWindow);  
					
				}
				
				// Returning true consumes the click.
				return true;
			}
		});
		
		// 初始化定位 
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		// GPS is on, a fix is requested every 60 seconds, and results arrive in bd09ll
		// coordinates. The listener passes these straight to the map and through toCommon for
		// queries.
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);
		locationClientOption.setScanSpan(60 * 1000);
		locationClientOption.setCoorType("bd09ll");
		locationClient.setLocOption(locationClientOption);
		locationClient.start();
		
		// 已有的定位结果作为当前位置
		if(LocationHolder.location != null){
			LatLng latLng = new LatLng(LocationHolder.location.getLatitude(), LocationHolder.location.getLongitude());
			
			// 坐标转换
			CoordinateConverter converter  = new CoordinateConverter();
		    converter.from(CoordType.COMMON);
		    converter.coord(latLng);
		    LatLng cgsLatLng = converter.convert();
			myLatitude = cgsLatLng.latitude;
			myLongitude = cgsLatLng.longitude;
		}
	}
	
	@Override
	protected void onResume() {
		// The map view's lifecycle is forwarded from the activity, as also done in onPause and
		// onDestroy.
		mapView.onResume();
		
		super.onResume();
		// 统计
		MobclickAgent.onPageStart("HotScreen");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		// Updates stop before the map is destroyed. Nulling mapView makes the listener ignore any
		// late callback.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.refresh:
				// 刷新
				new HotFetchTask().execute();
				break;
			case R.id.btnMapModel:
				// Both branches flip the visible view and then fall through to a fetch for the new
				// mode.
				if(listMode){
					// 增加监控
					MobclickAgent.onEvent(this, "wifi_list_click");
					
					// 切换为列表视图
					listMode = false;
					mapModeButton.setText("地图");
					mapModeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.map_text), null, null, null);
					mapView.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
				}else{
					// 增加监控
					MobclickAgent.onEvent(this, "wifi_map_click");
					
					// 切换为地图视图
					listMode = true;
					mapModeButton.setText("列表");
					mapModeButton.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.map_img), null, null, null);
					mapView.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
			
				new HotFetchTask().execute();
				break;
			case R.id.distance:
				// 增加监控
				MobclickAgent.onEvent(this, "wifi_distance_click");
				
				// 弹出距离选择窗口
				View inflate = View.inflate(this, R.layout.distance_pop, null);
				ListView listView = (ListView)inflate.findViewById(R.id.distancees);
				listView.setAdapter(distanceAdapter);
				listView.setOnItemClickListener(distanceAdapter);
				// -1 is MATCH_PARENT for width and height, so the option list covers the window,
				// centred over the toolbar.
				popupWindow = new PopupWindow(inflate, -1, -1);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setContentView(inflate);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(bottomToolbar, Gravity.CENTER, 0, 0);
				break;
			case R.id.guoman:
				// 增加监控
				MobclickAgent.onEvent(this, "telecom_operators_click");
				
				// 打开全球通行首页
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);   
				Uri content_url = Uri.parse("http://wlan.vnet.cn/global/index.html");   
				intent.setData(content_url);   
				startActivity(intent);
				break;
		}
	}
	
	// limit 为 1 时只保留搜寻半径以内的热点，为 0 时保留全部
	private List<Hotspot> queryHotspots(double leftLong, double leftLat, double rightLong, double rightLat, int limit){
		// Each JSON object becomes a Hotspot, and its distance is measured in metres from
		// myLatitude/myLongitude. Any exception, such as a network failure or a missing field,
		// returns null and discards partial results. An empty array gives an empty list. A limit
		// other than 0 or 1 also gives an empty list. Example: with a 1 km radius and limit 1, a
		// hotspot 1,200 m away is dropped.
		List<Hotspot> hotspotList = null;
		try {
			JSONArray hotspots = ApiClient.getInstance().getHotspots(leftLong, leftLat, rightLong, rightLat);
			
			// 模型
			hotspotList = new ArrayList<Hotspot>();
			if(hotspots.length() > 0){
				for(int i = 0; i < hotspots.length(); i++){
					// 模型实例化
					JSONObject item = (JSONObject)hotspots.get(i);
					Hotspot hotspot = new Hotspot(item.getString("sid"), item.getString("name"), item.getDouble("longitude"), item.getDouble("latitude"), item.getString("address"));
					
					// 计算与当前位置的距离
					float[] results = new float[1]; 
					// results[0] receives the distance in metres, which is then compared with
					// radiusKm * 1000.
					Location.distanceBetween(myLatitude, myLongitude, hotspot.latitude, hotspot.longitude, results); 
					hotspot.distance = results[0];
					
					// 热点距离在搜寻半径范围以内
					if(limit == 1){
						if(hotspot.distance <= radiusKm * 1000){
							hotspotList.add(hotspot);
						}
					}
					
					if(limit == 0){
						hotspotList.add(hotspot);
					}
				}
			}
			
			return hotspotList;
		} catch (Exception ex) {
		}
		if (hotspotList != null) {
			hotspotList.clear();
		}
		return null;
	}
	
	// 将地图坐标近似换回原始坐标（减去正向换算产生的偏移）
	private LatLng toCommon(LatLng mapLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.COMMON);
		converter.coord(mapLatLng);
		LatLng shifted = converter.convert();
		// Assumes the forward shift d is nearly the same at nearby points, so the original is map
		// minus d, which equals 2·map − shifted. For example, a map latitude of 30.0060 that
		// converts again to 30.0120 gives 30.0000.
		return new LatLng(2 * mapLatLng.latitude - shifted.latitude, 2 * mapLatLng.longitude - shifted.longitude);
	}

	/**
	 * Several tasks can run at once from different triggers; each onPostExecute applies its own
	 * result in turn.
	 */
	class HotFetchTask extends AsyncTask<Void, Void, List<Hotspot>>{

		@Override
		protected void onPreExecute() {
			// The loading overlay is shown only in list view; map-view fetches update markers
			// without it.
			if(!listMode){
				loadingView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.addData);
				messageView.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		protected List<Hotspot> doInBackground(Void... params) {
			// Runs off the main thread and reads mode, position, radius and corner fields written
			// on the main thread.
			return fetchHotspots();
		}

		/**
		 * 查询地图内数据
		 */
		private List<Hotspot> fetchHotspots(){
			// Any exception yields null. List view shows that as a load error, and map view keeps
			// its current list and markers.
			try {
				// The map branch queries the visible corners with limit 0, keeping every result.
				// The list branch queries a square whose half-diagonal is radius·√2. With 1 km at
				// latitude 30°, the 315° corner is sin315·1.414/(111·cos30°) ≈ −0.0104° longitude
				// and cos315·1.414/111 ≈ +0.0090° latitude, which is 1 km west and 1 km north. The
				// 135° corner is the mirror image. Limit 1 then trims the square to the radius
				// circle.
				if(listMode){
					// 坐标换算
					LatLng cgsTopLeftPoint = toCommon(topLeftPoint);
					
					// 坐标换算
					LatLng cgsBottomRightPoint = toCommon(bottomRightPoint);
					
					// 直接从服务查询
					return queryHotspots(cgsTopLeftPoint.longitude, cgsTopLeftPoint.latitude, cgsBottomRightPoint.longitude, cgsBottomRightPoint.latitude, 0);
				} else {
					// 以当前位置为中心、半径为边心距的正方形，取西北（315°）和东南（135°）两个角的经纬度，
					// 纬度每度约111公里
					return queryHotspots(
							myLongitude + Math.sin(315 * Math.PI / 180) * (radiusKm * Math.sqrt(2)) / (111 * Math.cos(myLatitude * Math.PI / 180)),
							myLatitude + Math.cos(315 * Math.PI / 180) * (radiusKm * Math.sqrt(2)) / (111), 
							myLongitude + Math.sin(135 * Math.PI / 180) * (radiusKm * Math.sqrt(2)) / (111 * Math.cos(myLatitude * Math.PI / 180)),
							myLatitude + Math.cos(135 * Math.PI / 180) * (radiusKm * Math.sqrt(2)) / (111),
							1
						);
				}
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Hotspot> hotspots) {
			// 未结束则刷新界面
			if(!isFinishing()){
				if(listMode){
					if (hotspots != null) {
						// 未得到当前位置的时候不允许使用数据绘图
						if (myLatitude == -1 && myLongitude == -1) {
							// Returning here leaves the previous list and markers untouched.
							return;
						}
						
						// 缺省按距离排序
						Collections.sort(hotspots, new DistanceComparator());
						
						// 替换当前数据
						HotActivity.this.hotspots.clear();
						// Sorted nearest first before replacement, so marker indexes below match
						// list positions.
						HotActivity.this.hotspots.addAll(hotspots);
					}
					
					// 标记地图
					if (HotActivity.this.hotspots != null && HotActivity.this.hotspots.size() > 0) {
						// 标记前先清除所有旧标记
						baiduMap.clear();
						
						// 加标记
						int num = 0;
						// Each hotspot's coordinates go through the forward conversion into map
						// coordinates. Old markers are cleared only when the list is non-empty, so
						// an empty result leaves them on the map.
						for(Hotspot hotspot: HotActivity.this.hotspots){
							// 经纬度
							LatLng point = new LatLng(hotspot.latitude, hotspot.longitude);

	    					// 坐标换算
							CoordinateConverter converter  = new CoordinateConverter();
							converter.from(CoordType.COMMON);
							converter.coord(point);
							LatLng cgsPoint = converter.convert();
							
							// add marker overlay
							BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.location);
	
							// 加Marker
	    					MarkerOptions mp = new MarkerOptions().position(cgsPoint).icon(bd);
	    					
	    					// 保存索引位置
	    					Bundle bundle = new Bundle();
	    					// num grows in list order, so marker n carries index n.
	    					bundle.putInt("index", num);
	    					
	    					// 将索引位置放地图项中，便于标记点击事件处理
	    					baiduMap.addOverlay(mp).setExtraInfo(bundle);
							
							// 计数器
							num++;
	    				}
					}
				}else{
					progressView.setVisibility(View.GONE);
					messageView.setVisibility(View.GONE);
					refreshButton.setVisibility(View.GONE);
					
					if(hotspots != null){
						// 无法确认初始化位置
						if(myLatitude == -1 && myLongitude == -1){
							// With the position still unknown, the overlay stays up and the
							// refresh button lets the user retry.
							loadingView.setVisibility(View.VISIBLE);
							refreshButton.setVisibility(View.VISIBLE);
							
							return;
						} else{
							loadingView.setVisibility(View.GONE);
						}
						
						// 按距离排序
						Collections.sort(hotspots, new DistanceComparator());
						
						// 替换当前数据
						HotActivity.this.hotspots.clear();
						HotActivity.this.hotspots.addAll(hotspots);
						// Markers are removed while the list is shown; switching back to the map
						// fetches again and redraws them.
						baiduMap.clear();
						
						// 显示列表和底部工具栏
						listView.setVisibility(View.VISIBLE);
						bottomToolbar.setVisibility(View.VISIBLE);
						
						// 重新显示页面内容
						hotspotAdapter.notifyDataSetChanged();
					}else{
						// A failed fetch puts the error text on the refresh button, and tapping
						// that button retries.
						loadingView.setVisibility(View.VISIBLE);
						messageView.setVisibility(View.GONE);
						refreshButton.setText(getString(R.string.gethoterror));
						refreshButton.setVisibility(View.VISIBLE);
					}
					 
					// Ends the pull-to-refresh state after success or failure; the
					// unknown-position path returns before reaching this.
					listView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	    	// mapView is null after onDestroy.
	    	if (location == null || mapView == null){
	    		return;
	    	}
	    	
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if(followMyLocation) {
				// 第一次定位的时候跟踪当前位置
				followMyLocation = false;
				
				// 变更当前中心到当前位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
				// Centres on the raw fix, which is already in map coordinates.
				baiduMap.animateMapStatus(u);
			} 

			// 记录当前位置（经坐标转换）
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			
			// 坐标转换
		    LatLng cgsLatLng = toCommon(latLng);
			// Stored after toCommon so that query bounds and distances use the hotspots' own
			// coordinate system.
			myLatitude = cgsLatLng.latitude;
			myLongitude = cgsLatLng.longitude;

			// Pull-to-refresh is enabled only once a fix has arrived; setting it again on later
			// fixes is repeated on each one.
			listView.setOnLoadMoreListener(HotActivity.this);
			
			// 当前没有数据时查询一次
			if(hotspots == null || hotspots.size() == 0){
				// Fetches only while nothing is loaded, so it retries on every 60-second fix until
				// a non-empty list arrives.
				new HotFetchTask().execute();
			}
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header rows are subtracted so the position indexes the adapter's data.
		position = position - listView.getHeaderViewsCount();
		
		Intent intent = new Intent();
		intent.putExtra("ACCESSPOINT", ((Hotspot)hotspotAdapter.getItem(position)).sid);
		intent.setClass(this, AccessPointActivity.class);
		this.startActivity(intent);
	}
	
	class HotspotAdapter extends ArrayAdapter<Hotspot> {

		public HotspotAdapter(Context context, List<Hotspot> hotspots) {
			// -1 is passed as the layout because getView always inflates its own row layout.
			super(context, -1, hotspots);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(getContext(), R.layout.list_maplist_item, null);
			}

			Hotspot hotspot = getItem(position);
			// Text is filled in only for hotspots within radiusKm. The distance is shown in whole
			// metres, so 834.7 becomes 834.
			if(hotspot.distance <= radiusKm * 1000){
				((TextView)view.findViewById(R.id.tvHotName)).setText(hotspot.name);
				((TextView)view.findViewById(R.id.tvHotAddr)).setText(hotspot.address);
				((TextView)view.findViewById(R.id.tvdistance)).setText((int)hotspot.distance + "米");
			}

			return view;
		}
	}
	
	class DistanceComparator implements Comparator {

        public int compare(Object object1, Object object2) {// 实现接口中的方法  
            Hotspot p1 = (Hotspot)object1; // 强制转换  
            Hotspot p2 = (Hotspot)object2;  
            // Orders by ascending distance, and equal distances compare as 0.
            return p1.distance < p2.distance ? -1 : p1.distance == p2.distance ? 0 :1;
        }
    } 
	
	final class DistanceOptionAdapter extends ArrayAdapter<String> implements OnItemClickListener {

		
		/**
		 * Starts at 1, the 1 km option, which matches the default of radiusKm.
		 */
		private int selectedIndex = 1;

		public DistanceOptionAdapter(Context context, String[] resource) {
			super(context, -1, resource);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(getContext(), R.layout.singlelist_popwindow_item, null);
			}

			TextView textView = (TextView)view.findViewById(R.id.text1);
			ImageView imageView = (ImageView)view.findViewById(R.id.select);
			
			textView.setText(getItem(position));
			// Only the selected row shows the check image.
			if (position == selectedIndex)
				imageView.setVisibility(View.VISIBLE);
			else
				imageView.setVisibility(View.INVISIBLE);
			
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			
			// 记录选中项
			selectedIndex = position;
			
			// 根据选项设置搜寻半径（公里）
			switch (position){
				case 0:
					radiusKm = 0.5;
					break;
				case 1:
					radiusKm = 1;
					break;
				case 2:
					radiusKm = 5;
					break;
				case 3:
					radiusKm = 10;
					break;
			}
			
			// 判断当前位置存不存在
			if(myLatitude != -1){
				new HotFetchTask().execute();
			} else {
				Toast.makeText(HotActivity.this, R.string.no_location, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onRefresh(){
		// Pull-to-refresh fetches with the current mode and radius.
		new HotFetchTask().execute();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		
		super.onPause();
		MobclickAgent.onPageEnd("HotScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one handled in onOptionsItemSelected.
		menu.add(0, 0, 5, R.string.mylocation);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0:
				// Recentres only when the latitude is above 0, which also excludes the -1 unset
				// value.
				if(myLatitude > 0){
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude));
					baiduMap.animateMapStatus(u);
				}
				break;
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}
}
