/*
 * Shows Wi-Fi hotspots around the user, either as markers on a Baidu map or as a list sorted by
 * distance, with a button to switch between the two. Location fixes, map pans and zooms, the
 * refresh control, pull-to-refresh and the radius popup all lead to queryVisibleArea. That method
 * builds a northwest/southeast box and passes it to queryHotspots, which posts the box and works
 * out each result's distance from currentLatitude/currentLongitude. showHotspots then sorts the
 * results into the shared hotspots list, which backs both the markers, through their "index"
 * extra, and HotspotAdapter. The isLoadind flag lets only one request run at a time.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PoiItem;
import com.nordetra.android.wlandialer.util.LocationHelper;
import com.nordetra.android.wlandialer.util.BitmapUtil;
import com.nordetra.android.wlandialer.view.CustomListView;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;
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
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Display all hotspot around current location
 */
public class HotActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomListView.OnRefreshListener {
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private View bottomToolBar;
    private CustomListView listView;
    private RelativeLayout rootLayout;
    private RelativeLayout listLayout;
    private View progressView;
    private TextView messageView;
    private ImageView mapModelButton;
    private TextView refreshView;
    private View loadingView;
    private HotspotAdapter hotspotAdapter;
    private PopupWindow distancePopup;
    private DistanceOptionAdapter distanceAdapter;
    /**
     * Used in two ways: in list mode it sets the half-side of the query square, and it filters
     * list results once multiplied by 1000 to get metres. DistanceOptionAdapter changes it to 0.5,
     * 1, 5 or 10.
     */
    private double radiusKm = 1.0;  // 选择检索离开默认为1千米
    /**
     * -1 means no position yet, and different methods test for it differently: showHotspots checks
     * both coordinates, DistanceOptionAdapter checks latitude only, and the options menu requires
     * latitude above 0. Once set, the values are coordinates after CoordinateConverter.
     */
    private double currentLatitude = -1;
    private double currentLongitude = -1;
    /**
     * The same list instance is handed to HotspotAdapter in onCreate, so clearing it and refilling
     * it, then calling notifyDataSetChanged, is enough to refresh the list. A marker's "index"
     * extra is a position in this list.
     */
    private List<PoiItem> hotspots = new ArrayList<PoiItem>();
    /**
     * Starts in map mode. Each query passes the mode as isVisibleBounds so that its callback can
     * tell whether the mode changed while it was running.
     */
    private boolean mapMode = true;
    /**
     * Cleared by the first location fix, so the map centres itself on the user only once.
     */
    private boolean firstLocation = true;

    // 定位相关
    LocationClient locationClient;

    // 地图相关
    MapView mapView;
    BaiduMap baiduMap;

    public BaiduLocationReceiver locationReceiver = new BaiduLocationReceiver();
    /**
     * Map coordinates of the screen's top-left and bottom-right pixels. They stay null until the
     * map listener sees a finished status change at zoom 15 or more, and queryVisibleArea reads
     * them in map mode.
     */
    private LatLng topLeft;
    private LatLng bottomRight;
    private NordetraHttpUtil httpClnt = NordetraHttpUtil.getInstance();
    /**
     * Holds the last info window shown. The map click listener only hides windows once this is
     * non-null.
     */
    private InfoWindow infoWindow;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * True from onStart2 until the response is handled. queryHotspots does nothing while it is
     * set.
     */
    private boolean isLoadind = false;

    /**
     * Moves the current latitude by distance km along a compass bearing in degrees (0 is north,
     * clockwise), using about 111 km per degree. For example, distance 1.4142 at 315°: cos 315° =
     * 0.7071, so 1.4142 × 0.7071 / 111 ≈ +0.009009°, which is north.
     */
    private double offsetLatitude(double distance, double angle) {
        double latReturn = currentLatitude
                + (distance / 111) * Math.cos((Math.PI * angle / 180));
        return latReturn;
    }

    /**
     * Divides by cos(latitude) because a degree of longitude shrinks away from the equator. At
     * latitude 30°, 1 km east gives 0.009009 / 0.8660 ≈ 0.010403°. A sine below zero (bearing
     * 315°) moves west.
     */
    private double offsetLongitude(double distance, double angle) {
        double longReturn = currentLongitude
                + ((distance / 111) / Math.cos(currentLatitude * (Math.PI / 180)))
                * Math.sin((Math.PI * angle / 180));
        return longReturn;
    }

    /**
     * Returns the distance in metres as worked out by Location.distanceBetween, widened from
     * float.
     */
    private double distance(double lat1, double long1, double lat2, double long2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, long1, lat2, long2, result);
        return result[0];
    }

    /**
     * 查询当前位置附件的热点
     *
     * @param nwLongitude     - 西北点经度
     * @param nwLatitude      - 西北点纬度
     * @param seLongitude     - 东南点经度
     * @param seLatitude      - 东南点纬度
     * @param isVisibleBounds - 是否为窗体大小
     */
    private void queryHotspots(final double nwLongitude, final double nwLatitude,
                               final double seLongitude, final double seLatitude, final boolean isVisibleBounds) {
        try {

            // While a request is in flight, further calls are dropped, not queued. The flag is set
            // in onStart2 and cleared on failure, on a parse exception, or once the result list is
            // read, even an empty one.
            if (!isLoadind) {
                // Sends the four corners as strings in a JSON body. Any JSON error here reaches
                // the outer catch, and then no request is sent.
                JSONObject p = new JSONObject();
                p.put("nw_longitude", String.valueOf(nwLongitude));
                p.put("nw_latitude", String.valueOf(nwLatitude));
                p.put("se_longitude", String.valueOf(seLongitude));
                p.put("se_latitude", String.valueOf(seLatitude));

                // 如果不是窗口大小,显示进度条
                httpClnt.postWithPolicy("https://wificlient.example/QueryWiFiHot.ashx", CachePolicy.ONLY_NETWORK, p.toString(), null, new Callback() {
                            // Expects a "result" array. If it is missing or the content is not
                            // JSON, the catch below clears the flag and shows the error state.
                            @Override
                            public void onSuccess(String content, int statusCode, Request response) {
                                try {
                                    JSONObject json = new JSONObject(content);

                                    JSONArray poiList = json.getJSONArray("result");
                                    isLoadind = false;
                                    // The mode changed while this request was in flight, so
                                    // the area of the current mode is asked for instead.
                                    if (isVisibleBounds != mapMode) {
                                        queryVisibleArea();
                                        return;
                                    }
                                    // In list mode, each item farther than radiusKm × 1000 metres
                                    // is dropped. The list-mode box is a square of side 2 ×
                                    // radius, and its corners lie about 1.41 × radius away, so
                                    // this cuts the square down to a circle. With radius 1 km, an
                                    // item at 1200 m inside the box is left out.
                                    ArrayList<PoiItem> items = new ArrayList<>();
                                    if (poiList.length() >= 1) {
                                        for (int i = 0; i < poiList.length(); i++) {
                                            JSONObject sp = (JSONObject) poiList.get(i);
                                            PoiItem hpi = new PoiItem(sp);
                                            // 加距离
                                            hpi.distance = distance(currentLatitude, currentLongitude,
                                                    hpi.latitude, hpi.longitude);
                                            if (!isVisibleBounds) {
                                                if (hpi.distance <= radiusKm * 1000) {
                                                    items.add(hpi);
                                                }
                                            } else {
                                                items.add(hpi);
                                            }
                                        }
                                        // Map-mode results are kept in full, because the box is
                                        // already the visible screen.
                                        showHotspots(items);
                                    } else if (!isVisibleBounds) {
                                        // List mode shows the empty result. In map mode nothing
                                        // is redrawn, so the previous markers stay on screen.
                                        showHotspots(items);
                                    }
                                } catch (Exception e) {
                                    // showHotspots(null) shows the error text in list mode. In map
                                    // mode it redraws whatever hotspots already holds.
                                    LogTool.e(e);
                                    isLoadind = false;
                                    showHotspots(null);
                                }
                            }

                            @Override
                            public void onResponse(Response r) {

                            }

                            @Override
                            public void onStart2() {
                                // In list mode the list is hidden and the progress indicator and
                                // loading message take its place. Map mode gives no visible sign
                                // that a request is running.
                                isLoadind = true;
                                if (!isVisibleBounds) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    progressView.setVisibility(View.VISIBLE);
                                    messageView.setText(R.string.addData);
                                    messageView.setVisibility(View.VISIBLE);
                                    refreshView.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                // Network failure takes the same path as a parse error: the flag
                                // is cleared and the null-items state is shown.
                                isLoadind = false;
                                showHotspots(null);
                            }

                            @Override
                            public void onFinish() {

                            }
                        }
                );

            }

        } catch (Exception e) {
            // Catches failures while building the request, such as JSON put errors.
            LogTool.e(e);
        }
    }

    /**
     * 数据请求后显示热点
     */
    private void showHotspots(ArrayList<PoiItem> items) {
        try {
            // In map mode, non-null items replace hotspots, sorted nearest first, unless there is
            // no position yet; in that case it returns without drawing. Null items just redraw the
            // current hotspots.
            if (mapMode) {
                if (items != null) {
                    if (currentLatitude == -1 && currentLongitude == -1) {
                        return;
                    }
                    Collections.sort(items, new DistanceComparator());
                    hotspots.clear();
                    hotspots.addAll(items);
                }

                // 在地图上显示热点
                if (hotspots != null && hotspots.size() > 0) {
                    // Removes every overlay before the markers are added again. If hotspots is
                    // empty this is skipped, so old markers stay.
                    baiduMap.clear();
                    // The counter follows the order of hotspots, and that position is stored as
                    // "index" for onMarkerClick. The list must therefore not be reordered without
                    // drawing the markers again.
                    int i = 0;
                    for (PoiItem shp : hotspots) {
                        LatLng c = new LatLng(shp.getLatitude(), shp.getLongitude());

                        // Each point goes through CoordinateConverter from the COMMON type before
                        // it becomes a marker position, the same step used on the query corners
                        // and on the current position.
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordinateConverter.CoordType.COMMON);
                        converter.coord(c);
                        c = converter.convert();

                        // 用图形表示点位
                        BitmapDescriptor hotspotMark = BitmapDescriptorFactory.fromResource(R.drawable.location);
                        MarkerOptions ooA = new MarkerOptions().position(c).icon(hotspotMark);
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i++);
                        baiduMap.addOverlay(ooA).setExtraInfo(bundle);
                    }
                }
            } else {
                // List mode hides the progress, message and refresh views first, then shows one of
                // three states: no position, data, or error.
                progressView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                // 结果不为空时,刷新列表显示数据
                if (items != null) {
                    // With no position, distances mean nothing. The refresh view is shown with its
                    // current text, and the method returns before onRefreshComplete.
                    if (currentLatitude == -1 && currentLongitude == -1) {
                        loadingView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.VISIBLE);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Collections.sort(items, new DistanceComparator());
                    hotspots.clear();
                    hotspots.addAll(items);
                    listView.setVisibility(View.VISIBLE);
                    bottomToolBar.setVisibility(View.VISIBLE);
                    // The adapter wraps hotspots itself, so this notification is what redraws the
                    // rows.
                    hotspotAdapter.notifyDataSetChanged();
                } else {
                    // Null items show the error text on the refresh view. Tapping it goes through
                    // onClick as R.id.refresh and runs the query again.
                    loadingView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                    refreshView.setText(getString(R.string.gethoterror));
                    refreshView.setVisibility(View.VISIBLE);
                }
                // Ends the pull-to-refresh indicator after data or after an error.
                listView.onRefreshComplete();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 显示过滤对话框
     */
    private void showDistancePopup() {
        // Builds a new full-screen PopupWindow on every call and stores it in distancePopup so
        // that DistanceOptionAdapter can dismiss it. The adapter acts as both the row source and
        // the click listener.
        try {
            View view = View.inflate(this, R.layout.distance_pop, null);
            ListView lvDistanceOption = (ListView) view.findViewById(R.id.distancees);
            lvDistanceOption.setAdapter(distanceAdapter);
            lvDistanceOption.setOnItemClickListener(distanceAdapter);

            distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            distancePopup.setFocusable(true);
            distancePopup.setTouchable(true);
            distancePopup.setContentView(view);
            // A background drawable is set together with focusable so the popup can be dismissed
            // by the back key or a touch outside it.
            distancePopup.setBackgroundDrawable(new BitmapDrawable());
            distancePopup.showAtLocation(bottomToolBar, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 查询可视范围,以应用过滤条件
     */
    private void queryVisibleArea() {
        try {

            // 更具排序距离确定WIFI热点范围
            // 西北点
            double nwLongitude = 0;
            double nwLatitude = 0;
            double seLongitude = 0;
            double seLatitude = 0;

            // Map mode queries the visible screen area, using the corners saved by the map status
            // listener and converted in the same way as marker points.
            if (mapMode) { //查询窗口内的
                CoordinateConverter converter1 = new CoordinateConverter();
                converter1.from(CoordinateConverter.CoordType.COMMON);
                converter1.coord(topLeft);
                LatLng desLatLng1 = converter1.convert();

                CoordinateConverter converter2 = new CoordinateConverter();
                converter2.from(CoordinateConverter.CoordType.COMMON);
                converter2.coord(bottomRight);
                LatLng desLatLng2 = converter2.convert();


                // If either corner cannot be converted, no query is made.
                if (desLatLng1 == null || desLatLng2 == null) {
                    return;
                }
                nwLongitude = desLatLng1.longitude;
                nwLatitude = desLatLng1.latitude;
                seLongitude = desLatLng2.longitude;
                seLatitude = desLatLng2.latitude;
            } else {
                // 算出查询范围的左上,右下
                // 左上
                nwLongitude = offsetLongitude(radiusKm * Math.sqrt(2), 315d);
                nwLatitude = offsetLatitude(radiusKm * Math.sqrt(2), 315d);

                // 右下
                seLongitude = offsetLongitude(radiusKm * Math.sqrt(2), 135d);
                seLatitude = offsetLatitude(radiusKm * Math.sqrt(2), 135d);

            }
            // 查询热点,查询结果在做过滤
            queryHotspots(nwLongitude, nwLatitude, seLongitude, seLatitude, mapMode);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Pull-to-refresh. BaiduLocationReceiver attaches this listener only after a location fix
     * arrives.
     */
    @Override
    public void onRefresh() {
        queryVisibleArea();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.refresh:
                    queryVisibleArea();
                    break;
                case R.id.distance:
                    showDistancePopup();
                    break;
                // Opens a web page through ACTION_VIEW in whatever app handles it.
                case R.id.guoman:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("http://wlan.example/global/index.html"));
                    startActivity(intent);
                    break;
                // Switches mode, swaps the map and list containers, and asks again for the new
                // mode's area. If a request is still running, this call is dropped by the flag;
                // the running request's callback sees the mode mismatch and queries again.
                case R.id.btnMapModel:
                    if (mapMode) {
                        mapMode = false;
                        mapView.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                    } else {
                        mapMode = true;
                        mapView.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                    }
                    queryVisibleArea();
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On KitKat and later the status bar is translucent, so the root layout gets top
            // padding equal to its height to keep content out from under it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // The map SDK is initialised before setContentView inflates the layout that contains
            // the MapView.
            SDKInitializer.initialize(getApplicationContext());
            setContentView(R.layout.maplist);
            bottomToolBar = findViewById(R.id.bottom_tool);
            rootLayout = (RelativeLayout) findViewById(R.id.map_list_root);
            // 设置顶部padding
            int statuBarHeight = BitmapUtil.getStatusBarHeight(getApplicationContext());
            rootLayout.setPadding(0, statuBarHeight, 0, 0);

            findViewById(R.id.guoman).setOnClickListener(this);
            findViewById(R.id.distance).setOnClickListener(this);
            // 列表相关
            listView = (CustomListView) findViewById(R.id.lvMap);
            listView.setOnItemClickListener(this);
            mapModelButton = (ImageView) findViewById(R.id.btnMapModel);
            mapModelButton.setOnClickListener(this);
            listLayout = (RelativeLayout) findViewById(R.id.layoutList);
            progressView = findViewById(R.id.progress);
            messageView = (TextView) findViewById(R.id.message);
            refreshView = (TextView) findViewById(R.id.refresh);
            refreshView.setOnClickListener(this);
            loadingView = findViewById(R.id.loading);
            // The adapter is built on the shared hotspots list, not on a copy made here.
            hotspotAdapter = new HotspotAdapter(this, hotspots);
            listView.setAdapter(hotspotAdapter);
            // The order of the string array must match the radius switch in
            // DistanceOptionAdapter.onItemClick, where 0 is 0.5 km, 1 is 1 km, 2 is 5 km and 3 is
            // 10 km.
            distanceAdapter = new DistanceOptionAdapter(this, getResources().getStringArray(R.array.hot_location));

            findViewById(R.id.guoman).setOnClickListener(this);
            findViewById(R.id.back).setOnClickListener(this);
            findViewById(R.id.distance).setOnClickListener(this);

            mapView = (MapView) findViewById(R.id.map);

            baiduMap = mapView.getMap();

            // 开启定位图层，地图上就能显示定位标示
            baiduMap.setMyLocationEnabled(true);

            // 设置地图缩放级别为15
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
            baiduMap.setMapStatus(msu);

            // 关闭百度默认的白模
            baiduMap.setBuildingsEnabled(false);

            /**
             *  监听地图状态更改，缩放级别不小于15时查询一次数据，
             *  视图移动超过1000米时再查询
             */
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                // The map centre at the time of the last query. It is null until the first query
                // and moves only when a new query is made.
                private LatLng ptr;

                @Override
                public void onMapStatusChangeStart(MapStatus arg0) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus status) {
                    // The first finished change at zoom 15 or more maps the screen's (0,0) and
                    // (width, height) pixels to map coordinates and queries that area. On that
                    // same call the distance below is 0, so no second query follows.
                    try {
                        //若ptr为null并且当前缩放级别大于等于15，执行查询
                        if (ptr == null && baiduMap.getMapStatus().zoom >= 15) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            Projection p = baiduMap.getProjection();
                            topLeft = p.fromScreenLocation(new Point(0, 0));
                            bottomRight = p.fromScreenLocation(new Point(dm.widthPixels, dm.heightPixels));
                            ptr = status.target;
                            queryVisibleArea();
                        }

                        // 判断视图移动距离是否大于1000
                        double distance = DistanceUtil.getDistance(ptr, status.target);
                        // ptr moves only when a query is made, so the 1000 m is measured from
                        // where the last query was made.
                        if (distance > 1000 && baiduMap.getMapStatus().zoom >= 15) {
                            ptr = status.target;
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            Projection p = baiduMap.getProjection();
                            topLeft = p.fromScreenLocation(new Point(0, 0));
                            bottomRight = p.fromScreenLocation(new Point(dm.widthPixels, dm.heightPixels));
                            queryVisibleArea();
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onMapStatusChange(MapStatus arg0) {

                }
            });
            /**
             * 监听地图单击事件，当地图信息窗口不为null的时候，隐藏信息窗口
             */
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public boolean onMapPoiClick(MapPoi m) {
                    return false;
                }

                @Override
                public void onMapClick(LatLng arg0) {
                    // 点击地图后隐藏吸附框
                    if (infoWindow != null) {
                        baiduMap.hideInfoWindow();
                    }
                }
            });
            /**
             * 当点击Marker的时候，显示信息窗口
             */
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // The "index" extra set in showHotspots picks the PoiItem out of hotspots.
                        final int index = marker
                                .getExtraInfo().getInt("index");
                        if (hotspots != null && hotspots.size() > 0) {
                            final PoiItem item = hotspots.get(index);
                            final View mapView = getLayoutInflater().inflate(
                                    R.layout.popup_map_info, null);

                            TextView tvMapBubble = (TextView) mapView
                                    .findViewById(R.id.map_bubble);
                            tvMapBubble.setText(item.getName());

                            TextView tvMapAddr = (TextView) mapView.findViewById(R.id.map_add);
                            tvMapAddr.setText(item.getAddress());
                            // 创建一个图以显示InfoWindow
                            LatLng itemLocation = marker.getPosition();
                            BitmapDescriptor bd = BitmapDescriptorFactory
                                    .fromView(mapView);
                            //将地图坐标转化为屏幕坐标
                            Point point = baiduMap.getProjection().toScreenLocation(itemLocation);
                            // The marker's screen point is moved up 7 pixels and turned back into
                            // a map position. With the -47 y offset this places the window above
                            // the marker icon.
                            point.y -= 7;//调整Y轴位置
                            //将屏幕坐标转化为地图坐标
                            LatLng ll = baiduMap
                                    .getProjection()
                                    .fromScreenLocation(
                                            point);
                            // 将信息窗口显示在热点的上面
                            infoWindow = new InfoWindow(bd, ll, -47,
                                    new InfoWindow.OnInfoWindowClickListener() {

                                        @Override
                                        public void onInfoWindowClick() {
                                            // 启动接入点
                                            Intent intent = new Intent();
                                            // Tapping the window opens AccessPointActivity with
                                            // the item's sid under "ACCESSPOINT", the same key the
                                            // list click uses.
                                            intent.putExtra("ACCESSPOINT", item.getSid());
                                            intent.setClass(HotActivity.this, AccessPointActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                            baiduMap.showInfoWindow(infoWindow);
                        }

                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                    // Returning true marks the marker click as handled by this listener.
                    return true;
                }
            });

            // Asks for a GPS-enabled fix every 60000 ms in bd09ll coordinates. Each fix goes to
            // locationReceiver.
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(locationReceiver);
            LocationClientOption locationClientOption = new LocationClientOption();
            locationClientOption.setOpenGps(true); //设置打开GPS
            locationClientOption.setScanSpan(60000); //间隔定位
            locationClientOption.setCoorType("bd09ll"); //设置坐标类型
            locationClient.setLocOption(locationClientOption);
            locationClient.start();

            // Takes the last known position, if there is one, so distances can be worked out
            // before this client's first fix. It is converted in the same way as live fixes.
            if (LocationHelper.lastLocation != null) {

                LatLng c = new LatLng(LocationHelper.lastLocation.getLatitude(),
                        LocationHelper.lastLocation.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                converter.coord(c);
                c = converter.convert();
                currentLatitude = c.latitude;
                currentLongitude = c.longitude;
            }

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the case handled in onOptionsItemSelected.
        menu.add(0, 0, 5, R.string.mylocation);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops location updates and destroys the map. mapView is set to null so a location callback
     * arriving late fails the receiver's mapView != null check and does nothing.
     */
    @Override
    public void onDestroy() {
        try {
            // 关闭定位
            locationClient.stop();
            //关闭定位图层
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            mapView = null;
            super.onDestroy();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        try {
            // 启动接入点查看界面
            Intent intent = new Intent();
            // List positions include the CustomListView header views, so their count is subtracted
            // to get the adapter index.
            intent.putExtra("ACCESSPOINT", hotspotAdapter.getItem(pos - listView.getHeaderViewsCount()).getSid());
            intent.setClass(HotActivity.this, AccessPointActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // 取到用户当前最新定位，并将视图中心移动到该点
                case 0:
                    // A latitude above 0 counts as a known position here. The map animates to it
                    // without changing zoom.
                    if (currentLatitude > 0) {
                        // 将定位显示到地图上
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude));
                        baiduMap.animateMapStatus(msu);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The map view is paused before super.onPause and resumed before super.onResume, and the
        // two analytics page calls are paired in the same way.
        mapView.onPause();
        super.onPause();
        StatisticsAgent.onPause(this);
        com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        try {
            mapView.onResume();
            super.onResume();
            StatisticsAgent.onResume(this, getClass().getSimpleName());
            com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } catch (Exception e) {
                LogTool.e(e);
        }
    }

    /**
     * Sorts PoiItems by their distance field in ascending order. It is a raw Comparator that casts
     * its arguments, so it works only on lists of PoiItem.
     */
    class DistanceComparator implements Comparator {
        public int compareDistance(PoiItem o1, PoiItem o2) {
            if (o1.distance < o2.distance) {
                return -1;
            } else if (o1.distance == o2.distance) {
                return 0;
            }
            return 1;
        }

        @Override
        public int compare(Object obj1, Object obj2) {

            return compareDistance((PoiItem) obj1, (PoiItem) obj2);

        }
    }

    /**
     * The -1 resource id is never used for inflation, because getView inflates list_maplist_item
     * itself and reuses convertView when there is one.
     */
    class HotspotAdapter extends ArrayAdapter<PoiItem> {

        public HotspotAdapter(Context context, List<PoiItem> list) {
            super(context, -1, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                if (v == null) {
                    v = View.inflate(getContext(), R.layout.list_maplist_item, null);
                }
                PoiItem hpi = getItem(position);
                // 在有效查询范围内的
                if (hpi.distance <= radiusKm * 1000) {
                    ((TextView) v.findViewById(R.id.tvHotName)).setText(hpi.getName());
                    ((TextView) v.findViewById(R.id.tvHotAddr)).setText(hpi.getAddress());
                    ((TextView) v.findViewById(R.id.tvdistance)).setText((int) hpi.distance + getResources().getString(R.string.rice));
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            return v;
        }

    }

    /**
     * Backs the radius popup and also handles its clicks. selectedIndex starts at 1 to match the
     * default radius of 1 km.
     */
    class DistanceOptionAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
        private int selectedIndex = 1;

        public DistanceOptionAdapter(Context context, String[] distanceOption) {
            super(context, -1, distanceOption);
        }

        /*
         * 显示距离选择视图
		 */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                if (v == null) {
                    v = View.inflate(getContext(), R.layout.singlelist_popwindow_item, null);
                }

                TextView textView = (TextView) v.findViewById(R.id.text1);
                ImageView select = (ImageView) v.findViewById(R.id.select);

                textView.setText(getItem(position));
                // Only the selected row shows its mark; the others use INVISIBLE, which keeps the
                // row layout the same.
                if (position == selectedIndex) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
            try {
                if (distancePopup != null) {
                    distancePopup.dismiss();
                }

                // The position is stored even if it is outside 0–3. In that case the switch leaves
                // radiusKm as it was, and no row shows the mark.
                selectedIndex = pos;
                // 处理半径
                switch (pos) {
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
                // 进行查询条件
                if (currentLatitude != -1) {
                    queryVisibleArea();
                } else {
                    Toast.makeText(HotActivity.this, R.string.no_location, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

    }

    /**
     * Receives every location fix. It moves the "my location" layer, pans the map on the first fix
     * only, and updates currentLatitude/currentLongitude.
     */
    public class BaiduLocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                if (location != null && mapView != null) {
                    // Direction is fixed at 100 and accuracy uses the fix's radius. The map gets
                    // the unconverted coordinates.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius()) //精度半径
                            .direction(100.0f) //方向
                            .latitude(location.getLatitude()) //纬度
                            .longitude(location.getLongitude()).build(); //经度
                    //为系统的baiduMap对象设置定位数据 这一步做了之后，地图上就能显示定位标示
                    baiduMap.setMyLocationData(locData);

                    if (firstLocation) {
                        // 将定位显示到地图上,只在定位成功后移动一次视图
                        firstLocation = false;
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                        baiduMap.animateMapStatus(msu);
                    }

                    LatLng c = new LatLng(location.getLatitude(), location.getLongitude());
                    // 将google地图、soso地图、aliyun地图、mapabc地图和amap地图所用坐标转换成百度坐标
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.COMMON);// 设置需转换的源坐标类型
                    converter.coord(c);// 设置需要转换的坐标
                    c = converter.convert();
                    // Only the converted coordinates are stored, and later distance calculations
                    // and queries use them.
                    currentLatitude = c.latitude;
                    currentLongitude = c.longitude;

                    // Pull-to-refresh is enabled only once a position exists, so onRefresh never
                    // queries from the -1 sentinel.
                    listView.setOnRefreshListener(HotActivity.this);
                    // Later fixes only update the position. Distances of items already loaded are
                    // not worked out again; that happens only on the next query.
                    if (hotspots == null || hotspots.size() == 0) {
                        queryVisibleArea();
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

    }

}
