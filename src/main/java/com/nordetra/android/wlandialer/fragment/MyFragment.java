/*
 * Shows the user's page: an id line, a red-packet countdown, the bean exchange status and a row of
 * buttons that open other screens. onCreateView wires the clicks, posts message 1 (wait for login,
 * then show the id) and message 2 (the one-second countdown), and starts a UserInfoTask; onResume
 * starts another one. Each UserInfoTask first paints tips from the MYFRAGMENTCACHE file, then
 * fetches user info, stores points and level in UserSession, rewrites the cache and calls
 * showExchangeStatus. The countdown reads the same three preference values as the red-packet
 * click, and both handler loops stop once the fragment is no longer added.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.AccountsActivity;
import com.nordetra.android.wlandialer.ExchangeHistoryActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.PropertyDetailActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.RegisterActivity;
import com.nordetra.android.wlandialer.ScoreHelpActivity;
import com.nordetra.android.wlandialer.SettingActivity;
import com.nordetra.android.wlandialer.WlanFragmentActivity;
import com.nordetra.android.wlandialer.asynctask.RelieveBindingTask;
import com.nordetra.android.wlandialer.asynctask.SignInTask;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;
import com.nordetra.wlandialer.Capi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * 我的页面
 * 
 * 1 --我的页面的头部信息 如:个人id显示,免费领取红包
 * 
 * 2 --我的页面下部分的按钮 如:更多,退出账号
 */
public class MyFragment extends WlanFragment implements View.OnClickListener {
        /**
         * The red-packet button. It shows the remaining wait while a sign-in is not yet allowed,
         * and empty text on the normal background once it is. Clicks go to the linghuobao case of
         * onClick.
         */
        private TextView redPacketText;
        private View rootView;
        /**
         * Filled by refreshUserId with either the session user id or an 8-character id derived
         * from Capi when logged out.
         */
        private TextView userIdText;
        /**
         * Hidden as soon as a UserInfoTask reply is read, whether or not its result code is 80.
         * Nothing in this class makes it visible again.
         */
        private RelativeLayout exchangeStatusLayout;
        /**
         * Shows the exchanged good. Its visibility is switched by showExchangeStatus for each of
         * the four layouts.
         */
        private TextView leftCardText;
        /**
         * Shows the next good to exchange. It is visible in the empty-exchangedGood layout and the
         * all-three layout.
         */
        private TextView lastCardText;
        /**
         * Shows the beans still needed, formatted from the needPoints value of the tips.
         */
        private TextView needText;
        /**
         * Stays visible in every layout and only moves. showExchangeStatus pins it left, right or
         * centre, and sets its text only when there are no tips.
         */
        private TextView giftText;
        private TextView exchangeTipText;
        /**
         * Both level views are filled from the session UserInfo, and only when showExchangeStatus
         * receives non-null tips.
         */
        private TextView levelNameText;
        private TextView levelPointsText;
        /**
         * Its background selects one of three line drawables to match the current exchange layout.
         */
        private ImageView divider;

        /**
         * Message codes: 1 polls for login every second and then shows the user id; 2 is the
         * one-second red-packet countdown tick; 3 refreshes user info and logs out of an
         * unconnected wispr session. The handler is also passed to RelieveBindingTask and
         * SignInTask.
         */
        Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                        // Messages are dropped once the fragment is no longer added. The 1 and 2
                        // loops re-post only from inside this switch, so detaching also ends them.
                        if (isAdded()) {
                                switch (msg.what) {
                                // Message 1 is posted once from onCreateView and then re-posts
                                // itself while nobody is logged in.
                                case 1:
                                        if (UserSession.isLoggedIn()) {
                                                // Once a login is seen, the chain ends here, because
                                                // nothing in this branch posts message 1 again.
                                                refreshUserId();
                                        } else {
                                                // Retries every 1000 ms with no limit until a login
                                                // is seen.
                                                handler.sendEmptyMessageDelayed(1, 1000);
                                        }
                                        break;
                                case 2:
                                        // Remaining wait = stored sign.in value − (now − saved
                                        // time + saved offset), in milliseconds. Example: a stored
                                        // 60000, now 20000 ms after the saved time, and an offset
                                        // of 5000 give 60000 − 25000 = 35000 ms left.
                                        long detatime = PrefsUtil.getLongValue(getActivity(),
                                                        "sign.in")
                                                        - (System.currentTimeMillis()
                                                                        - PrefsUtil.getSavedTime(getActivity()) + PrefsUtil
                                                                        .getSavedOffset(getActivity()));
                                        // While time remains, the countdown is shown and the
                                        // new-item badge is hidden, both on the activity's tab and
                                        // on this page.
                                        if (detatime > 0) {
                                                // formatTime receives the positive number of
                                                // milliseconds left, for example the 35000 from the
                                                // worked case above.
                                                redPacketText.setText(NetworkUtil.formatTime(detatime));
                                                // The _d background marks the waiting state. The
                                                // else branch switches back to the _n background.
                                                redPacketText
                                                                .setBackgroundResource(R.drawable.linghongbao_d);
                                                // The waiting colour is set here only. The else
                                                // branch clears the text but does not reset this
                                                // colour.
                                                redPacketText.setTextColor(getActivity().getResources()
                                                                .getColor(R.color.linghongbao_time));
                                                // The badge is toggled only when the host is a
                                                // WlanFragmentActivity.
                                                if (getActivity() instanceof WlanFragmentActivity) {
                                                        ((WlanFragmentActivity) getActivity()).isShowGainNewIcon(
                                                                        1, false);
                                                        // linghuobao_new is this page's own badge view. The
                                                        // activity call with index 1 drives the matching
                                                        // badge on the tab.
                                                        rootView.findViewById(R.id.linghuobao_new)
                                                                        .setVisibility(View.GONE);
                                                }
                                        } else {
                                                // Zero or negative remaining time means a sign-in is
                                                // allowed again, so both badges are made visible.
                                                if (getActivity() instanceof WlanFragmentActivity) {
                                                        ((WlanFragmentActivity) getActivity()).isShowGainNewIcon(
                                                                        1, true);
                                                        rootView.findViewById(R.id.linghuobao_new)
                                                                        .setVisibility(View.VISIBLE);
                                                }
                                                // Clearing the text removes the last countdown
                                                // value, so no stale time is left on the button.
                                                redPacketText.setText("");
                                                redPacketText.setBackgroundResource(R.drawable.linghongbao_n);
                                        }

                                        // Re-arms itself every second while the fragment is added.
                                        // Each message 2 sent from outside starts its own chain of
                                        // ticks.
                                        sendEmptyMessageDelayed(2, 1000);
                                        break;
                                // Refreshes the id at once and fetches user info. The wispr logout
                                // runs only when a wisprManager exists and reports that it is not
                                // connected.
                                case 3:
                                        refreshUserId();
                                        // A new task is built every time because an AsyncTask
                                        // instance can be executed only once.
                                        new UserInfoTask().execute(new Void[]{});

                                        if (MainActivity.wisprManager != null
                                                        && !MainActivity.wisprManager.isConnected()) {
                                                // The send and the logout run on a new thread, off
                                                // the main thread that is handling this message.
                                                new Thread() {

                                                        @Override
                                                        public void run() {
                                                                // The static field is checked again inside the
                                                                // thread because it may change before the thread
                                                                // runs.
                                                                if (MainActivity.wisprManager != null) {
                                                                        Logger.debug("MyFragment",
                                                                                        "RelieveBinding success, will call wispr logout");
                                                                        // The command is sent before the logout, and only
                                                                        // when a commandSender exists. The logout itself
                                                                        // does not depend on it.
                                                                        if (MainActivity.commandSender != null) {
                                                                                MainActivity.commandSender.send("\u767b\u51fa",
                                                                                                11011);
                                                                        }
                                                                        MainActivity.wisprManager.logout(true);
                                                                }
                                                        }
                                                }.start();
                                        }
                                        break;
                                default:
                                        break;
                                }
                        }
                }
        };

        /**
         * Inflates the page, wires every click, starts both handler loops and begins the first
         * user-info fetch.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // Because the view is inflated with no parent, the layout's own root params are
                // not applied. The match-parent params set next are the ones the view carries when
                // it is added.
                rootView = View.inflate(getActivity(), R.layout.my, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                rootView.setLayoutParams(params);

                // Each of these views sends its clicks to onClick below, which switches on the
                // view id.
                rootView.findViewById(R.id.dou_rule).setOnClickListener(this);
                rootView.findViewById(R.id.more).setOnClickListener(this);
                rootView.findViewById(R.id.info_complete).setOnClickListener(this);
                rootView.findViewById(R.id.relieve_binding).setOnClickListener(this);
                rootView.findViewById(R.id.exchange_history).setOnClickListener(this);
                rootView.findViewById(R.id.dou_history).setOnClickListener(this);
                rootView.findViewById(R.id.exit).setOnClickListener(this);
                rootView.findViewById(R.id.manageraccount).setOnClickListener(this);

                // This is posted before userIdText is assigned below. It is handled on a later
                // pass of the main loop, after onCreateView has returned, so the field is set by
                // then.
                handler.sendEmptyMessage(1);

                userIdText = (TextView) rootView.findViewById(R.id.user_id);

                // Every view that showExchangeStatus touches is looked up here, before that method
                // is first called below.
                exchangeStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rl_exchangestatus);
                leftCardText = (TextView) rootView.findViewById(R.id.txt_leftcard);
                needText = (TextView) rootView.findViewById(R.id.txtneed);
                lastCardText = (TextView) rootView.findViewById(R.id.txt_lastcard);
                giftText = (TextView) rootView.findViewById(R.id.txt_mygift);
                levelNameText = (TextView) rootView.findViewById(R.id.levelname);
                levelPointsText = (TextView) rootView.findViewById(R.id.levelpoints);
                divider = (ImageView) rootView.findViewById(R.id.line);
                exchangeTipText = (TextView) rootView.findViewById(R.id.txtexchangetip);
                redPacketText = (TextView) rootView.findViewById(R.id.linghuobao);

                // This view is looked up last and gets its own listener. Its clicks reach the
                // linghuobao case.
                redPacketText.setOnClickListener(this);
                // Session data is shown at once, with no tips, before any cache or network result
                // arrives.
                UserInfo userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                        showExchangeStatus(userInfo.points, null);
                }

                // Posting at once paints the red-packet state without waiting a full second.
                handler.sendEmptyMessage(2);
                // onResume also starts a UserInfoTask, so opening the page runs two fetches.
                new UserInfoTask().execute(new Void[]{});
                return rootView;
        }

        /**
         * execute runs onPreExecute right away on this thread, so the cached tips are painted
         * before super.onResume is called.
         */
        @Override
        public void onResume() {
                new UserInfoTask().execute(new Void[]{});
                super.onResume();
                // This page name is paired with the onPageEnd call in onPause, which uses the same
                // name.
                MobclickAgent.onPageStart("UserScreen");
        }

        @Override
        public void onPause() {
                super.onPause();
                MobclickAgent.onPageEnd("UserScreen");
        }

        /**
         * Refreshing in onStart lets a login made on another screen appear on return, without
         * relying on message 1.
         */
        @Override
        public void onStart() {
                super.onStart();
                refreshUserId();
        }

        /**
         * Chooses the id shown and the completion button's visibility from the session state. It
         * is called from onStart, message 1 and message 3.
         */
        private void refreshUserId() {

                if (UserSession.isLoggedIn()) {
                        // This assumes getUserInfo is non-null whenever isLoggedIn is true.
                        userIdText.setText(UserSession.getUserInfo().userId);
                        // The profile-completion button is hidden for logged-in users and shown
                        // for logged-out ones.
                        rootView.findViewById(R.id.info_complete).setVisibility(View.GONE);
                } else {
                        // A logged-out id is at least 8 characters and only the first 8 are shown.
                        // A hash of 12345 becomes "1234500000000" and is shown as "12345000". An
                        // empty id shows "********". Math.abs of Integer.MIN_VALUE stays negative,
                        // giving "-2147483".
                        String id = new Capi().getid(getActivity());
                        if (TextUtils.isEmpty(id)) {
                                id = "********";
                        } else {
                                id = "" + Math.abs(id.hashCode());
                                if (id.length() < 8) {
                                        id = id + "00000000";
                                }
                        }
                        userIdText.setText(id.subSequence(0, 8));
                        rootView.findViewById(R.id.info_complete).setVisibility(View.VISIBLE);
                }

        }

        /**
         * Dispatches on the clicked view's id. Ids without a case fall through and nothing
         * happens.
         */
        @Override
        public void onClick(View v) {

                switch (v.getId()) {
                case R.id.more:
                        Intent intentMore = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intentMore);
                        break;

                case R.id.info_complete:
                        // Logged in: a toast is shown, but the register screen still opens. Logged
                        // out: the button is made unclickable. Either way it is re-enabled after
                        // 1000 ms.
                        if (UserSession.isLoggedIn()) {
                                Toast.makeText(getActivity(),
                                                getString(R.string.finishuserinfo),
                                                Toast.LENGTH_LONG).show();
                        } else {
                                rootView.findViewById(R.id.info_complete).setClickable(false);
                        }
                        // The re-enable is posted through the handler in both branches, even when
                        // the button was never disabled.
                        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                        rootView.findViewById(R.id.info_complete).setClickable(true);
                                }
                        }, 1000);
                        startActivity(new Intent(getActivity(), RegisterActivity.class));
                        break;
                case R.id.relieve_binding:
                        // Two confirmation dialogs in a row, both tagged "dialog". The unbinding
                        // task starts only if the user is still logged in at the second
                        // confirmation.
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", getString(R.string.relieve_binding_tip1));
                        // Only the first dialog's OK opens the second one. No listener is attached
                        // to either negative button here.
                        WlanAlertDialogFragment
                                        .newInstance(bundle)
                                        .setPositiveButton(getString(android.R.string.ok),
                                                        new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putString("msg",
                                                                                        getString(R.string.relieve_binding_tip2));
                                                                        WlanAlertDialogFragment
                                                                                        .newInstance(bundle)
                                                                                        .setPositiveButton(
                                                                                                        getString(android.R.string.ok),
                                                                                                        new DialogInterface.OnClickListener() {

                                                                                                                @Override
                                                                                                                public void onClick(
                                                                                                                                DialogInterface dialog,
                                                                                                                                int which) {
                                                                                                                        if (UserSession
                                                                                                                                        .isLoggedIn()) {
                                                                                                                                // The task receives this fragment's handler, so any
                                                                                                                                // message it posts is handled by handleMessage
                                                                                                                                // above.
                                                                                                                                new RelieveBindingTask(
                                                                                                                                                getActivity(),
                                                                                                                                                handler)
                                                                                                                                                .execute(new Void[0]);
                                                                                                                        }
                                                                                                                }
                                                                                                        })
                                                                                        .setNegativeButton(
                                                                                                        getString(android.R.string.cancel))
                                                                                        .show(getFragmentManager(),
                                                                                                        "dialog");
                                                                }
                                                        })
                                        .setNegativeButton(getString(android.R.string.cancel))
                                        .show(getFragmentManager(), "dialog");
                        break;

                case R.id.linghuobao:
                        MobclickAgent.onEvent(getActivity(), "get_click");
                        // Same remaining-time formula as handler message 2.
                        long restTime = PrefsUtil.getLongValue(getActivity(), "sign.in")
                                        - (System.currentTimeMillis()
                                                        - PrefsUtil.getSavedTime(getActivity()) + PrefsUtil
                                                        .getSavedOffset(getActivity()));
                        if (restTime > 0) {
                                // 0 is the value of Toast.LENGTH_SHORT.
                                Toast.makeText(getActivity(), getString(R.string.main_sign_freq), Toast.LENGTH_SHORT).show();
                        } else {
                                // A PushMessage typed sign.in is the only input to the task, and
                                // the handler is passed along with it.
                                PushMessage message = new PushMessage();
                                message.type = "sign.in";
                                new SignInTask(getActivity(), handler).execute(new PushMessage[]{message});
                        }

                        break;
                // This entry and dou_history below log the same event name but open different
                // screens.
                case R.id.exchange_history:
                        MobclickAgent.onEvent(getActivity(), "timebean_detail_click");
                        Intent intent = new Intent(getActivity(), ExchangeHistoryActivity.class);
                        startActivity(intent);
                        break;
                case R.id.dou_history:
                        MobclickAgent.onEvent(getActivity(), "timebean_detail_click");
                        Intent intent2 = new Intent(getActivity(), PropertyDetailActivity.class);
                        startActivity(intent2);
                        break;
                case R.id.dou_rule:
                        MobclickAgent.onEvent(getActivity(), "dou_rule_click");
                        Intent intent4rule = new Intent(getActivity(), ScoreHelpActivity.class);
                        startActivity(intent4rule);
                        break;
                case R.id.manageraccount:
                        Intent intentman = new Intent(getActivity(), AccountsActivity.class);
                        startActivity(intentman);
                        break;
                // The event is logged first. Leaving the app is then handed to
                // MainActivity.exitApp with the current activity.
                case R.id.exit:
                        MobclickAgent.onEvent(getActivity(), "quitsys_success_click");
                        MainActivity.exitApp(getActivity());
                        break;
                }
        }

        /**
         * Four layouts. Null tips: current beans only, aligned left. Empty exchangeGood: next good
         * and beans needed. Empty nextExchangeGood: exchanged good, with the gift text on the
         * right. Otherwise: all three across. A missing key makes getString/getInt throw, and the
         * catch below leaves the views partly updated.
         */
        private void showExchangeStatus(int userBeans, JSONObject tips) {
                try {
                        // The null case comes from onCreateView, which passes the session points
                        // and no tips.
                        if (tips == null) {
                                leftCardText.setVisibility(View.GONE);
                                lastCardText.setVisibility(View.GONE);
                                exchangeTipText.setVisibility(View.GONE);
                                needText.setVisibility(View.GONE);
                                // my_line_0 is used by both one-sided layouts (no tips, and no
                                // exchanged good). my_line_2 and my_line_1 belong to the other
                                // two.
                                divider.setBackgroundResource(R.drawable.my_line_0);

                                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) giftText
                                                .getLayoutParams();
                                // Passing 0 as the anchor removes that rule. These params are the
                                // view's own object, so rules set by an earlier call stay unless
                                // they are removed here.
                                mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                // myfragment_now is formatted with the bean count. For example,
                                // 120 beans fill its number slot with 120.
                                giftText.setText(String.format(getString(R.string.myfragment_now), userBeans));
                        } else {
                                // All three keys are read before any view changes, so a missing
                                // key here throws before this branch touches a view.
                                String exchangedGood = tips.getString("exchangeGood");
                                String nextExchangeGood = tips.getString("nextExchangeGood");
                                int needBeans = tips.getInt("needPoints");
                                UserInfo userInfo = UserSession.getUserInfo();
                                // The level text comes from the session and not from tips. Without
                                // a session user, the level views keep whatever they showed
                                // before.
                                if (userInfo != null) {
                                        levelNameText.setText(userInfo.levelName);
                                        levelPointsText.setText("\u6210\u957f\u503c\uff1a"+userInfo.levelPoints);
                                }

                                // An empty exchangedGood takes this layout even when
                                // nextExchangeGood is also empty. lastCardText is then shown with
                                // empty text.
                                if (TextUtils.isEmpty(exchangedGood)) {
                                        leftCardText.setVisibility(View.GONE);
                                        lastCardText.setVisibility(View.VISIBLE);
                                        exchangeTipText.setVisibility(View.GONE);
                                        needText.setVisibility(View.VISIBLE);
                                        lastCardText.setText(nextExchangeGood);
                                        // needbeans is formatted with needPoints. For example, 300
                                        // fills its number slot with 300.
                                        needText.setText(String.format(getString(R.string.needbeans), needBeans));
                                        divider.setBackgroundResource(R.drawable.my_line_0);
                                        // These are the same left-alignment rules as in the
                                        // no-tips layout, so giftText sits at the left edge.
                                        RelativeLayout.LayoutParams mLayoutParams2 = (RelativeLayout.LayoutParams) giftText
                                                        .getLayoutParams();
                                        mLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                                        mLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                        mLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                } else if (TextUtils.isEmpty(nextExchangeGood)) {
                                        exchangeTipText.setVisibility(View.VISIBLE);
                                        leftCardText.setVisibility(View.VISIBLE);
                                        lastCardText.setVisibility(View.GONE);
                                        needText.setVisibility(View.GONE);
                                        leftCardText.setText(exchangedGood);
                                        divider.setBackgroundResource(R.drawable.my_line_2);
                                        RelativeLayout.LayoutParams mLayoutParams3 = (RelativeLayout.LayoutParams) giftText
                                                        .getLayoutParams();
                                        // Removing the centre and left rules before adding the
                                        // right one leaves giftText with only right alignment.
                                        mLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                                        mLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                        mLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                } else {
                                        // Both goods are non-empty here, so all four texts are
                                        // shown and giftText is centred between them.
                                        exchangeTipText.setVisibility(View.VISIBLE);
                                        leftCardText.setText(exchangedGood);
                                        lastCardText.setText(nextExchangeGood);
                                        needText.setVisibility(View.VISIBLE);
                                        needText.setText(String.format(getString(R.string.needbeans), needBeans));
                                        leftCardText.setVisibility(View.VISIBLE);
                                        lastCardText.setVisibility(View.VISIBLE);
                                        divider.setBackgroundResource(R.drawable.my_line_1);
                                        RelativeLayout.LayoutParams mLayoutParams4 = (RelativeLayout.LayoutParams) giftText
                                                        .getLayoutParams();
                                        mLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                        mLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                        mLayoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        // The two card texts are pinned to the parent's left and
                                        // right edges. No code in this class removes these rules,
                                        // so they stay for later layouts.
                                        RelativeLayout.LayoutParams mLayoutParams5 = (RelativeLayout.LayoutParams) leftCardText
                                                        .getLayoutParams();
                                        mLayoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        RelativeLayout.LayoutParams mLayoutParams6 = (RelativeLayout.LayoutParams) lastCardText
                                                        .getLayoutParams();
                                        mLayoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                }
                        }

                } catch (Exception e) {

                }
        }

        /**
         * onPreExecute paints the cached tips, doInBackground fetches user info, and onPostExecute
         * updates the session, the cache and the display.
         */
        final class UserInfoTask extends AsyncTask<Object, Object, Object> {

                /**
                 * Runs off the main thread and returns getUserInfo's reply untouched, for
                 * onPostExecute to cast.
                 */
                @Override
                protected final Object doInBackground(Object... params) {
                        UserInfo userInfo = UserSession.getUserInfo();

                        // The session is read when the task runs, not when execute is called, so a
                        // login in between is picked up.
                        if (userInfo != null) {
                                return ApiClient.getInstance().getUserInfo(getActivity(),
                                                userInfo.userId);
                        }

                        // With no session user, the request is sent with an empty user id.
                        return ApiClient.getInstance().getUserInfo(getActivity(), "");
                }

                @Override
                protected final void onPostExecute(Object result) {
                        // A null reply, or one whose result is not 80, takes the else branch and
                        // only hides the layout.
                        JSONObject jsonObj = (JSONObject) result;
                        try {
                                // Only result 80 is treated as data; any other reply just hides
                                // the status layout.
                                if (jsonObj != null && jsonObj.getInt("result") == 80) {
                                        Logger.debug("Aysen", "getUserInfo result: " + jsonObj.toString());
                                        exchangeStatusLayout.setVisibility(View.GONE);
                                        // optInt gives 0 when points is missing, and 0 skips the
                                        // session update below.
                                        int userPoints = jsonObj.optInt("points");
                                        // Points and level are stored only when points are
                                        // positive. showExchangeStatus still receives the value,
                                        // including 0. With no session user, the exception is
                                        // caught and the cache write and display below are
                                        // skipped.
                                        if (userPoints > 0) {
                                                UserInfo userInfo = UserSession.getUserInfo();
                                                userInfo.points = userPoints;
                                                // A missing levelPoints also reads as 0, which keeps
                                                // the default level name.
                                                int levelPoints = jsonObj.optInt("levelPoints");
                                                userInfo.levelPoints = levelPoints;
                                                // level name by growth points
                                                String levelName = "\u6ce8\u518c\u4f1a\u5458";
                                                 // Tiers: 1–99, 100–299, 300–999, 1000–2999,
                                                 // 3000–9999, and 10000 and up. 0 or less keeps the
                                                 // default name. For example, 250 falls in the second
                                                 // tier.
                                                 if ( levelPoints > 0 && levelPoints < 100) {
                                                         levelName = "\u94dc\u724c\u4f1a\u5458";
                                                 } else if ( levelPoints > 99 && levelPoints < 300) {
                                                         levelName =  "\u94f6\u724c\u4f1a\u5458";
                                                 } else if ( levelPoints > 299 && levelPoints < 1000) {
                                                         levelName = "\u91d1\u724c\u4f1a\u5458";
                                                 } else if ( levelPoints > 999 && levelPoints < 3000) {
                                                         levelName = "\u94bb\u77f3\u4f1a\u5458";
                                                 } else if ( levelPoints > 2999 && levelPoints < 10000) {
                                                         levelName =  "\u7687\u51a0";
                                                 } else if ( levelPoints > 9999) {
                                                         levelName =  "\u9ec4\u51a0";
                                                 }
                                                userInfo.levelName = levelName;
                                                // The saved object is the same session instance, now
                                                // holding the new points, levelPoints and levelName.
                                                UserSession.saveUserInfo(getActivity(), userInfo);
                                        }

                                        File file = new File(getActivity().getCacheDir(),
                                                        "MYFRAGMENTCACHE");
                                        // Only the mytips object is cached; onPreExecute reads it
                                        // back as a JSON object. If mytips is missing, getString
                                        // throws and nothing further is shown.
                                        NetworkUtil.writeCache(file, jsonObj.getString("mytips"));
                                        // The reply is replaced by its mytips child, which is the
                                        // same content that was just written to the cache as text.
                                        jsonObj = jsonObj.getJSONObject("mytips");
                                        showExchangeStatus(userPoints, jsonObj);
                                } else {
                                        exchangeStatusLayout.setVisibility(View.GONE);
                                }
                        } catch (Exception e) {
                                // Any exception here, including a missing result or mytips key,
                                // ends the update with no message shown.
                                return;
                        }
                }

                @Override
                protected final void onPreExecute() {

                        // onPreExecute runs on the main thread, so the cache file is read there
                        // and painted before the network call. An unparseable cache is ignored.
                        File file = new File(getActivity().getCacheDir(), "MYFRAGMENTCACHE");
                        // TextUtils.isEmpty also treats null as empty, so a null or empty read
                        // skips painting.
                        String cache = NetworkUtil.readCache(file);
                        if (!TextUtils.isEmpty(cache)) {
                                try {
                                        JSONObject json = new JSONObject(cache);
                                        UserInfo userInfo = UserSession.getUserInfo();
                                        // Cached tips are painted with the session points, or with
                                        // 0 when there is no session user.
                                        if (userInfo != null) {
                                                showExchangeStatus(userInfo.points, json);
                                        } else {
                                                showExchangeStatus(0, json);
                                        }

                                } catch (Exception e) {

                                }
                        }

                }

        }

}
