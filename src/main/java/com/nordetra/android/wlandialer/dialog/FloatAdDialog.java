/*
 * Shows a one-image ad dialog built from a DetailResponse, with a go-to button and a close button.
 * The constructor inflates the layout and wires both buttons through initViews. showAd loads the
 * ad image and calls show() only once loading completes; it then logs a show event and fires the
 * impression tracking URLs. A go-to click logs an analytics event, posts a click record through
 * reportClick and dismisses the dialog. onCreate attaches the view that was already inflated.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.click.BannerClickListener;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.data.DetailResponse;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;

import org.json.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class FloatAdDialog extends Dialog {
	private Context context;
	private ImageView adImage;

	
	private Button gotoButton;
	private FrameLayout closeButton;

	private DetailResponse adResponse;

	private View contentView;
	
	/**
	 * The startbg drawable fills the view while loading, for an empty URI and on failure. The
	 * bitmap is cached on disk, not in memory, and the view is reset before each load.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.startbg)
    .showImageForEmptyUri(R.drawable.startbg)
    .showImageOnFail(R.drawable.startbg)
    .resetViewBeforeLoading(true)
    .cacheInMemory(false)
    .cacheOnDisk(true)
    .build();

	public FloatAdDialog(Context context,int theme,DetailResponse response) {
		super(context, theme);
		this.context = context;

		this.adResponse = response;
		// The view is inflated here rather than in onCreate so that initViews can find the child
		// views at once; onCreate later installs this same view as the content.
		contentView = LayoutInflater.from(context).inflate(R.layout.float_dialog, null);

		initViews();
	}

	// Fires every "sm_imp" tracking URL of the ad
	private void reportImpressions(DetailResponse response) {
		try {
			// With a null track list nothing is sent. Responses are ignored because every callback
			// is empty, and any exception ends the loop and is logged.
			if (response.getTracks() != null) {
				int size = response.getTracks().size();

				for (int i = 0; i < size; i++) {
					if ("sm_imp".equals(response.getTracks().get(i).getType())) {

						NordetraHttpUtil
								.getInstance()
								.getWithPolicy(response.getTracks().get(i).getUrl(), CachePolicy.ONLY_NETWORK, null,
										new Callback() {

											@Override
											public void onStart2() {

											}

											@Override
											public void onFailure(Request req, Exception e) {
												
											}

											@Override
											public void onResponse(Response httpResponse) {
												
											}

											@Override
											public void onSuccess(String content, int status, Request req) {
											}

											@Override
											public void onFinish() {
												
											}
										});

					}
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void initViews() {
		try {
			adImage = (ImageView) contentView.findViewById(R.id.float_window_ad_image);
			gotoButton = (Button) contentView.findViewById(R.id.goto_button);
			closeButton = (FrameLayout) contentView.findViewById(R.id.close_button);

			// The views are always looked up, but listeners are attached only when context,
			// response and info are all present. Without them, both buttons have no handlers.
			if (context != null && adResponse != null && adResponse.getInfo()!=null) {
				AdClickEvent event = new AdClickEvent(adResponse.getInfo().getActType(), adResponse.getInfo().getUri(), adResponse.getInfo().getTitle(),
						"floatADclick", adResponse.getInfo().getStid(), adResponse.getTracks());

				// The AdClickEvent carries the act type, uri, title, the label "floatADclick",
				// stid and the tracks. The callback then records "goto_float_ad", calls
				// reportClick and dismisses, in that order.
				BannerClickListener clickListener = new BannerClickListener(event,new BannerClickListener.Callback() {
					
					@Override
					public void onClicked(View view) {
						com.umeng.analytics.MobclickAgent.onEvent(getContext(), "goto_float_ad");
						
						reportClick();
						dismiss();
					}
				});

				gotoButton.setOnClickListener(clickListener);

				// With a null desc, the button keeps the text from the layout.
				if(adResponse.getInfo().getDesc()!=null){
					gotoButton.setText(adResponse.getInfo().getDesc());
				}
				
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						StatisticsAgent.addEvent("1", "floatADClose", "");
						dismiss();

					}
				});
			}

		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	
	/**
	 * Builds the device-info JSON with a timestamp and adds an "ex" object (op, type "sm_clk",
	 * flag "1", contentid = ad info id), then posts it and ignores the reply. It reads getInfo()
	 * without a null check; this holds because it runs only from the listener that initViews
	 * attaches after checking that info is not null.
	 */
	private void reportClick(){
		NordetraHttpUtil http = NordetraHttpUtil.getInstance();
		
		try {
			
			JSONObject jsonObjectTwexp = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());

			JSONObject exObject;
			exObject = new JSONObject();
			exObject.put("op", "tw.action.record");
			exObject.put("type", "sm_clk");
			exObject.put("flag", "1");
			exObject.put("contentid", adResponse.getInfo().getId());
			
			jsonObjectTwexp.put("ex", exObject);
			
			http.post("http://203.0.113.10/wlanapi/twexpservice", jsonObjectTwexp.toString(), null, new Callback(){

				@Override
				public void onStart2() {
					
				}

				@Override
				public void onFailure(Request req, Exception e) {
					
				}

				@Override
				public void onResponse(Response httpResponse) {
					
				}

				@Override
				public void onSuccess(String content, int status, Request req) {
					
				}

				@Override
				public void onFinish() {
					
				}
				
				});
			
		} catch (Exception e2) {
			LogTool.e(e2);
		}
		
	}
	

	/**
	 * Nothing happens unless the response is non-null and its code is 0.
	 */
	public void showAd() {

		try {
			if (adResponse != null) {
				if (adResponse.getCode() == 0) {
					// The dialog is shown only from onLoadingComplete. If the image fails or is
					// cancelled, the dialog never appears and no show event or impressions are
					// recorded.
					ImageLoader.getInstance().displayImage(adResponse.getInfo().getImage(), adImage,displayOptions,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, android.view.View view,Bitmap bitmap) {
									// Show comes first, then the stats event and the impressions,
									// so an impression is counted only after the image is on
									// screen.
									show();
									StatisticsAgent.addEvent("1", "floatADShow", "");
									reportImpressions(adResponse);
								}

								@Override
								public void onLoadingCancelled(String imageUri,android.view.View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,android.view.View view,FailReason failReason) {
								}
							});
				
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(contentView);

	}

}
