/*
 * Lists nearby hotspots. On each resume it checks the network type through
 * MainActivity.checkNetworkType. On type 1 it requests a location through LocationHelper and, when
 * a last location is cached, stores its coordinates and starts HotSpotLoadTask with 500. On any
 * other type it shows a tip dialog and an empty list. getNearbyHotspots turns the hotspot JSON
 * from HotspotApiClient into Hotspot objects, each with its distance from the stored position.
 * Clicks open the user center, rerun the load, show a distance menu popup or open a web page.
 */
package com.nordetra.android.wlandialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordetra.android.wlandialer.user.UserCenterActivity;
import com.nordetra.android.wlandialer.user.UserSession;
import com.nordetra.android.wlandialer.view.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragment extends Fragment implements View.OnClickListener {

	HotSpotAdapter hotAdapter;


	View bottomTool;

	private ImageView userCenterIcon;

	ListView listView;

	PopupWindow distancePopup;

	private DistanceAdapter distanceMenuAdapter;

	private LocationCallback locationCallback;

	private LocationHelper locationHelper;

	View progressView;
	
	TextView messageView;

	private View rootView;

	TextView refreshButton;

	View loadingView;

	double unitScale = 1;
	private final double earthRadius = 6378137.0;

	/**
	 * Current position in degrees, copied in onResume from LocationHelper.lastLocation and used as
	 * the origin for distances and offsets.
	 */
	double latitude = -1;

	double longitude = -1;

	/**
	 * Menu labels for the distance popup, handed to DistanceAdapter, which also serves as the
	 * popup list's item click listener.
	 */
	private String[] distanceOptions = { "附近500米", "附近1000米", "附近5000米",
			"附近10000米" };
	private Handler handler = new RefreshHandler(this);

	// 按距离(公里)和方位角(度)推算当前位置偏移后的经度
	double offsetLongitude(double distance, double angle) {
		// One degree of latitude is taken as 111 km, and a degree of longitude as 111 km times
		// cos(latitude). Example: 1 km at angle 90 from latitude 60 adds 1 / (111 × 0.5) ≈ 0.018
		// degrees.
		return longitude + Math.sin(3.141592653589793 * angle / 180.0) * distance
				/ (111.0 * Math.cos(latitude * 3.141592653589793 / 180.0));
	}

	// 按距离(公里)和方位角(度)推算当前位置偏移后的纬度
	double offsetLatitude(double distance, double angle) {
		// Angle 0 points north: 111 km at angle 0 adds exactly 1 degree, while at angle 90 the
		// cosine is 0 and the latitude stays the same.
		return latitude + Math.cos(3.141592653589793 * angle / 180.0) * distance / 111.0;
	}

	/**
	 * Passes its four arguments unchanged to queryHotspots and builds a Hotspot from each JSON
	 * object. Returns a possibly empty list on success, or null when the request or any parsing
	 * step throws, clearing whatever was collected.
	 */
	final List getNearbyHotspots(double latitude, double latitude1,
			double latitude2, double latitude3) {
		List hotSpotList = null;
		hotSpotList = null;

		try {
			JSONArray localJSONArray = HotspotApiClient.getInstance().queryHotspots(latitude,
					latitude1, latitude2, latitude3);
			hotSpotList = new ArrayList();
			if (localJSONArray.length() > 0) {
				int i = 0;
				while (i < localJSONArray.length()) {
					JSONObject localJSONObject = (JSONObject) localJSONArray
							.get(i);
					Hotspot localHotspot = new Hotspot(
							localJSONObject.getString("sid"),
							localJSONObject.getString("name"),
							localJSONObject.getDouble("longitude"),
							localJSONObject.getDouble("latitude"),
							localJSONObject.getString("address"));
					double latitude4 = this.latitude;
					double hotSpotLatitude = this.longitude;
					double hotspotLatitude = localHotspot.latitude;
					double hotSpotlongitude = localHotspot.longitude;
					float[] arrayOfFloat = new float[1];
					// Distance in metres from the stored latitude and longitude to the hotspot,
					// written into arrayOfFloat[0] by Location.distanceBetween.
					Location.distanceBetween(latitude4, hotSpotLatitude,
							hotspotLatitude, hotSpotlongitude, arrayOfFloat);
					localHotspot.distance = arrayOfFloat[0];
					hotSpotList.add(localHotspot);
					i += 1;

				}
			}
			return hotSpotList;
		}catch(Exception ex){
			if(hotSpotList!=null){
				hotSpotList.clear();
				hotSpotList = null;
			}
			
		}

		return hotSpotList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center:
			startActivity(new Intent(getActivity(), UserCenterActivity.class));
			break;
		case R.id.refresh:
			// Reloads with no argument, whereas onResume passes 500.
			new HotSpotLoadTask(this).execute();
			break;
		case R.id.distance:
			View contentView = View.inflate(getActivity(),
					R.layout.distance_pop, null);
			ListView distanceListView = (ListView) contentView
					.findViewById(R.id.distancees);
			distanceListView.setAdapter(distanceMenuAdapter);
			distanceListView.setOnItemClickListener(distanceMenuAdapter);
			// The popup covers the whole screen. A background drawable is set so that touches
			// outside it and the back key can dismiss it.
			distancePopup = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			distancePopup.setFocusable(true);
			distancePopup.setTouchable(true);
			distancePopup.setContentView(contentView);
			distancePopup.setBackgroundDrawable(new BitmapDrawable());
			distancePopup.showAtLocation(rootView, Gravity.TOP|Gravity.LEFT, 0, 0);
			break;
		case R.id.guoman:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://wlan.vnet.cn/global/index.html");
			intent.setData(uri);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.maplist, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		userCenterIcon = (ImageView) rootView.findViewById(R.id.user_center);
		bottomTool = rootView.findViewById(R.id.bottom_tool);
		rootView.findViewById(R.id.guoman).setOnClickListener(this);
		rootView.findViewById(R.id.distance).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.lvMap);

		locationCallback = new LocationCallback(this);

		distanceMenuAdapter = new DistanceAdapter(this, getActivity(),
				distanceOptions);
		locationHelper = new LocationHelper(getActivity(), false);
		// init views
		progressView = rootView.findViewById(R.id.progress);
		messageView = ((TextView) rootView.findViewById(R.id.message));
		refreshButton = ((TextView) rootView.findViewById(R.id.refresh));
		refreshButton.setOnClickListener(this);
		loadingView = rootView.findViewById(R.id.loading);
		rootView.findViewById(R.id.user_center).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Stops location requests before the fragment goes away.
		locationHelper.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// The user-center icon reflects the login state on every resume.
		if (UserSession.isLoggedIn()) {
			userCenterIcon.setImageResource(R.drawable.person_center_0);
		} else {
			userCenterIcon.setImageResource(R.drawable.person_center_1);
		}
		// 首先判断用户此时网络是否是VnetWlan,如果不是的话, 弹出notification ,
		// 如果网络是vnetwlan的话,直接查询附近的热点

		int i = MainActivity.checkNetworkType(getActivity(), 1);

		// Only type 1 requests a location and loads hotspots; the early return skips the dialog
		// branch.
		if (MainActivity.checkNetworkType(getActivity(), 1) == 1) {
			// 已经在Vnetwlan网络下面
			loadingView.setVisibility(View.VISIBLE);
			bottomTool.setVisibility(View.VISIBLE);
			locationHelper.requestLocation(locationCallback);
			// Without a cached last location, no hotspot load starts in this call.
			if (LocationHelper.lastLocation != null) {
				latitude = LocationHelper.lastLocation.getLatitude();
				longitude = LocationHelper.lastLocation.getLongitude();
				// 查询附近的热点
				new HotSpotLoadTask(this).execute(500);
			}
			return;

		} else {
			String dialogMessage;
			// Type 3 shows R.string.mapDialer, type 0 shows R.string.noNetnotify, and any other
			// type shows R.string.netnologinnotify.
			if (i == 3) {
				// 是WLAN网络,暂且当作vnetdialer
				dialogMessage = getString(R.string.mapDialer);

			} else if (i == 0) {
				dialogMessage = getString(R.string.noNetnotify);
			}
			else {
				dialogMessage = getString(R.string.netnologinnotify);
			}
			AlertDialog dialog = new DialogBuilder(getActivity())
					.setIcon(R.drawable.icon).setTitle(R.string.tip)
					.setMessage(dialogMessage)
					.setPositiveButton(android.R.string.ok, null).create();
			
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.show();
			// An empty adapter clears earlier results, and the bottom bar and loading view are
			// hidden whenever the type is not 1.
			hotAdapter = new HotSpotAdapter(this , getActivity(), new ArrayList<>());
			listView.setAdapter(hotAdapter);
			bottomTool.setVisibility(View.GONE);
			hotAdapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
		}

	}
}
