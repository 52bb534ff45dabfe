/*
 * Collects static helpers for a WLAN dialer app: hashing to hex, time formatting, network and
 * package queries, account and password checks, APK downloads that drive a progress button or list
 * adapter, and requests to a remote service. Several flows chain together: a finished download
 * opens the APK with openApkFile and then reports it through postInstallStatus, which also stores
 * the package name locally. sendStatusRequest passes a URL to LocalDataDao.addTrack whenever its
 * GET fails or returns a code other than 200. checkTokenIfPresent gates checkToken on a stored
 * session id, and the reply is parsed by handleLoginResponse, which updates PrefsCache and the
 * application's ready flag. The static progressDialog is shared by showProgressDialog and
 * dismissProgressDialog.
 */
package com.nordetra.android.wlandialer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.HomeResponse;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.TrackItem;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.view.AnimDownloadProgressButton;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the static fields progressDialog and chars are the only state kept
 * between calls.
 */
public class WlanUtils {

    /**
     * Lookup table indexed by a nibble value from 0 to 15; byteToHex reads two entries per byte,
     * so the array must keep exactly 16 entries or a high nibble would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] hexDigits = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "",
            "", "", ""};

    /**
     * Kept across calls so dismissProgressDialog can close the dialog that showProgressDialog
     * opened; it is set back to null only when a showing dialog is dismissed.
     */
    public static ProgressDialog progressDialog;

    public static char[] chars = {};

    /**
     * Returns the ascii-coded hex-string representing the hash of the given `value`
     * parameter.
     * <p/>
     * This function always returns the same hash for the same input.
     */
    public static String digestToHex(String value) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so the same string can produce different
        // bytes, and so a different hash, where the default charset differs; the digest is then
        // rendered as two table entries per byte and upper-cased.
        return bytesToHex(digestBytes(value.getBytes()));
    }

    /**
     * Splits a second count into hours, minutes and leftover seconds and formats them with the
     * literal pattern; an exception in either step is logged and the method returns null. Negative
     * input gives negative parts because integer division truncates toward zero.
     */
    public static String formatSeconds(int seconds) {
        try {
            int hour = seconds / 60 / 60;
            // Worked example: 3725 seconds gives hour 3725 / 3600 = 1, minute (3725 - 3600) / 60 =
            // 2 and sec 3725 - 3600 - 120 = 5.
            int minute = (seconds - hour * 60 * 60) / 60;
            int sec = seconds - hour * 60 * 60 - minute * 60;
            try {
                return String.format("", hour, minute, sec);
            } catch (Exception e) {
                LogTool.e(e);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return null;
    }

    /**
     * Same split as formatSeconds after truncating milliseconds to whole seconds, so 3725999 ms
     * becomes 3725 s and again yields 1, 2 and 5; the seconds part is a long here but holds the
     * same value.
     */
    public static String formatMillis(long millis) {
        try {
            // The cast to int holds for up to Integer.MAX_VALUE seconds; a larger duration wraps
            // around.
            int seconds = (int) (millis / 1000);
            int hour = seconds / 60 / 60;
            int minute = (seconds - hour * 60 * 60) / 60;
            long sec = seconds - hour * 60 * 60 - minute * 60;
            try {
                return String.format("", hour, minute, sec);
            } catch (Exception e) {
                LogTool.e(e);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return null;
    }

    /**
     * This private method returns a ascii-coded hex representation of a byte-array.
     */
    private static String bytesToHex(byte[] b) {
        // Appends two characters per input byte in order; an empty array gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < b.length; j++) {
            buf.append(byteToHex(b[j]));
        }

        // Upper-casing is applied once to the whole built string after every byte has been
        // appended.
        return buf.toString().toUpperCase();
    }

    private static String byteToHex(byte b) {
        // Widening keeps the sign, so bytes 0x80 to 0xFF arrive as -128 to -1; adding 256 maps
        // them onto 128 to 255, e.g. -6 becomes 250.
        int n = b;
        if (n < 0) n += 256;
        // High and low nibble become the two table indices: for 250, d1 = 15 and d2 = 10.
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * This private method resolves the digestBytes using the JDK.
     */
    private static byte[] digestBytes(byte[] bytes) throws NoSuchAlgorithmException {
        // The algorithm name comes from the literal passed to getInstance; if no provider
        // recognizes it, NoSuchAlgorithmException propagates up through digestToHex to its caller.
        return java.security.MessageDigest.getInstance("").digest(bytes);
    }

    /**
     * Returns true only when there is an active network that reports itself available; no active
     * network gives false. The context is used directly, so it must not be null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * A null context or view short-circuits to false before the InputMethodManager lookup;
     * otherwise the manager's isActive(view) answer is returned unchanged.
     */
    public static boolean isInputMethodActive(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }
        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.isActive(view);
    }

    /**
     * Checks in order: username present, username length rules, password present, password
     * strength; the first failed rule shows its toast and returns false. An exception thrown
     * during the checks is logged and the method falls through to return true, so an error inside
     * the checks counts as a valid account.
     */
    public static boolean validateAccount(Context context, Account account) {
        if (account == null || context == null)
            return false;
        try {
            String username = account.getUsername();
            if (username == null || TextUtils.isEmpty(username)) {
                Toast.makeText(context, context.getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Usernames beginning with the literal prefix must be exactly 12 characters, the
                // same length isValidAccountName tests for.
                if (username.startsWith("") && username.length() != 12) {
                    Toast.makeText(context, context.getResources().getString(R.string.input_time_account), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // A username beginning with 1 must be exactly 11 characters long.
                if (username.startsWith("1") && username.length() != 11) {
                    Toast.makeText(context, context.getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            String password = account.getPassword();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(context, context.getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                return false;
            } else if (WlanUtils.isWeakPassword(password, username)) {
                Toast.makeText(context, context.getString(R.string.weak_pw_hint), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return true;
    }

    /**
     * Resends the URL of each record whose type equals the literal, via sendStatusRequest; records
     * of other types are skipped. A null list is ignored, and an exception, for example from a
     * null element, is logged and stops the loop at that record.
     */
    public static void reportPendingRecords(final List<TrackItem> records) {
        if (records == null)
            return;
        try {
            for (int i = 0; i < records.size(); i++) {
                if ("".equals(records.get(i).getType())) {
                    // A failed or non-200 request is passed to LocalDataDao.addTrack by
                    // sendStatusRequest's callback.
                    sendStatusRequest(records.get(i).getUrl());
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Presence is judged only by whether getPackageInfo throws NameNotFoundException;
     * GET_ACTIVITIES asks for the activity list too, but only success or failure is used.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * A null name returns false; otherwise two case-insensitive patterns are compiled on every
     * call and the result is true when either finds a match anywhere in the name, since find()
     * does not require the whole string to match. The second pattern is tried only when the first
     * finds nothing.
     */
    public static boolean matchesAnyPattern(String name) {
        return name != null
                && (Pattern.compile("", Pattern.CASE_INSENSITIVE)
                .matcher(name).find()
                || Pattern.compile("",
                Pattern.CASE_INSENSITIVE).matcher(name)
                .find());
    }

    /**
     * Flags a password as weak when it equals the username, is shorter than six characters, is one
     * repeated letter-range character, is a run of digits stepping by a constant -1, 0 or +1, or
     * is contained in the username. An exception, such as a null password differing from the
     * username or a null username reaching the last check, is logged and gives false.
     */
    public static boolean isWeakPassword(String password, String username) {
        try {
            if (TextUtils.equals(password, username))
                return true;
            if (password.length() < 6)
                return true;
            char[] charNum = password.toCharArray();
            // Indexing [1] is in range because passwords shorter than six characters have already
            // returned; diff is the step between the first two characters.
            int diff = charNum[1] - charNum[0];
            if (diff == -1 || diff == 1 || diff == 0) {
                int var = 0;
                // var stays 0 when the first character lies between 'A' and 'z' inclusive,
                // selecting the repeated-character test; any other first character, such as a
                // digit, selects the digit-run test with var = 1.
                if ((charNum[0] < 'A') || (charNum[0] > 'z' + var)) {
                    var = 1;
                }
                // Walks from index 1 and returns true only on reaching the last index without a
                // break. Examples: aaaaaa passes every var 0 comparison; 123456 has diff 1 and
                // each digit is one above the last; 654321 has diff -1; 111111 has diff 0. abcdef
                // has diff 1 but var 0, so the first comparison breaks and it is not flagged here.
                for (int i = 1; i < charNum.length; i++) {
                    if (var == 0) {
                        if (charNum[i] != charNum[0])
                            break;
                        if (i == charNum.length - 1)
                            return true;
                    } else {
                        // Only digits continue the run; the first character itself is only checked
                        // for lying outside 'A' to 'z', not for being a digit.
                        if (charNum[i] > '9' || charNum[i] < '0') {
                            break;
                        } else if ((charNum[i] - charNum[i - 1]) != diff) {
                            break;
                        }
                        if (i == charNum.length - 1)
                            return true;
                    }
                }
            }
            // Catches passwords that are a substring of the username, e.g. abc123 with username
            // abc12345, which passes every earlier rule.
            if (username.contains(password))
                return true;
        } catch (Exception e) {
            LogTool.e(e);
        }


        return false;
    }

    /**
     * Unpacks the int lowest byte first, so 0x0100A8C0 yields bytes C0, A8, 00, 01 and the string
     * 192.168.0.1.
     */
    public static String getHostAddress(int addressCode) {
        byte[] addressBytes = { (byte) addressCode, (byte) (addressCode >> 8), (byte) (addressCode >> 16), (byte) (addressCode >> 24) };
        try {
            return InetAddress.getByAddress(addressBytes).getHostAddress();
        } catch (UnknownHostException e) {
            // getByAddress throws UnknownHostException only for an array of illegal length, and
            // this array always has four bytes, so this branch is not expected to run.
            throw new AssertionError();
        }
    }

    /**
     * Instantiates a.a_2 reflectively, passes the session id to its a method, and reads the
     * returned bytes as UTF-8 text split on commas. Only a result with exactly five fields is
     * used: field 3 is parsed as a millisecond time, and while it is not earlier than now field 0
     * is returned. An earlier time shows the login-expired toast and starts LoginFace.
     */
    public static String decodeUserName(Context context, String sessionId) {
        try {
            a.a_2 as = a.a_2.class.newInstance();
            byte[] data = as.a(sessionId);
            String id = new String(data, "UTF-8");
            String[] arr = id.split(",");
            if (arr.length == 5) {
                // A non-numeric field 3 throws NumberFormatException here, which is caught below
                // and leads to the empty result.
                Long date = new Long(arr[3]);
                if (date >= System.currentTimeMillis()) {
                    return arr[0];
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.login_out_time), Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, LoginFace.class));
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Reached after an expired time, a field count other than five, or any caught exception;
        // buildSignString appends this empty string as the name in that case.
        return "";
    }

    /**
     * Returns the view intent without starting it; the caller starts it, and a device with no
     * handler for market links makes that start throw ActivityNotFoundException.
     */
    public static Intent buildMarketIntent(String appPackage) {
        String urlString = "market://details?id=" + appPackage;
        Uri uri = Uri.parse("" + urlString);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Reads APP_CHANNEL from the application's manifest meta-data. Returns an empty string when
     * there is no meta-data or the package lookup fails, and null when meta-data exists without
     * that key, since Bundle.getString returns null for a missing key.
     */
    public static String getAppChannel(Context context) {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.
                        getString("APP_CHANNEL");
            }
        } catch (NameNotFoundException ne) {
            LogTool.e(ne);
        }
        return channel;
    }

    /**
     * Codes: 0 for no active network, a mobile network with empty extra info, or any other type; 1
     * for Wi-Fi; 3 for mobile whose extra info equals cmnet ignoring case; 2 for any other mobile
     * extra info. An exception is logged and returns whatever code was set before it.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return networkType;
            }

            final int nType = networkInfo.getType();

            if (nType == ConnectivityManager.TYPE_MOBILE) {
                final String extraInfo = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    // Locale.US keeps the lower-casing stable on devices whose default locale has
                    // different case rules, such as Turkish.
                    if (extraInfo.toLowerCase(Locale.US).equals("cmnet")) {
                        networkType = 3;
                    } else {
                        networkType = 2;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return networkType;
    }

    /**
     * Sends a GET for the URL with the ONLY_NETWORK cache policy; the callback stores the URL
     * through LocalDataDao.addTrack on a transport failure or any status other than 200, while a
     * 200 response leaves nothing stored.
     */
    public static void sendStatusRequest(final String url) {
        NordetraHttpUtil.getInstance().getWithPolicy(url, CachePolicy.ONLY_NETWORK, null, new Callback() {

            @Override
            public void onStart2() {

            }

            @Override
            public void onSuccess(String result, int code, Request request) {
                // Any status besides 200, including other 2xx codes such as 204, is treated like a
                // failure.
                if (code != 200) {
                    LocalDataDao.addTrack(url);
                }
            }

            @Override
            public void onRequestFailed(Request request, Exception e) {
                LocalDataDao.addTrack(url);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onNetworkResponse(Response response) {

            }
        });
    }

    /**
     * Builds a download through FileDownloader with the given name and the path url +
     * /AKAZAMDOWNLOAD/ + filename, attaches a listener that drives downloadButton, and calls a()
     * on the result. Returns 11 when the button's state is 0 right after that call, and 10
     * otherwise or when an exception is thrown. Listener callbacks set state 1 while bytes are
     * reported and state 0 when the file is opened or the error callback runs.
     */
    public static int downloadWithButton(final AnimDownloadProgressButton downloadButton, String name,
                                         String url, String filename, final Context mContext,
                                         String pkgName) {
        try {
            FileDownloader.a().a(name).a(url + "/AKAZAMDOWNLOAD/" + filename)
                    .a(new FileDownloadListener() {
                        @Override
                        protected void a(BaseDownloadTask task) {

                        }

                        @Override
                        protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                downloadButton.setState(1);
                                int progress = (int) (soFarBytes * 1.0f / totalBytes * 100);
                                // The label is filled from the literal pattern with the byte count
                                // so far, and setEnabled(true) keeps the button clickable while
                                // bytes are reported.
                                downloadButton.setProgressText("", soFarBytes);
                                downloadButton.setEnabled(true);
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void b(BaseDownloadTask task) {
                            // Switches the button to state 0 with the open label, then hands the
                            // same path to openApkFile and reports pkgName with mode 1 through
                            // postInstallStatus, which also records it in LocalDataDao.
                            try {
                                downloadButton.setState(0);
                                downloadButton.setCurrentText(mContext.getResources().getString(R.string.open));
                                // This path must match the one passed to FileDownloader above,
                                // since the APK is opened from there.
                                openApkFile(url + "/AKAZAMDOWNLOAD/" + filename,
                                        mContext);
                                postInstallStatus(mContext, pkgName, 1);
                            } catch (Exception e) {
                                LogTool.e(e);
                            }

                        }

                        @Override
                        protected void c(BaseDownloadTask task) {
                            // Shows the download_now toast without changing the button state.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_now),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

                        }

                        @Override
                        protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            // Sets the button's maximum to totalBytes before later progress values
                            // arrive, so they are measured against the full file size; the label
                            // starts at 0%.
                            try {
                                downloadButton.setMaxProgress(totalBytes);
                                downloadButton.setState(1);
                                downloadButton.setCurrentText("0%");
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                downloadButton.setState(1);
                                downloadButton.setCurrentText("0%");
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e) {
                            // Logs the result of FileDownloader.a().a(task.c()) under the
                            // akazamtag tag, resets the button to state 0 and shows the not-found
                            // toast; exceptions here are printed instead of going to LogTool.
                            try {
                                SdkLogger.info("akazamtag", "recommandgame_downloadfile_error:" + FileDownloader.a().a(task.c()));
                                downloadButton.setState(0);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.not_found_address),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).a();
            // Reads the button as it stands when this line runs; callbacks that change the state
            // afterwards do not affect the returned value.
            if (downloadButton.getState() == 0) {
                return 11;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return 10;
    }

    public static void setViewHeight(View view, int height) {
        // Sets an absolute pixel height; the view must already have layout params, because
        // getLayoutParams returns null for a view that has none and the assignment would then
        // throw.
        ViewGroup.LayoutParams pararms = view.getLayoutParams();
        pararms.height = height;
        // setLayoutParams is what applies the change and requests a new layout; editing the params
        // object alone does not.
        view.setLayoutParams(pararms);
    }

    /**
     * Whether the name is a time-card number (12 characters, see validateAccount) rather than a
     * phone number.
     */
    public static boolean isValidAccountName(String name) {
        return name != null && name.length() == 12;
    }

    public static boolean isWifiConnected(Context context) {
        // Queries the Wi-Fi network info directly rather than the active network, so this can be
        // true while mobile data is the active connection.
        return ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Performs the same pass as reportPendingRecords: each record with the literal type has its
     * URL resent through sendStatusRequest, a null list is ignored and an exception ends the loop.
     */
    public static void syncPendingRecords(List<TrackItem> records) {
        if (records == null)
            return;
        try {
            for (int i = 0; i < records.size(); i++) {
                if ("".equals(records.get(i).getType())) {
                    sendStatusRequest(records.get(i).getUrl());
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 屏幕的宽度,长度适配工具
     *
     * @param w     基础宽度
     * @param value 基础宽度下的尺寸
     * @param mContext 上下文
     * @return 缩放后的尺寸
     */
    public static int computeScaledSize(int w, int value, Context mContext) {
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        int width = DisplayUtil.getScreenWidth((Activity) mContext);
        // Scales proportionally in integer math: with w 720, value 100 and a 1080-pixel screen the
        // result is 100 * 1080 / 720 = 150. Multiplying first keeps precision, division truncates,
        // and a w of 0 throws ArithmeticException.
        return (value * width) / w;
    }

    public static void downloadItem(final String name, String url, String filename,
                                    final int position, final Context mContext,
                                    final RecyclerView.Adapter adapter,
                                    final HomeResponse.HomeInfo.HomeAppGroup info) {
        // Downloads the same kind of path as downloadWithButton but records progress on the list
        // item at position inside info and refreshes the whole adapter after each change. Status 5
        // is set in every callback that reports bytes, with setMode receiving totalBytes and
        // setRuntimeStatus the bytes so far. position must stay valid in info.getDatas() while
        // callbacks arrive, or get throws and the exception is logged.
        try {
            FileDownloader.a().a(name).a(url + "/AKAZAMDOWNLOAD/" + filename)
                    .a(new FileDownloadListener() {
                        @Override
                        protected void a(BaseDownloadTask task) {

                        }

                        @Override
                        protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                info.getDatas().get(position).setStatus(5);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void b(BaseDownloadTask task) {
                            try {
                                // Status 11 is written before openApkFile so the following refresh
                                // shows it; the package name for the report is read from the same
                                // item.
                                info.getDatas().get(position).setStatus(11);
                                openApkFile(url + "/AKAZAMDOWNLOAD/" + filename, mContext);
                                adapter.notifyDataSetChanged();
                                postInstallStatus(mContext, info.getDatas().get(position).getPkgName(),1);
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void c(BaseDownloadTask task) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_now),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

                        }

                        @Override
                        protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) { try {
                            info.getDatas().get(position).setMode(totalBytes);
                            info.getDatas().get(position).setStatus(5);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            LogTool.e(e);
                        }
                        }

                        @Override
                        protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                info.getDatas().get(position).setRuntimeStatus(soFarBytes);
                                info.getDatas().get(position).setStatus(5);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e) {
                            // The error callback does not change the item's status, so after a
                            // failed download the list keeps showing status 5.
                            SdkLogger.info("akazamtag", "earnbean_adaptertwo_downloadfile_error:" + FileDownloader.a().a(task.c()));
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.not_found_address),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).a();

        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    public static void downloadToButtonAdapter(final AnimDownloadProgressButton downloadButton, String name,
                                               String url, String filename,
                                               final int position, final Context mContext,
                                               final RecyclerView.Adapter adapter,
                                               final HomeResponse.HomeInfo.HomeAppGroup info) {
        // Same listener flow as downloadItem: the item at position in info gets statuses 5 and 11,
        // adapter is refreshed after each change, and a finished file is opened and reported with
        // mode 1.
        try {
            FileDownloader.a().a(name).a(url + "/AKAZAMDOWNLOAD/" + filename)
                    .a(new FileDownloadListener() {
                        @Override
                        protected void a(BaseDownloadTask task) {

                        }

                        @Override
                        protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                info.getDatas().get(position).setStatus(5);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void b(BaseDownloadTask task) {
                            try {
                                info.getDatas().get(position).setStatus(11);
                                openApkFile(url + "/AKAZAMDOWNLOAD/" + filename,mContext);
                                adapter.notifyDataSetChanged();
                                postInstallStatus(mContext, info.getDatas().get(position).getPkgName(),1);
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void c(BaseDownloadTask task) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_now),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

                        }

                        @Override
                        protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            try {
                                info.getDatas().get(position).setMode(totalBytes);
                                info.getDatas().get(position).setStatus(5);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        @Override
                        protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            info.getDatas().get(position).setRuntimeStatus(soFarBytes);
                            info.getDatas().get(position).setStatus(5);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        protected void a(BaseDownloadTask task, Throwable e) {
                            SdkLogger.info("akazamtag", "earnbean_adaptertwo_downloadfile_error:" + FileDownloader.a().a(task.c()));
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.not_found_address),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).a();

        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    public static void openApkFile(String path, Context context) {
        // Opens the file at path with the APK MIME type through a view intent with a file URI; a
        // failure to start it, for example when no activity handles the intent, is logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Converts a height designed for a 720-pixel-wide layout to the current screen width via
     * computeScaledSize, so mContext must be an Activity; e.g. 200 on a 1080-pixel screen becomes
     * 300.
     */
    public static void setViewHeightScaled(View adView, int height, Context mContext) {
        ViewGroup.LayoutParams pararms = adView.getLayoutParams();
        pararms.height = computeScaledSize(720, height, mContext);
        adView.setLayoutParams(pararms);
    }

    /**
     * 关闭进度框
     */
    public static void dismissProgressDialog() {
        // Only a dialog that is currently showing is dismissed and dropped; a non-showing dialog
        // stays referenced until the next showProgressDialog replaces it.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Returns ConnectivityManager.TYPE_WIFI for Wi-Fi, the NetworkInfo subtype for mobile data,
     * and -1 for no active network, any other type or an exception. postInstallStatus sends this
     * value as the nettype field.
     */
    public static int getNetworkSubtype(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return netInfo.getType();
            }
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return netInfo.getSubtype();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return -1;
    }

    /**
     * 展示进度框
     */
    public static void showProgressDialog(Context currentActivity, boolean cancelAble,
                                          String text, int resid) {
        // Reuses the static dialog while it is showing, so a second call only changes its message,
        // icon and touch-outside setting; otherwise a new dialog is bound to currentActivity.
        // cancelAble covers only touches outside the dialog, and a resid of 0 or less leaves the
        // icon unset.
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(currentActivity);
            }
            progressDialog.setMessage(text);
            if (resid > 0) {
                progressDialog.setIcon(resid);
            }
            progressDialog.setCanceledOnTouchOutside(cancelAble);
            progressDialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 上报安装游戏状态，MODE
     *
     */
    public static void postInstallStatus(final Context context, String pkgName, int mode) {
        // Stores the package name through LocalDataDao.addDownloadedApp first, so the local record
        // is kept even if building or sending the request fails. The request is the device-info
        // JSON with a timestamp, carrying a nested object with the operation code, token, package,
        // IMSI, mode and network subtype, posted with ONLY_NETWORK; the response is only logged.
        try {
            com.nordetra.android.wlandialer.database.LocalDataDao.addDownloadedApp(pkgName);
            JSONObject sendJsonObject = new JSONObject();
            // The token is the stored session id when loadSessionId returns non-null and
            // getSessionId is non-empty; otherwise an empty string is sent.
            String token = (PrefsCache.getInstance().loadSessionId(context) != null && !"".equals(PrefsCache.getInstance().getSessionId())) ?
                    PrefsCache.getInstance().getSessionId() : "";
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId needs the phone-state permission; without it a SecurityException is
            // thrown, caught below, and nothing is sent.
            String imsi = telephonyManager.getSubscriberId();
            JSONObject infoJson = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());

            sendJsonObject.put("", "tw.record.installapp");//操作代码

            sendJsonObject.put("token", token);//用户会话标识

            sendJsonObject.put("pkg", pkgName);//应用包名

            sendJsonObject.put("imsi", imsi);//IMSI
            sendJsonObject.put("action", mode);
            // Sent as a string, e.g. 1 for Wi-Fi or -1 with no active network.
            sendJsonObject.put("nettype", getNetworkSubtype(context) + "");
            infoJson.put("", sendJsonObject);
            SdkLogger.info("akazamtag", "postInstallAppStatusToServer requesParam =" + infoJson.toString());

            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice",
                    CachePolicy.ONLY_NETWORK,
                    infoJson.toString(),
                    null, new Callback() {
                        @Override
                        public void onStart2() {

                        }

                        @Override
                        public void onSuccess(String result, int code, Request request) {
                            SdkLogger.info("akazamtag", "postInstallAppStatusToServer result s =" +
                                    result);
                        }

                        @Override
                        public void onRequestFailed(Request request, Exception e) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onNetworkResponse(Response response) {

                        }
                    });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Parses a token-check reply. Code 0 stores the returned token, points and tickets in
     * PrefsCache, clears the saved login info and marks the application ready. Codes 3009 to 3012
     * and 3017 also mark it ready but clear the session id. Any other code marks it not ready.
     * Invalid JSON, or code 0 without an info object, is logged and leaves the ready flag
     * unchanged.
     */
    private static void handleLoginResponse(String jsonString, Context currentActivity) {
        try {
            JSONObject json;
            JSONObject dataJson;
            json = new JSONObject(jsonString);
            // optString converts a numeric code to text, so a code sent as the number 0 also
            // matches.
            if ("0".equals(json.optString("code"))) {
                dataJson = json.optJSONObject("info");
                String sessionId = dataJson.optString("token");
                int mode = dataJson.optInt("points");
                int type = dataJson.optInt("tickets");
                PrefsCache prefsCache = PrefsCache.getInstance();
                // tickets is passed to setMode and points to setType, through the local names type
                // and mode respectively.
                prefsCache.setMode(type);
                prefsCache.setSessionId(sessionId);
                prefsCache.setType(mode);

                // Saved login info is cleared only after the new session id is stored, and the
                // ready flag is set last.
                clearLoginInfo(currentActivity);
                WlanApplication.getInstance().ready = true;
            } else if ("3017".equals(json.optString("code")) ||
                    "3009".equals(json.optString("code")) ||
                    "3010".equals(json.optString("code")) ||
                    "3011".equals(json.optString("code")) ||
                    "3012".equals(json.optString("code"))) {
                WlanApplication.getInstance().ready = true;
                PrefsCache.getInstance().setSessionId("");

            } else {
                WlanApplication.getInstance().ready = false;

            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static void buildSignString(Context currentActivity) {
        JSONObject targetJson = null;
        try {
//            获取设备基本信息
            JSONObject infoJson = new JSONObject(DeviceInfo.getInstance(currentActivity).getInfoWithTimestamp());
            StringBuilder androidSignBuilder = new StringBuilder();
            StringBuilder iosSignBuilder = new StringBuilder();
            androidSignBuilder.append(infoJson.optString("deviceid")).append("NORDETRA")//设备号
                    .append(infoJson.optString("")).append("NORDETRA")
                    .append(infoJson.optString("appid")).append("NORDETRA") //APPID
                    .append(infoJson.optString("")).append("NORDETRA")
                    .append(infoJson.optString("")).append("NORDETRA")
                    .append(decodeUserName(currentActivity, PrefsCache.getInstance().loadSessionId(currentActivity)));
            try {
                targetJson = new JSONObject(DeviceInfo.getInstance(currentActivity).getInfoWithTimestamp());
            } catch (JSONException e) {
                LogTool.e(e);
            }

            iosSignBuilder.append(targetJson.optString("deviceid")).append("@")//设备号
                    .append(targetJson.optString("")).append("@")
                    .append(targetJson.optString("appid")).append("@") //APPID
                    .append(targetJson.optString("")).append("@")
                    .append(targetJson.optString("")).append("@")
                    .append(decodeUserName(currentActivity, PrefsCache.getInstance().loadSessionId(currentActivity)));
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static void checkTokenIfPresent(Context currentActivity) {
        try {
            // Reads the in-memory value from getSessionId, unlike postInstallStatus which calls
            // loadSessionId first; checkToken runs only when that value is non-null and non-empty.
            if (PrefsCache.getInstance().getSessionId() != null &&
                    !"".equals(PrefsCache.getInstance().getSessionId())) {
                checkToken(currentActivity);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 检验Token是否有效
     */
    public static void checkToken(final Context currentActivity) {
        // Wraps the token-check operation and current session id inside the device-info JSON under
        // the literal key and posts it through postEncrypted with the operation name; a non-empty
        // reply goes to handleLoginResponse, while failures and empty replies change nothing.
        JSONObject paramsSrc = new JSONObject();
        JSONObject params = null;
        try {
            paramsSrc.put("", "tw.Token.Check");
            paramsSrc.put("token", PrefsCache.getInstance().getSessionId());
            params = new JSONObject(DeviceInfo.getInstance(currentActivity).getInfoWithTimestamp());
            params.put("", paramsSrc);
        } catch (Exception e) {
            LogTool.e(e);
        }

        NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice",
                currentActivity, params.toString(), "tw.Token.Check", new Callback() {
                    @Override
                    public void onStart2() {

                    }

                    @Override
                    public void onSuccess(String result, int code, Request request) {
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                handleLoginResponse(result, currentActivity);
                            }
                        } catch (Exception e) {
                            LogTool.e(e);
                        }
                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onNetworkResponse(Response response) {

                    }
                });
    }

    public static void clearLoginInfo(Context context) {
        try {
            // Overwrites user_info in the private WLAN_LOGIN_INFOS preferences with an empty
            // string rather than removing the key; commit writes synchronously, so the call blocks
            // until the write finishes.
            SharedPreferences loginPerf = context.getSharedPreferences(
                    "WLAN_LOGIN_INFOS", Context
                            .MODE_PRIVATE);
            loginPerf.edit().putString("user_info", "").commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static void launchApp(String appPkg, Context context) {
        try {
            // Starts the package's launcher activity. A missing package is logged and nothing
            // starts; a package with no launcher activity makes iterator().next() throw
            // NoSuchElementException, which is also logged. When several launcher activities
            // exist, only the first is used.
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(appPkg, 0);
            } catch (NameNotFoundException e) {
                LogTool.e(e);
            }

            if (pi != null) {
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                resolveIntent.setPackage(pi.packageName);

                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context and
                    // places the launched app in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ComponentName cn = new ComponentName(packageName, className);

                    intent.setComponent(cn);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

}
