/*
 * Shows a floating ad dialog whose image comes from a FloatAdEntity and records how the user
 * interacts with it. The constructors inflate the layout and call init, which wires the go-to and
 * close buttons. The caller then calls initImageThenShowDialog, which shows the dialog only after
 * the ad image has loaded and then fires impression tracking through smShowRequest. A tap on the
 * go-to button logs an event, posts a click record through uploadUserAction and dismisses the
 * dialog.
 */
package com.nordetra.android.wlandialer.dialog;

import nordetra.Request;
import nordetra.Response;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.FloatAdEntity;
import com.nordetra.android.wlandialer.entity.GeneralTrackClickEntity;
import com.nordetra.android.wlandialer.entity.TracksEntity;
import com.nordetra.android.wlandialer.listener.GeneralTrackClickListener;
import com.nordetra.android.wlandialer.tool.ResqUtil;
import com.nordetra.httputil.NordetraHttpUtil;
import com.nordetra.httputil.CacheType;
import com.nordetra.httputil.MyCallBack;
import com.nordetra.sdk.NordetraStatistics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONObject;

public class FloatDialog extends Dialog {

    private Context mContext;
    private View mView;
    private FrameLayout mCloseLayout;
    private ImageView mADImageView;
    private Button mGoToButton;
    private FloatAdEntity mAdEntity;

    /**
     * Image options for the ad picture: the startbg drawable is shown while loading, for an empty
     * URI and on failure; the view is reset first, and images are cached on disk but not in
     * memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.startbg)
            .showImageForEmptyUri(R.drawable.startbg)
            .showImageOnFail(R.drawable.startbg).resetViewBeforeLoading(true)
            .cacheInMemory(false).cacheOnDisk(true).build();

    /**
     * Unlike the public constructors, this one inflates no layout, stores no entity and calls no
     * init, so mView stays null.
     */
    protected FloatDialog(Context context, boolean flag,
                          OnCancelListener listener) {
        super(context, flag, listener);
    }

    /**
     * The layout is inflated with no parent and init runs right away, so the views and listeners
     * exist before onCreate and before initImageThenShowDialog loads the image into mADImageView.
     */
    public FloatDialog(Context context, FloatAdEntity entity) {
        super(context);
        mAdEntity = entity;
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.float_dialog,
                null);
        init();

    }

    /**
     * Same as the two-argument constructor, but passes a theme to the Dialog superclass.
     */
    public FloatDialog(Context context, int theme, FloatAdEntity entity) {
        super(context, theme);
        mContext = context;
        mAdEntity = entity;
        mView = LayoutInflater.from(context).inflate(R.layout.float_dialog,
                null);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the view inflated in the constructor rather than a layout id, so the views found in
        // init are the ones on screen.
        setContentView(mView);
    }

    private void init() {
        try {
            mADImageView = (ImageView) mView
                    .findViewById(R.id.float_window_ad_image);
            mGoToButton = (Button) mView.findViewById(R.id.goto_button);
            mCloseLayout = (FrameLayout) mView.findViewById(R.id.close_button);

            // Without an ad info object the buttons keep no listeners, and the view lookups above
            // still happen.
            if (mContext != null && mAdEntity != null
                    && mAdEntity.getInfo() != null) {

                // Packs the ad's action type, URI, title, the fixed label "floatADclick", stid and
                // track list for GeneralTrackClickListener.
                GeneralTrackClickEntity entity = new GeneralTrackClickEntity(
                        mAdEntity.getInfo().getActtype(),
                        mAdEntity.getInfo().getUri(), mAdEntity.getInfo()
                        .getTitle(), "floatADclick", mAdEntity.getInfo()
                        .getStid(), mAdEntity.getTracks());

                // The inner callback is handed to GeneralTrackClickListener; whenever that
                // listener invokes it, the event is counted, the click is uploaded and the dialog
                // closes.
                GeneralTrackClickListener gtcListener = new GeneralTrackClickListener(
                        entity, new GeneralTrackClickListener.OnTrackClickedListener() {

                    @Override
                    public void onClick(View btn) {
                        MobclickAgent.onEvent(getContext(), "goto_float_ad");
                        uploadUserAction();
                        // Dismissing comes after uploadUserAction, which has already started the
                        // post by the time this line runs.
                        FloatDialog.this.dismiss();
                    }
                });
                mGoToButton.setOnClickListener(gtcListener);

                // A null description leaves the button with the text set in the layout.
                if (mAdEntity.getInfo().getDesc() != null) {
                    mGoToButton.setText(mAdEntity.getInfo().getDesc());
                }

                mCloseLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records the close as a statistics event before dismissing.
                        NordetraStatistics.onClickEvent("1", "floatADClose", "");
                        FloatDialog.this.dismiss();
                    }
                });

            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Upload user action.
     */
    private void uploadUserAction() {
        NordetraHttpUtil httpUitl = NordetraHttpUtil.getInstance();
        try {
            // Starts from the common request parameters that ResqUtil supplies as JSON text, then
            // nests the action record under the "ex" key.
            JSONObject caObj = new JSONObject(ResqUtil.getInstance(mContext)
                    .getCommonHttpParam());
            JSONObject ex = new JSONObject();
            ex.put("op", "tw.action.record");
            ex.put("type", "sm_clk");
            ex.put("flag", "1");
            // Uses the ad info id as the content id, so a click on an ad with no info would throw
            // here and be logged by the catch below.
            ex.put("contentid", mAdEntity.getInfo().getId());
            caObj.put("ex", ex);
            // Every callback is empty, so the outcome of the post, success or failure, is ignored.
            httpUitl.post("http://203.0.113.10/wlanapi/twexpservice", caObj.toString(),
                    null, new MyCallBack() {

                        @Override
                        public void onNetStart() {

                        }

                        @Override
                        public void onNetFinish() {

                        }

                        @Override
                        public void onNetFailure(Request request, Exception e) {

                        }

                        @Override
                        public void onNetResponse(Response response)
                                throws IOException {

                        }

                        @Override
                        public void onNetResult(String result, int code,
                                                Request request) {

                        }
                    });

        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Sends a GET request to the URL of each track whose type is "sm_imp" and skips the other
     * tracks; a null track list sends nothing.
     */
    private void smShowRequest(FloatAdEntity entity) {
        try {
            if (entity.getTracks() != null) {
                int trackLen = entity.getTracks().size();
                for (int i = 0; i < trackLen; i++) {
                    // Track items are cast to TracksEntity, so an item of another type throws and
                    // stops the loop, and the catch only logs it.
                    if ("sm_imp".equals(((TracksEntity) entity.getTracks().get(i)).getType())) {
                        // ONLY_NETWORK sends each impression request over the network instead of
                        // reading it from a cache; the response is ignored.
                        NordetraHttpUtil
                                .getInstance()
                                .get(((TracksEntity) entity.getTracks().get(i)).getUrl(),
                                        CacheType.ONLY_NETWORK, null,
                                        new MyCallBack() {

                                            @Override
                                            public void onNetStart() {

                                            }

                                            @Override
                                            public void onNetResponse(
                                                    Response response)
                                                    throws IOException {

                                            }

                                            @Override
                                            public void onNetResult(String result,
                                                                    int code, Request request) {

                                            }

                                            @Override
                                            public void onNetFinish() {

                                            }

                                            @Override
                                            public void onNetFailure(Request request,
                                                                     Exception e) {

                                            }
                                        });
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Loads the ad image and shows the dialog only when that load completes, so a failed or
     * cancelled load leaves the dialog hidden.
     */
    public void initImageThenShowDialog() {
        try {
            if (mAdEntity != null) {
                // Only a response code of 0 leads to loading; any other code does nothing.
                if (mAdEntity.getCode() == 0) {
                    ImageLoader.getInstance().displayImage(
                            mAdEntity.getInfo().getImg(), mADImageView, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {

                                    // Showing comes first, then the show is counted and the sm_imp
                                    // impressions are sent, so impressions are only reported for a
                                    // dialog that actually appeared.
                                    FloatDialog.this.show();
                                    NordetraStatistics.onClickEvent("1", "floatADShow", "");
                                    smShowRequest(mAdEntity);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

}
