/*
 * Lists time cards for sale in a two-column grid and lets the user buy one, ending with the
 * server-issued card number and password. A card tap opens a dialog for the phone number and pay
 * method. Confirming runs a chain: CardOrderTask creates the order, OrderInfoTask fills orderInfo
 * and starts a UnionPay, Alipay or WeChat payment, and a payment result starts CardPollTask, which
 * waits for the card. The tasks and payHandler share the activity's fields (orderInfo,
 * selectedCard, phoneNumber, payType, progressDialog). Each of the four server-calling tasks logs
 * in again and repeats its call once when the result is 7006.
 */
package com.nordetra.android.wlandialer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.alipay.AlipayResult;
import com.nordetra.alipay.RsaSigner;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.BuyTimeCardAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.dialog.ProgressDialogHelper;
import com.nordetra.android.wlandialer.util.DisplayUtil;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.api.ctwifi.service.CardInfo;
import com.nordetra.api.ctwifi.service.CardListResult;
import com.nordetra.api.ctwifi.service.CardOrder;
import com.nordetra.api.ctwifi.service.OrderResult;
import com.nordetra.api.ctwifi.service.PayResult;
import com.nordetra.api.ctwifi.service.ServiceClient;
import com.nordetra.stats.StatisticsAgent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Every task's onPreExecute and onPostExecute, and payHandler, run on the main thread. So the UI
 * fields below are only touched there, while doInBackground methods only read orderInfo,
 * selectedCard and phoneNumber.
 */
public class BuyTimeCardActivity extends BaseSwipeBackActivity {
    /**
     * Grid of cards. It is hidden when the list fails to load and shown again by the retry tap.
     */
    @Bind(R.id.buy_card_main_rv)
    RecyclerView buyCardMainRv;
    @Bind(R.id.title_layout)
    CustTitle titleLayout;
    /**
     * Created and registered in onCreate. WeChatPayTask uses it to send payReq.
     */
    private IWXAPI wxApi;
    StringBuffer textBuffer;
    /**
     * A single request object reused for every WeChat payment. buildWxPayReq overwrites all seven
     * of its fields before each send.
     */
    PayReq payReq;
    /**
     * Tapping this reloads the card list; the listener is set in onCreate.
     */
    @Bind(R.id.find_retry)
    TextView findRetry;
    /**
     * Spinner that CardListTask shows in onPreExecute and hides in onPostExecute.
     */
    @Bind(R.id.find_progress)
    RelativeLayout findProgress;

    /**
     * Turns the pay_result extra of a returned activity result into an outcome. "success" in any
     * letter case starts CardPollTask. "cancel" only shows a toast. "fail" or any other value
     * shows a failure toast and closes the screen. A null data intent skips everything, including
     * the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Results with request code 999 are not inspected here but still reach super below.
            if (requestCode == 999)
            ;
            else {
                try {
                    // A result without extras, or without a pay_result string, throws in the next
                    // lines and is only logged by the catch, with no toast.
                    final Bundle bundle = data.getExtras();

                    String res = bundle.getString("pay_result");
                    if (res.equalsIgnoreCase("success")) {
                        new CardPollTask().execute();
                    } else if (res.equalsIgnoreCase("fail")) {
                        Toast.makeText(this,
                                getString(R.string.payfailedtobuy), Toast.LENGTH_LONG)
                                .show();
                        finish();
                    } else if (res.equalsIgnoreCase("cancel")) {
                        Toast.makeText(this, getString(R.string.cancelpay), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this,
                                getString(R.string.payfailedtobuy), Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }
            }
            // Only reached when data is non-null, so results without data never reach the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Starts a UnionPay payment for the transaction number tn, which OrderInfoTask takes from
     * orderInfo's unionPayTn. When startPay returns 2 or -1, a dialog offers to open a market
     * chooser for the UnionPay package; other return values lead to nothing further here.
     */
    private void payWithUnionPay(String tn) {
        try {
            int res = UPPayAssistEx.startPay(this, null, null, tn, "");
            if (res == 2 || res == -1) {
                MessageDialog.getInstance(this)
                        .setTitle(getResources().getString(R.string.global_tips))
                        .setDescription(getResources().getString(R.string.marcket_nounionpay))
                        .setPositiveText(getResources().getString(R.string.global_confirm))
                        .setNegativeText(getResources().getString(R.string.global_cancel))
                        .setDialogListener(new MessageDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view, int which) {
                                // Only button index 1 opens the market chooser; any other index
                                // does nothing in this listener.
                                switch (which) {
                                    case 1:
                                        startActivity(Intent.createChooser(WlanUtils.buildMarketIntent("com.unionpay.uppay"), getString(R.string.marcket_chose)));
                                        break;
                                }
                            }
                        }).setCancelOnTouch(true).show();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 使用支付宝支付
     */
    private void payWithAlipay() {
        try {
            if (!WlanUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")) {
                Log.d("akazamtag", "");
                MessageDialog.getInstance(this)
                        .setTitle(getResources().getString(R.string.global_tips))
                        .setDescription(getResources().getString(R.string.marcket_noalipay))
                        .setPositiveText(getResources().getString(R.string.global_confirm))
                        .setNegativeText(getResources().getString(R.string.global_cancel))
                        .setDialogListener(new MessageDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view, int which) {
                                switch (which) {
                                    case 1:
                                        startActivity(Intent.createChooser(WlanUtils.buildMarketIntent("com.eg.android.AlipayGphone"), getString(R.string.marcket_chose)));
                                        break;
                                }
                            }
                        }).setCancelOnTouch(true).show();
                return;
            }
        } catch (Exception e) {
            LogTool.e(e);
            return;
        }
        try {
            if (orderInfo != null) {
                // This local String shadows the orderInfo field for the rest of the block, but
                // buildOrderParams still reads the field itself.
                final String orderInfo = buildOrderParams();
                String sign = signOrderParams("sign_type=\"RSA\"", orderInfo);
                try {
                    // URL-encoding keeps reserved characters in the signature from breaking the
                    // quoted key=value string. If UTF-8 were unsupported, the raw signature would
                    // be used after logging.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogTool.e(e);
                }
                Log.d("akazamtag", orderInfo);
                // Produces, for example,
                // partner="P"&seller="S"&...&notify_url="U"&sign="ENC"&sign_type="RSA". This is
                // the order string followed by the encoded signature and its type.
                final String payInfo = orderInfo + "&sign=\"" + sign
                        + "\"&sign_type=\"RSA\"";

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造支付对象
                        com.a.g.a.b_2 PayTask = new com.a.g.a.b_2(BuyTimeCardActivity.this);


                        Log.d("akazamtag", "before pay:" + payInfo);
                        // 调用支付接口
                        final String result = PayTask.a(payInfo, true);
                        Log.d("akazamtag", "after pay");
                        // The code 1 is handled by payHandler's case 1, which parses the status
                        // and memo out of this result string.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        // Sending through payHandler moves the result from the pay thread back to
                        // the main thread before any toast or task is started.
                        payHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 使用微信支付
     */
    private void payWithWeixin() {
        // Shows the same market dialog as the other pay methods when the WeChat package is
        // missing. Otherwise it starts WeChatPayTask, which sends the request built from
        // orderInfo.
        try {
            if (!WlanUtils.isPackageInstalled(this, "com.tencent.mm")) {
                Log.d("akazamtag", "no weixin");
                MessageDialog.getInstance(this)
                        .setTitle(getResources().getString(R.string.global_tips))
                        .setDescription(getResources().getString(R.string.marcket_noweixin))
                        .setPositiveText(getResources().getString(R.string.global_confirm))
                        .setNegativeText(getResources().getString(R.string.global_cancel))
                        .setDialogListener(new MessageDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view, int which) {
                                switch (which) {
                                    case 1:
                                        startActivity(Intent.createChooser(WlanUtils.buildMarketIntent("com.tencent.mm"), getString(R.string.marcket_chose)));
                                        break;
                                }
                            }
                        }).setCancelOnTouch(true).show();
            } else {
                new WeChatPayTask().execute();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Copies the WeChat fields of orderInfo into the shared payReq. OrderInfoTask fills those
     * fields only when payType is "2"; for any other type they are still null here. An exception,
     * such as a null orderInfo, is logged and leaves payReq partly overwritten.
     */
    private void buildWxPayReq() {
        try {
            payReq.appId = orderInfo.getAppId();
            payReq.partnerId = orderInfo.getPartnerId();
            payReq.prepayId = orderInfo.getPrepayId();
            payReq.packageValue = orderInfo.getPackageValue();
            payReq.nonceStr = orderInfo.getNonceStr();
            payReq.timeStamp = orderInfo.getTimeStamp();
            payReq.sign = orderInfo.getSign();
            Log.d("", "BuytimePayActivity || genPayReq req: appid: " + payReq.appId + "|partnerId: " + payReq.partnerId + "|prepayId: " +
                    payReq.prepayId + "|packageValue: " + payReq.packageValue + "|nonceStr: " + payReq.nonceStr + "|timeStamp: "
                    + payReq.timeStamp + "|sign: " + payReq.sign);

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Sets the two-column grid first, so the adapter that payHandler attaches later lays out in
     * columns, then starts the first card list load.
     */
    private void initCardList() {
        try {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            buyCardMainRv.setLayoutManager(layoutManager);
            new CardListTask(this, payHandler).execute();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 拼接支付宝订单参数
     */
    String buildOrderParams() {
        String orderParams;
        try {
            orderParams = "partner=\"" + orderInfo.getPartner() + "\"";
            orderParams += "&";
            orderParams += "seller=\"" + orderInfo.getSeller() + "\"";
            orderParams += "&";
            orderParams += "out_trade_no=\"" + orderInfo.getOutTradeNo() + "\"";
            orderParams += "&";
            orderParams += "subject=\"" + orderInfo.getSubject() + "\"";
            orderParams += "&";
            orderParams += "body=\"" + orderInfo.getBody() + "\"";
            orderParams += "&";
            orderParams += "total_fee=\"" + orderInfo.getTotalFee() + "\"";
            orderParams += "&";
            orderParams += "notify_url=\"" + orderInfo.getNotifyUrl() + "\"";
        } catch (Exception e) {
            LogTool.e(e);
            orderParams = null;
        }
        return orderParams;
    }

    /**
     * 对订单参数做RSA签名，signType未使用
     */
    String signOrderParams(String signType, String content) {
        return RsaSigner.sign(content,
                "");
    }

    /**
     * Replaced with a new adapter on every successful card list load, so it always reflects the
     * latest result.
     */
    BuyTimeCardAdapter adapter = null;

    /**
     * Fetches the card list off the main thread and reports the outcome to the given handler as
     * MSG_CARD_LIST_ERROR or MSG_CARD_LIST_SUCESS. It never touches the grid adapter itself.
     */
    public class CardListTask extends AsyncTask<Void, Void, CardListResult> {
        private final String tag = CardListTask.class.getSimpleName();
        private Context context;
        private List<CardInfo> cardList;
        private Handler handler;

        public CardListTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            findProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected CardListResult doInBackground(Void... params) {
            CardListResult cardListResult = null;

            try {
                // Any exception in this block makes the task yield null, which onPostExecute
                // reports as a list error.
                cardListResult = ServiceClient.getCards("", context);
                if (null != cardListResult) {
                    // 认证失败，做重新认证处理
                    if (cardListResult.getResult() == 7006) {
                        // 重新认证
                        ServiceClient.login(context);
                        cardListResult = ServiceClient.getCards("",
                                context);
                    }

                }
            } catch (Exception localException) {
                return null;
            }
            return cardListResult;
        }

        @Override
        protected void onPostExecute(CardListResult cardListResult) {
            try {
                findProgress.setVisibility(View.GONE);
                // The context is cast to Activity. If it is finishing, no message is sent, so a
                // closing screen gets no adapter.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                // The result counts as an error when it or its card list is null. A non-null empty
                // list still passes and produces an empty grid.
                if (null == cardListResult || null == cardListResult.getCards()
                        || (cardListResult.getCards().size() == 0 && !(null == cardList || cardList.size() >= 0))) {
                    handler.sendEmptyMessage(MSG_CARD_LIST_ERROR);
                    return;
                }

                // The whole result travels in the message; the handler builds the adapter from it
                // and maps click positions back to its card list.
                handler.sendMessage(handler.obtainMessage(MSG_CARD_LIST_SUCESS, cardListResult));
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
    }

    /**
     * The two list-loading codes, 20 and 21, are kept apart from code 1, which payHandler uses for
     * the Alipay result.
     */
    private static final int MSG_CARD_LIST_ERROR = 20;
    private static final int MSG_CARD_LIST_SUCESS = 21;
    /**
     * Rebuilt on every card tap, so this field and the dialog views below always refer to the most
     * recently opened pay dialog.
     */
    private View dialogView = null;

    private TextView totalTimeText;
    private TextView timeLimitText;
    private EditText phoneEdit;

    private TextView descText;
    private TextView priceText;
    private ImageView cardImage;
    private View positiveButton;
    private View negativeButton;
    private RadioGroup paySelector;
    private RadioGroup paySelector2;
    /**
     * Set on each card tap. CardOrderTask reads its id, and CardPollTask sends its price to the
     * server.
     */
    private CardInfo selectedCard;
    /**
     * Assigned only after the confirm button's checks pass. OrderInfoTask and CardPollTask send it
     * to the server.
     */
    private String phoneNumber;
    /**
     * Counts system-busy Alipay failures over the life of this activity. Only the first triggers
     * an automatic retry, because nothing in this class resets it.
     */
    private int payFailCount = 0;

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there. It handles three codes: 20 list error, 21 list loaded, and 1 Alipay result.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the screen is closing are dropped, so no view or dialog
            // is touched after finish.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_CARD_LIST_ERROR:
                    buyCardMainRv.setVisibility(View.GONE);
                    break;
                case MSG_CARD_LIST_SUCESS:
                    try {
                        final CardListResult cardResult = (CardListResult) msg.obj;
                        // The adapter is built from the same result whose card list the click
                        // listener indexes, so a position maps directly to a card.
                        adapter = new BuyTimeCardAdapter(cardResult);
                        buyCardMainRv.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BuyTimeCardAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                StatisticsAgent.addEvent("1", "buycarditemclick", "");
                                com.umeng.analytics.MobclickAgent.onEvent(BuyTimeCardActivity.this, "cardlist_click");
                                selectedCard = cardResult.getCards().get(position);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Adds 30 dp side margins, converted to pixels, to the custom
                                // dialog view.
                                params.setMargins(DisplayUtil.dipToPx(BuyTimeCardActivity.this, 30), 0, DisplayUtil.dipToPx(BuyTimeCardActivity.this, 30), 0);
                                dialogView = LayoutInflater.from(BuyTimeCardActivity.this).inflate(R.layout.dialog_custom_view, null);

                                positiveButton = dialogView.findViewById(R.id.dialog_tv_positivebutton);
                                negativeButton = dialogView.findViewById(R.id.dialog_tv_nagtivebutton);
                                paySelector = ((RadioGroup) dialogView.findViewById(R.id.pay_selector));
                                paySelector2 = ((RadioGroup) dialogView.findViewById(R.id.pay_selector_2));
                                // The two radio groups behave as one choice, and weixinSelected
                                // records which group holds the check. Example: with alipay
                                // checked, tapping weixinpay runs the second listener, which
                                // clears this group. Clearing fires this listener with -1 while
                                // weixinSelected is still false, so nothing else is cleared. The
                                // second listener then sets weixinSelected to true and payType to
                                // "2".
                                paySelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        if (weixinSelected) {
                                            if (paySelector2.getCheckedRadioButtonId() != -1) {
                                                paySelector2.clearCheck();
                                            }
                                        }
                                        switch (checkedId) {
                                            case R.id.unionpay:
                                                weixinSelected = false;
                                                // Pay type codes used by OrderInfoTask's switch: "0"
                                                // UnionPay, "1" Alipay, "2" WeChat.
                                                payType = "0";
                                                break;
                                            case R.id.alipay:
                                                weixinSelected = false;
                                                payType = "1";
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                paySelector2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // Mirrors the first listener. When the check is moving
                                        // back from this group, weixinSelected is already true
                                        // here and this group's clearCheck callback passes
                                        // straight to the default case.
                                        if (!weixinSelected) {
                                            if (paySelector.getCheckedRadioButtonId() != -1) {
                                                paySelector.clearCheck();
                                            }
                                        }
                                        switch (checkedId) {
                                            case R.id.weixinpay:
                                                weixinSelected = true;
                                                payType = "2";
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                cardImage = (ImageView) dialogView.findViewById(R.id.buycard_img);
                                totalTimeText = (TextView) dialogView.findViewById(R.id.buycard_totaltime);
                                timeLimitText = (TextView) dialogView.findViewById(R.id.buycard_timelimit);
                                descText = (TextView) dialogView.findViewById(R.id.buycard_desc);
                                phoneEdit = (EditText) dialogView.findViewById(R.id.buycard_phonenumber);
                                priceText = (TextView) dialogView.findViewById(R.id.buycard_price);
                                // Loads the card picture asynchronously. If it is taller than a
                                // width-to-height ratio of 94:84, it is cut to that ratio.
                                // Example: a 940x1000 image gets newHeight 940*84/94 = 840, so
                                // rows 160 to 999 are kept. Images at or below that height are
                                // shown unchanged, and a failed load leaves the image view as it
                                // was.
                                ImageLoader.getInstance().loadImage(selectedCard.getCimgFile(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                        try {
                                            int width = loadedImage.getWidth();
                                            int height = loadedImage.getHeight();
                                            int newHeight = width * 84 / 94;
                                            if (height > newHeight) {
                                                Bitmap compressBitmap = Bitmap.createBitmap(loadedImage, 0, height - newHeight, width, newHeight, null, false);// 截取图片下部
                                                // The original is recycled only when createBitmap
                                                // returned a different object, so the bitmap being
                                                // displayed is never recycled.
                                                if (loadedImage != null && !loadedImage.equals(compressBitmap) && !loadedImage.isRecycled()) {
                                                    loadedImage.recycle();
                                                }
                                                loadedImage = compressBitmap;
                                            }
                                            cardImage.setImageBitmap(loadedImage);
                                        } catch (Exception e) {
                                            LogTool.e(e);
                                        }

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                                // Shows the card's lifetime followed by the minutes label.
                                totalTimeText.setText("" + selectedCard.getLifetime() + getResources().getString(R.string.buycard_minutes));

                                timeLimitText.setText(getResources().getString(R.string.timelimittips) + selectedCard.getValidTime() + selectedCard.getValidTimeUnit());

                                descText.setText(selectedCard.getDescription());
                                priceText.setText("" + selectedCard.getPrice());

                                ((TextView) dialogView.findViewById(R.id.buycard_price_2)).setText("" + selectedCard.getPrice());
                                // Cancel only resets the WeChat flag. payType is reset to "1"
                                // again the next time a dialog opens.
                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        weixinSelected = false;
                                        payDialog.dismissAnimated();
                                    }
                                });
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsAgent.addEvent("1", "buycarditemtopayclick", "");
                                        com.umeng.analytics.MobclickAgent.onEvent(BuyTimeCardActivity.this, "buy_click");

                                        // Rejects an empty phone field first, then text that does
                                        // not fully match phoneRegex; matches() requires the whole
                                        // input to fit the pattern. The pattern is compiled on
                                        // every tap.
                                        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                                            Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (!Pattern.compile(phoneRegex).matcher(phoneEdit.getText().toString()).matches()) {
                                            Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.phone_illegal), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        phoneNumber = phoneEdit.getText().toString();
                                        if (!TextUtils.isEmpty(phoneNumber)) {
                                            payDialog.dismissAnimated();
                                            // The task receives the current payType at
                                            // construction and the phone number and card id as
                                            // text parameters. A later change in another dialog
                                            // does not alter this order.
                                            new CardOrderTask(payType).execute(phoneNumber, "" + selectedCard.getId());
                                            weixinSelected = false;
                                        } else {
                                            Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.buycard_phonenumbercannotbenull), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                // Taps outside the dialog do not close it, so it closes only
                                // through the two buttons.
                                payDialog = MessageDialog.getInstance(BuyTimeCardActivity.this)
                                        .setCustomView(dialogView, params)
                                        .setCancelOnTouch(false);
                                payDialog.show();
                                // Runs after show(), so each newly opened dialog starts with
                                // Alipay as the pay type until another option is checked.
                                payType = "1";
                            }
                        });

                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                    break;
                // Placing default before case 1 does not change matching; Java picks the case by
                // value, and each branch ends in break.
                default:
                    break;
                case 1:
                    // Result string from the pay thread in payWithAlipay, handled here on the main
                    // thread.
                    String result = (String) msg.obj;
                    try {
                        // Takes the text between "resultStatus={" and "};memo=". The added length
                        // includes the brace, so for resultStatus={9000};memo={x};result={...}
                        // this gives 9000 and the memo gives x. If a marker is missing, substring
                        // throws and the catch shows the exception message as a toast.
                        String resultResult = result.substring(result.indexOf("resultStatus=") + "resultStatus={".length(), result.indexOf("};memo="));
                        String resultMemo = result.substring(result.indexOf("memo={") + "memo={".length(), result.indexOf("};result="));
                        Log.d("akazamtag", "" + result);
                        AlipayResult aresult = new AlipayResult(result);
                        // The status switch runs only when AlipayResult does not report 1.
                        // Otherwise the message ends here with no toast or polling.
                        if (aresult.getResult() != 1) {
                            switch (Integer.parseInt(resultResult)) {
                                case 4000: {
                                    StatisticsAgent.addEvent("1", "buycardtopayfailed", "");
                                    com.umeng.analytics.MobclickAgent.onEvent(BuyTimeCardActivity.this, "payfailure");

                                    // A 4000 status whose memo equals the system_busy text is
                                    // retried once automatically through payWithAlipay. Every
                                    // later occurrence, and any other 4000 memo, only shows
                                    // pay_failed.
                                    if (getResources().getString(R.string.system_busy).equals(resultMemo)) {
                                        if (payFailCount == 0) {
                                            payWithAlipay();
                                        } else {
                                            Toast.makeText(BuyTimeCardActivity.this,
                                                    getString(R.string.pay_failed), Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                        payFailCount++;
                                    } else {
                                        Toast.makeText(BuyTimeCardActivity.this,
                                                getString(R.string.pay_failed), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                                break;
                                // 9000 is handled as success: it records the paysuccess events and
                                // starts polling the server for the issued card.
                                case 9000: {
                                    StatisticsAgent.addEvent("1", "buycardtopaysuccess", "");
                                    com.umeng.analytics.MobclickAgent.onEvent(BuyTimeCardActivity.this, "paysuccess");

                                    new CardPollTask().execute();

                                }
                                break;
                                default: {
                                    // An unrecognised status, or a non-numeric one that makes
                                    // parseInt throw and end up in the catch, does not start
                                    // polling.
                                    Log.d("akazamtag", "resultcode:" + Integer.parseInt(resultResult));
                                    Toast.makeText(BuyTimeCardActivity.this,
                                            getString(R.string.pay_failed), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                        Toast.makeText(BuyTimeCardActivity.this,
                                e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }

                    break;
            }
        }
    };

    private final String blankText1 = "";
    private final String blankText2 = "";
    private final String blankText3 = "";
    private final String blankText4 = "";

    /**
     * Setup order matters. The window feature is requested before any content is set, and views
     * are bound only after setContentView so their ids resolve. Only then are listeners attached
     * and the first list load started. Any failure is logged and leaves the screen as far as it
     * got.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(bundle);
            setContentView(R.layout.buy_card_main);
            // The binder throws if any of the four bound views is missing, which lands in the
            // catch below and skips the remaining setup.
            ButterKnife.bind(this);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            wxApi = WXAPIFactory.createWXAPI(this, null);
            wxApi.registerApp("");
            // The single PayReq that buildWxPayReq refills for every WeChat payment.
            payReq = new PayReq();
            textBuffer = new StringBuffer();

            // Receives the custom "wxpay" broadcast, sent from outside this class, and then polls
            // for the card just as the other pay paths do after a successful payment.
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    weixinSelected = true;
                    new CardPollTask().execute();
                }
            };
            registerReceiver(broadcastReceiver, new IntentFilter("wxpay"));
            titleLayout.setCenterText(R.string.buycard_buycard);
            titleLayout.setLeftImage(R.drawable.left);
            titleLayout.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyTimeCardActivity.this.finish();
                }
            });

            // Shows the grid and spinner again before reloading, because a list error hid the
            // grid.
            findRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyCardMainRv.setVisibility(View.VISIBLE);
                    findProgress.setVisibility(View.VISIBLE);
                    new CardListTask(BuyTimeCardActivity.this, payHandler).execute();
                }
            });
            initCardList();

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * progressDialog is shared by all tasks. Each onPreExecute assigns a new helper and each
     * onPostExecute dismisses whatever the field holds. The order chain starts each task only
     * after the previous one has dismissed its helper.
     */
    MessageDialog payDialog = null;
    ProgressDialogHelper progressDialog = null;
    /**
     * Current pay method code ("0", "1" or "2"). Every newly opened pay dialog resets it to "1".
     */
    String payType = "1";
    /**
     * True while the WeChat option holds the check in the pay dialog. It is cleared on resume, on
     * cancel and on submit, and set by the "wxpay" receiver.
     */
    boolean weixinSelected = false;

    @Override
    protected void onResume() {
        // Reset before the superclass resumes, so returning from another app never leaves the
        // WeChat group treated as checked.
        weixinSelected = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mutable holder for one order's server data. CardOrderTask creates it with the order code,
     * and OrderInfoTask copies the rest from the signOrder response. The pay methods and
     * CardPollTask then read it. Several fields have only setters and are read nowhere in this
     * class.
     */
    public class OrderInfo {

        private String orderTime;
        private String productNo;
        private int code;
        private String supplyOrgCode1;
        private String goodsCount;
        private String partnerOrderId;
        private String message;
        private String goodsName;
        private String shopPartnerId;
        private String partnerName;
        private String supplyOrgCode3;
        private String supplyOrgCode2;
        private String orderId;
        private String rating;
        private String txnAmount;
        private String extraData;

        /**
         * Java allows this getter above its field; member order has no effect.
         */
        public String getPrepayId() {
            return prepayId;
        }

        /**
         * The seven WeChat request fields from here to sign are filled only when payType is "2".
         * buildWxPayReq reads them.
         */
        private String prepayId;
        private String appId;
        private String partnerId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;
        /**
         * Server order id set by CardOrderTask. signOrder and getCard key their requests on it.
         */
        private String orderCode;
        /**
         * Transaction number handed to payWithUnionPay for the "0" pay type.
         */
        private String unionPayTn;
        /**
         * The seven fields from partner to notifyUrl feed buildOrderParams for the Alipay string.
         */
        private String partner;
        private String seller;
        private String outTradeNo;
        private String body;
        private String subject;
        private String totalFee;
        private String notifyUrl;

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setSupplyOrgCode1(String supplyOrgCode1) {
            this.supplyOrgCode1 = supplyOrgCode1;
        }

        public void setGoodsCount(String goodsCount) {
            this.goodsCount = goodsCount;
        }

        public void setPartnerOrderId(String partnerOrderId) {
            this.partnerOrderId = partnerOrderId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setShopPartnerId(String shopPartnerId) {
            this.shopPartnerId = shopPartnerId;
        }

        public void setPartnerName(String partnerName) {
            this.partnerName = partnerName;
        }

        public void setSupplyOrgCode3(String supplyOrgCode3) {
            this.supplyOrgCode3 = supplyOrgCode3;
        }

        public void setSupplyOrgCode2(String supplyOrgCode2) {
            this.supplyOrgCode2 = supplyOrgCode2;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setTxnAmount(String txnAmount) {
            this.txnAmount = txnAmount;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public String getUnionPayTn() {
            return unionPayTn;
        }

        public void setUnionPayTn(String unionPayTn) {
            this.unionPayTn = unionPayTn;
        }

        public String getPartner() {
            return partner;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getSeller() {
            return seller;
        }

        public void setSeller(String seller) {
            this.seller = seller;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(String totalFee) {
            this.totalFee = totalFee;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }
    }

    /**
     * Replaced by a fresh instance each time CardOrderTask succeeds. OrderInfoTask fills it next,
     * and the pay paths and CardPollTask read it.
     */
    private OrderInfo orderInfo;

    /**
     * Asks the server for the purchased card up to four times, three seconds apart. A 7006 result
     * first triggers a login and one repeat. A 200 result or any code other than 3006 ends the
     * loop. Example: 3006, 3006, 200 returns the third result after about six seconds. Four 3006
     * replies, or null ones, return null after four sleeps, about twelve seconds. Any exception
     * also returns null.
     */
    class CardPollTask extends AsyncTask<Void, Void, CardOrder> {

        @Override
        protected CardOrder doInBackground(Void... voids) {
            try {
                if (null != orderInfo) {
                    for (int i = 0; i < 4; i++) {
                        CardOrder cardOrder = ServiceClient.getCard(orderInfo.getOrderCode(),
                                "", phoneNumber, orderInfo.getOrderCode(),
                                orderInfo.getOrderTime(), "true",
                                String.valueOf(selectedCard.getPrice()), "", "", BuyTimeCardActivity.this, null);
                        if (null != cardOrder) {
                            // 认证失败，做重新认证处理
                            if (cardOrder.getResult() == 7006) {
                                // 重新认证
                                ServiceClient.login(BuyTimeCardActivity.this);
                                cardOrder = ServiceClient.getCard(orderInfo.getOrderCode(),
                                        "", phoneNumber, orderInfo.getOrderCode(),
                                        orderInfo.getOrderTime(), "true",
                                        String.valueOf(selectedCard.getPrice()), "",
                                        "", BuyTimeCardActivity.this, null);
                            }
                            if (cardOrder.getResult() == 200) {
                                // 订单状态为成功，返回成功处理
                                return cardOrder;
                            } else if (cardOrder.getResult() != 3006) {
                                // 订单状态不为成功，返回未成功信息
                                return cardOrder;
                            }
                        }
                        // 暂停3秒
                        Thread.sleep(3000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogHelper(BuyTimeCardActivity.this);
            progressDialog.setTips(getResources().getString(R.string.get_card_info));
            progressDialog.show(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(CardOrder cardOrder) {
            progressDialog.dismiss();
            try {
                // Null covers a missing orderInfo, exhausted polling and exceptions, all shown as
                // the same get_card_error toast.
                if (null == cardOrder) {
                    Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.get_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    String errorDesc = null;
                    switch (cardOrder.getResult()) {
                        // 订单状态为成功，显示卡密信息
                        case 200:
                            // On success the card number and password appear in a toast, are saved
                            // locally as an Account with the fixed host string and -1 shown, and
                            // are repeated in a single-button dialog.
                            Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.get_card_sucess) + ":" + cardOrder.getCardNumber() + ":" + cardOrder.getPassword(), Toast.LENGTH_LONG).show();
                            LocalDataDao.saveAccount(new Account(cardOrder.getCardNumber(), cardOrder.getPassword(), "wlan.sck.chntel.com", -1));
                            MessageDialog.getInstance(BuyTimeCardActivity.this)
                                    .setDescription(getResources().getString(R.string.card_num) + ":" + cardOrder.getCardNumber()
                                            + "\n" + getResources().getString(R.string.password) + cardOrder.getPassword() + "\n\n"
                                            + getResources().getString(R.string.buycard_sucess_note))
                                    .setSingleButton(true)
                                    .setCancelOnTouch(false)
                                    .setConfirmText(getResources().getString(R.string.buycard_resure))
                                    .setDialogListener(new MessageDialog.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View view, int which) {

                                        }
                                    }).show();
                            break;

                        // Other result codes, meaning non-3006 replies that ended polling early,
                        // only read the error description; no dialog is shown for them.
                        default:
                            errorDesc = cardOrder.getErrorDescription();
                            break;
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
                Toast.makeText(BuyTimeCardActivity.this, getResources().getString(R.string.get_card_exception), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(cardOrder);
        }
    }

    /**
     * Takes the pay type code as params[0] and asks the server to sign the current order, logging
     * in again and retrying once on 7006. onPostExecute copies the response's standby JSON into
     * orderInfo and starts the matching payment.
     */
    class OrderInfoTask extends AsyncTask<String, Void, PayResult> {

        protected PayResult doInBackground(String... params) {
            try {
                if (null != orderInfo) {
                    Log.d("", "BuytimePayActivity || GetOrderInfoTask doInBackground params : "
                            + params[0]);
                    PayResult authResult = ServiceClient.signOrder(phoneNumber, "",
                            orderInfo.getOrderCode(), params[0], BuyTimeCardActivity.this);

                    // A null from signOrder makes this line throw, so the task yields null, which
                    // onPostExecute reports as a failure toast.
                    if (authResult.getResult() == 7006) {
                        ServiceClient.login(BuyTimeCardActivity.this);
                        authResult = ServiceClient.signOrder(phoneNumber, "",
                                orderInfo.getOrderCode(), params[0], BuyTimeCardActivity.this);
                    }

                    return authResult;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogHelper(BuyTimeCardActivity.this);
            progressDialog.setTips(getResources().getString(R.string.get_order_ing));
            progressDialog.show(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PayResult payResult) {
            progressDialog.dismiss();
            try {
                Log.d("", "BuytimePayActivity || GetOrderInfoTask onPostExecute result: " + payResult);
                if (payResult == null || payResult.getResult() != 200) {
                    Toast.makeText(BuyTimeCardActivity.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    if (orderInfo == null) {
                        // orderInfo normally already exists from CardOrderTask and keeps its order
                        // code. A new instance is made only if it is null.
                        orderInfo = new OrderInfo();
                    }
                    // Every read from getStandbyJson sits inside the try. If one throws, the catch
                    // shows order_exception and no payment starts.
                    orderInfo.setOrderTime(payResult.getStandbyJson().getString("orderTime"));
                    orderInfo.setProductNo(payResult.getStandbyJson().getString("productno"));
                    orderInfo.setCode(payResult.getStandbyJson().getInt("code"));
                    orderInfo.setSupplyOrgCode1(payResult.getStandbyJson().getString("supplyorgcode1"));
                    orderInfo.setGoodsCount(payResult.getStandbyJson().getString("goodscount"));
                    orderInfo.setPartnerOrderId(payResult.getStandbyJson().getString("partnerorderid"));
                    orderInfo.setMessage(payResult.getStandbyJson().getString("message"));
                    orderInfo.setGoodsName(payResult.getStandbyJson().getString("goodsname"));
                    orderInfo.setShopPartnerId(payResult.getStandbyJson().getString("partnerid"));
                    orderInfo.setPartnerName(payResult.getStandbyJson().getString("partnername"));
                    orderInfo.setSupplyOrgCode3(payResult.getStandbyJson().getString("supplyorgcode3"));
                    orderInfo.setSupplyOrgCode2(payResult.getStandbyJson().getString("supplyorgcode2"));
                    orderInfo.setOrderId(payResult.getStandbyJson().getString("orderid"));
                    orderInfo.setRating(payResult.getStandbyJson().getString("rating"));
                    orderInfo.setTxnAmount(payResult.getStandbyJson().getString("txnamount"));
                    orderInfo.setExtraData(payResult.getStandbyJson().getString(""));
                    orderInfo.setUnionPayTn(payResult.getStandbyJson().getString(""));
                    orderInfo.setPartner(payResult.getStandbyJson().getString("partner"));
                    orderInfo.setSeller(payResult.getStandbyJson().getString("seller"));
                    orderInfo.setOutTradeNo(payResult.getStandbyJson().getString("out_trade_no"));
                    orderInfo.setBody(payResult.getStandbyJson().getString("body"));
                    orderInfo.setSubject(payResult.getStandbyJson().getString("subject"));
                    orderInfo.setTotalFee(payResult.getStandbyJson().getString("total_fee"));
                    orderInfo.setNotifyUrl(payResult.getStandbyJson().getString("notify_url"));
                    // The WeChat fields are read only for payType "2". The same "partnerid" key
                    // also fills the shop partner id above.
                    if (payType.equals("2")) {
                        orderInfo.setAppId(payResult.getStandbyJson().getString("appid"));
                        orderInfo.setTimeStamp(payResult.getStandbyJson().getString("timestamp"));
                        orderInfo.setNonceStr(payResult.getStandbyJson().getString("noncestr"));
                        orderInfo.setPackageValue(payResult.getStandbyJson().getString("package"));
                        orderInfo.setPartnerId(payResult.getStandbyJson().getString("partnerid"));
                        orderInfo.setPrepayId(payResult.getStandbyJson().getString("prepayid"));
                        orderInfo.setSign(payResult.getStandbyJson().getString("sign"));
                    }

                    Log.d("akazamtag", "" + orderInfo.getUnionPayTn());


                    // A payType other than "0", "1" or "2" matches no case, so no payment starts.
                    switch (payType) {

                        case "0":
                            payWithUnionPay(orderInfo.getUnionPayTn());
                            break;
                        case "1":
                            payWithAlipay();
                            break;
                        case "2":
                            payWithWeixin();
                            break;
                    }

                }
            } catch (Exception e) {
                LogTool.e(e);
                Toast.makeText(BuyTimeCardActivity.this,
                        getResources().getString(R.string.order_exception), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(payResult);
        }
    }

    /**
     * The background step does no work, so onPostExecute builds and sends the WeChat request on
     * the main thread right after the progress helper appears. No payment result is handled here.
     * The "wxpay" receiver in onCreate is the only code here that polls after a WeChat payment.
     */
    private class WeChatPayTask extends AsyncTask<Void, Void, Map<String, String>> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogHelper(BuyTimeCardActivity.this);
            progressDialog.setTips("");
            progressDialog.show(false);

        }

        protected Map<String, String> doInBackground(Void... currentCardInfo) {
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, String> resultMap) {
            try {
                buildWxPayReq();
                // The helper is dismissed only after sendReq returns. If building or sending
                // throws, the exception is logged and the dismiss call is skipped.
                wxApi.sendReq(payReq);
                progressDialog.dismiss();

            } catch (Exception e) {
                LogTool.e(e);
            }
        }


    }

    /**
     * Creates a server order from the phone number and card id, logging in again and retrying once
     * on 7006. On a 200 result it starts a fresh orderInfo and chains OrderInfoTask with its own
     * pay type.
     */
    class CardOrderTask extends AsyncTask<String, Void, OrderResult> {
        /**
         * This field hides the activity's payType inside the task. It holds the value captured
         * when the task was constructed.
         */
        String payType = "1";

        public CardOrderTask(String payType) {
            this.payType = payType;
        }

        protected OrderResult doInBackground(String... params) {
            try {
                OrderResult cardOrder = ServiceClient.createOrder(params[0], params[1],
                        "1", "", BuyTimeCardActivity.this, null);
                // A null from createOrder makes this line throw; the catch logs it and returns
                // null, which leads to the net_fail toast.
                if (cardOrder.getResult() == 7006) {
                    ServiceClient.login(BuyTimeCardActivity.this);
                    cardOrder = ServiceClient.createOrder(params[0], params[1],
                            "1", "", BuyTimeCardActivity.this, null);
                }
                return cardOrder;
            } catch (Exception e) {
                LogTool.e(e);
                return null;
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogHelper(BuyTimeCardActivity.this);
            progressDialog.setTips(getResources().getString(R.string.get_card_order_info));
            progressDialog.show(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(OrderResult result) {
            try {
                progressDialog.dismiss();
                if (result == null || result.getResult() != 200) {
                    Toast.makeText(BuyTimeCardActivity.this,
                            getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("", "BuytimePayActivity || GetOrderCodeTask onPostExecute "
                            + "\nCardOrder: " + result.toString());
                    // A new instance drops every field of any earlier order, so only this order's
                    // code and the response filled next are present.
                    orderInfo = new OrderInfo();
                    orderInfo.setOrderCode(result.getOrderId());
                    new OrderInfoTask().execute(payType);
                    Log.d("akazamtag", result.getOrderId());
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Compiled and used with matches() by the pay dialog's confirm button.
     */
    String phoneRegex = "";

}
