/*
 * Shows the details of one access point, whose id arrives in the launching intent under the
 * ACCESSPOINT extra. onCreate reads that id and calls loadAccessPoint, which posts it as JSON to
 * the hot-spot detail endpoint. While the request runs, the callback shows a spinner dialog; a
 * successful reply becomes a ShopInfo that showAccessPoint writes into the layout. The
 * progressDialog field is created lazily in onStart and reused by the later callbacks.
 */
package com.nordetra.android.wlandialer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.ShopInfo;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;

import java.util.Date;

import org.json.JSONObject;

public class AccessPointActivity extends BaseSwipeBackActivity implements View.OnClickListener {
	private NordetraHttpUtil dataManager = NordetraHttpUtil.getInstance();
	private ProgressDialog progressDialog;

	private void loadAccessPoint(String sid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", sid);
			// Network-only policy with the body {"sid": sid}; on error the dialog is dismissed and
			// showAccessPoint gets null, which leaves the screen unchanged.
			dataManager.postWithPolicy("https://api.wifi-service.example/QueryWiFiHotDetail.ashx", CachePolicy.ONLY_NETWORK,
					jsonObject.toString(), null, new Callback() {

						@Override
						public void onError(Request request, Exception arg1) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showAccessPoint(null);
						}

						@Override
						public void onResponse(Response response) {

						}

						@Override
						public void onFinish() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

						@Override
						public void onStart() {
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(AccessPointActivity.this);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setMessage(getString(R.string.addData));
							}
							progressDialog.show();
						}

						@Override
						public void onSuccess(String result, int stateCode, Request request) {
							// The raw reply text is parsed by the ShopInfo constructor; onResponse
							// is left empty, so only this hook delivers data.
							ShopInfo shopInfo= new ShopInfo(result);
							showAccessPoint(shopInfo);
						}
					});
		} catch (Exception exp) {
			LogTool.e(exp);
		}
	}

	/**
	 * Unpacks opening hours stored one value per byte of an int, from high to low: open hour, open
	 * minute, close hour, close minute. For example 0x08001600 gives "08:00 - 22:00".
	 */
	public String formatTime(int time) {
		return String.format("%02d:%02d - %02d:%02d", time >> 24, time >> 16 & 0xFF, time >> 8 & 0xFF, time & 0xFF);
	}

	/**
	 * Text fields replace the layout's existing text only when non-empty, while all seven
	 * opening-hour rows are always set; a null shopInfo does nothing.
	 */
	public void showAccessPoint(ShopInfo shopInfo) {
		if (shopInfo != null) {
			try {
				TextView tv =  (TextView) findViewById(R.id.address);
				if (!TextUtils.isEmpty(shopInfo.getAddress())) {
					tv.setText(shopInfo.getAddress());
				}
				
				tv = (TextView) findViewById(R.id.city);
				if (!TextUtils.isEmpty(shopInfo.getCity())) {
					tv.setText(shopInfo.getCity());
				}
				
				tv = (TextView) findViewById(R.id.coverage);
				if (!TextUtils.isEmpty(shopInfo.getCoverage())) {
					tv.setText(shopInfo.getCoverage());
				}
				
				tv = (TextView) findViewById(R.id.district);
				if (!TextUtils.isEmpty(shopInfo.getDistrict())) {
					tv.setText(shopInfo.getDistrict());
				}
				
				tv = (TextView) findViewById(R.id.landmark);
				if (!TextUtils.isEmpty(shopInfo.getLandmark())) {
					tv.setText(shopInfo.getLandmark());
				}
				
				tv = (TextView) findViewById(R.id.name);
				if (!TextUtils.isEmpty(shopInfo.getName())) {
					tv.setText(shopInfo.getName());
				}
				
				tv = (TextView) findViewById(R.id.province);
				if (!TextUtils.isEmpty(shopInfo.getProvince())) {
					tv.setText(shopInfo.getProvince());
				}
				
				tv = (TextView) findViewById(R.id.type);
				if (!TextUtils.isEmpty(shopInfo.getType())) {
					tv.setText(shopInfo.getType());
				}
				
				tv = (TextView) findViewById(R.id.open_mon);
				tv.setText(formatTime(shopInfo.getOpenMon()));
				
				tv = (TextView) findViewById(R.id.open_fri);
				tv.setText(formatTime(shopInfo.getOpenFri()));
				
				tv = (TextView) findViewById(R.id.open_sat);
				tv.setText(formatTime(shopInfo.getOpenSat()));
				
				tv = (TextView) findViewById(R.id.open_sun);
				tv.setText(formatTime(shopInfo.getOpenSun()));
				
				tv = (TextView) findViewById(R.id.open_thu);
				tv.setText(formatTime(shopInfo.getOpenThu()));
				
				tv = (TextView) findViewById(R.id.open_tue);
				tv.setText(formatTime(shopInfo.getOpenTue()));
				
				tv = (TextView) findViewById(R.id.open_wed);
				tv.setText(formatTime(shopInfo.getOpenWed()));
				// Date.getDay returns 0 for Sunday up to 6 for Saturday, and the matching row tr0
				// to tr6 gets a fixed opaque background colour.
				Date now = new Date();
				switch(now.getDay()) {
				case 0:findViewById(R.id.tr0).setBackgroundColor(0xFFFFFACD);break;
				case 1:findViewById(R.id.tr1).setBackgroundColor(0xFFFFFACD);break;
				case 2:findViewById(R.id.tr2).setBackgroundColor(0xFFFFFACD);break;
				case 3:findViewById(R.id.tr3).setBackgroundColor(0xFFFFFACD);break;
				case 4:findViewById(R.id.tr4).setBackgroundColor(0xFFFFFACD);break;
				case 5:findViewById(R.id.tr5).setBackgroundColor(0xFFFFFACD);break;
				case 6:findViewById(R.id.tr6).setBackgroundColor(0xFFFFFACD);break;
				}
			} catch (Exception exp) {
				LogTool.e(exp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_access_point);
			// If the intent has no extras this lookup throws and is only logged, so nothing loads
			// and the activity stays open.
			Bundle bundle = getIntent().getExtras();
			String sid = bundle.getString("ACCESSPOINT");
			// A missing or empty id closes the screen without sending any request.
			if (TextUtils.isEmpty(sid)) {
				finish();
			}else {
				loadAccessPoint(sid);
				findViewById(R.id.back).setOnClickListener(this);
			}
		} catch (Exception exp) {
			LogTool.e(exp);
		}
	}
	/**
	 * Pause and resume are reported to the statistics agent, with resume tagged by this class's
	 * simple name.
	 */
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this, this.getClass().getSimpleName());
	}
}
