/*
 * Client calls to the remote time-card services. Each public method builds a JSON request from
 * shared device fields plus its own arguments, passes the JSON text and the context to Capi.zc,
 * POSTs the returned bytes, reads the whole reply, runs it through EncryptUtils.desDecrypt and
 * hands the text to a parser type of this package. auth stores the static token that getCardOrder,
 * getDealNumber, getDealNumberForTYYBB and openCard then send, so it should succeed before them;
 * getTimeCards sends no token. Every method catches any exception, logs it with LogTool.e and
 * returns null, so the declared IOException never reaches callers.
 */
package com.nordetra.api.ctwifi.timecard;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.android.common.update.Update;
import com.nordetra.android.wlandialer.common.Constant;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.tool.Logger;
import com.nordetra.wlandialer.Capi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HttpUtils {
	public static final String distributor = "0";
	/**
	 * Set only by auth when the reply's result is 200; a failed auth leaves any earlier value in
	 * place. Being static, one value is shared by every caller. While it is still null, org.json's
	 * put drops the token key from requests rather than sending a null.
	 */
	static String token;// token标识
	/**
	 * APID and SDK_VERSION are public and not final, so callers may reassign them. auth,
	 * getCardOrder, getDealNumber, getDealNumberForTYYBB and openCard read them on each request,
	 * but getTimeCards sends its own literal strings.
	 */
	public static String APID = "WLANDIALER.AD";
	public static String SDK_VERSION = "2.2.0";

	/**
	 * 向cp获取时长卡列表
	 * 
	 * @param standby
	 * @param con
	 * @return 时长卡信息,失败返回null
	 * @throws IOException
	 */
	public static TimeCardsInfo getTimeCards(String standby, Context con)
			throws IOException {
		// Unlike the other requests, this one sends no token. It writes literal apid, version and
		// distributor values (distributor "60" rather than "0"), so changing APID or SDK_VERSION
		// does not affect it.
		try {
			// A new Update is built on each call, with only the context given, just to read the
			// client id.
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());

			obj.put("standby", standby);
			obj.put("v", "1.1");
			obj.put("apid", "WLANDIALER.AD");
			obj.put("version", "2.2.0");
			obj.put("clientid", update.getClientId());
			// osversion is the API level string from Build.VERSION.SDK; manufacturer and model
			// also come from the device build.
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "60");

			Capi c = new Capi();
			// The JSON text and the context go to Capi.zc, and the bytes it returns are written
			// unchanged as the request body.
			byte[] params = c.zc(con, obj.toString());
			URL url = new URL(
					"http://203.0.113.10/wificp/GetCardsForClientService");

			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			// Both limits are 30 * 1000 ms = 30 s. The read limit applies to each blocking read,
			// so a slowly trickling reply can take longer in total.
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			// Enabling output lets the body be written, and with no method set HttpURLConnection
			// then sends it as a POST.
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();

			// Any status other than 200 closes the stream and connection and throws, and the catch
			// at the end turns that into a logged error and a null result.
			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			// Collects the whole body in reads of up to 4096 bytes until read returns -1 at end of
			// stream; a 10000-byte reply might arrive as 4096 + 4096 + 1808.
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			// The UTF-8 text is passed through EncryptUtils.desDecrypt, and only that result is
			// logged and given to TimeCardsInfo.parseData.
			ret = EncryptUtils.desDecrypt(ret);
			Log.d("akazamtag", "getTimeCards2 : " + ret);
			bais.close();
			is.close();
			urlCon.disconnect();
			return TimeCardsInfo.parseData(ret);

		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}

	/**
	 * 获取当前时间
	 */
	private static String getTimeStamp() {
		// Formats the current time in the device's default time zone as 22 characters, with no
		// separator between day and hour and with milliseconds after a dot. Locale.US keeps the
		// digits ASCII whatever the device language, and a new formatter is made per call.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.SSS",
				Locale.US);
		String str = f.format(new Date());
		return str;
	}

	/**
	 * 访问CP,由cp返回用于cp网站的用户登录token
	 * 
	 * @param con
	 * @return AuthToken
	 * @throws IOException
	 */
	public static AuthToken auth(Context con) throws IOException {
		// Sends only the shared device fields, taking apid and version from APID and SDK_VERSION,
		// with no token, phone number or standby.
		try {
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());

			obj.put("v", "1.1");
			obj.put("apid", APID);
			obj.put("version", SDK_VERSION);
			obj.put("clientid", update.getClientId());
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "0");

			Capi c = new Capi();
			byte[] params = c.zc(con, obj.toString());
			URL url = new URL("http://203.0.113.10/wificp/AuthenService");
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();

			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			ret = EncryptUtils.desDecrypt(ret);
			// The decrypted reply must be a JSON object; anything else throws JSONException, which
			// the catch turns into a null return.
			JSONObject o = new JSONObject(ret);
			// optInt gives 0 when result is missing or not numeric, which counts as failure below.
			int result = o.optInt("result");
			String errorDescription = o.optString("errorDescription");
			bais.close();
			is.close();
			urlCon.disconnect();
			// Only result 200 stores the token for later requests. Any other result returns an
			// AuthToken with the result and error text but null token fields, and keeps whatever
			// token was stored before.
			if (result == 200) {
				token = o.optString("token");
				String failTime = o.optString("token");
				String currentTime = o.optString("token");
				return new AuthToken(result, errorDescription, token, failTime,
						currentTime);
			} else {
				return new AuthToken(result, errorDescription, null, null, null);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}

	/**
	 * 向cp获取购买卡的订单
	 * 
	 * @param phoneNumber
	 *            手机号用于鉴别用户身份
	 * @param cardId
	 *            cp返回的cardlist中的id
	 * @param dealType
	 *            cp返回的dealtypes中的id
	 * @param standby
	 *            保留字串
	 * @param con
	 * @return 成功则返回订单号码
	 * @throws IOException
	 */
	public static CardOrder getCardOrder(String phoneNumber, String cardId,
			String dealType, String standby, Context con, String memberPhone)
			throws IOException {
		try {
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());
			obj.put("token", token);
			obj.put("phoneNumber", phoneNumber);
			// TextUtils.isEmpty is true for both null and "", so buyPhoneNumber is sent only when
			// memberPhone has at least one character.
			if (!TextUtils.isEmpty(memberPhone))
				obj.put("buyPhoneNumber", memberPhone);
			obj.put("standby", standby);
			obj.put("cardId", cardId);
			obj.put("dealType", dealType);
			obj.put("v", "1.1");
			obj.put("apid", APID);
			obj.put("version", SDK_VERSION);
			obj.put("clientid", update.getClientId());
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "0");

			Capi c = new Capi();
			byte[] params = c.zc(con, obj.toString());
			URL url = new URL(
					"http://203.0.113.10/wificp/CreateOrderNumberForClientService");
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();
			// The status is logged before it is checked, so a failing status still appears in the
			// debug log.
			Logger.d("akazamtag", "getpaycode_result:" + code);
			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			ret = EncryptUtils.desDecrypt(ret);

			bais.close();
			is.close();
			urlCon.disconnect();
			// CardOrder.parse receives the decrypted reply text; any exception it throws also ends
			// in a null return.
			return CardOrder.parse(ret);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}

	/**
	 * 向CP传递订单
	 * 
	 * @param phoneNumber
	 * @param standby
	 * @param orderid
	 * @param paytype
	 * @param con
	 * @throws IOException
	 */
	public static DealNumber getDealNumber(String phoneNumber, String standby,
			String orderid, String paytype, Context con) throws IOException {
		try {
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());

			obj.put("token", token);

			obj.put("phoneNumber", phoneNumber);

			obj.put("standby", standby);

			obj.put("orderID", orderid);
			// The same paytype is passed to DealNumber.parse below, so the parser receives the
			// payment type this request named.
			obj.put("payType", paytype);
			obj.put("v", "1.1");
			obj.put("apid", APID);
			obj.put("version", SDK_VERSION);
			obj.put("clientid", update.getClientId());
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "0");

			Capi c = new Capi();
			byte[] params = c.zc(con, obj.toString());
			// getDealNumberForTYYBB posts to this same endpoint with different fields.
			URL url = new URL("http://203.0.113.10/wificp/SignForClientService");
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();
			Logger.d("akazamtag", "buycardlist_result:" + code);
			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			ret = EncryptUtils.desDecrypt(ret);
			bais.close();
			is.close();
			urlCon.disconnect();
			return DealNumber.parse(ret, paytype);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}

	/**
	 * A variant of getDealNumber on the same endpoint. phoneNumber is sent empty, payType is fixed
	 * at "2", and amount and payProduct "1" are added. The reply is parsed with the same "2" so
	 * request and parser agree.
	 */
	public static DealNumber getDealNumberForTYYBB(String standby,
			String orderid, String amount, Context con) throws IOException {
		try {
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());

			obj.put("token", token);

			obj.put("phoneNumber", "");

			obj.put("standby", standby);

			obj.put("orderID", orderid);
			obj.put("payType", "2");
			obj.put("amount", amount);
			obj.put("payProduct", "1");
			obj.put("v", "1.1");
			obj.put("apid", APID);
			obj.put("version", SDK_VERSION);
			obj.put("clientid", update.getClientId());
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "0");

			Capi c = new Capi();
			byte[] params = c.zc(con, obj.toString());
			URL url = new URL("http://203.0.113.10/wificp/SignForClientService");
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();
			Logger.d("akazamtag", "buycardlist_result:" + code);
			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			ret = EncryptUtils.desDecrypt(ret);
			bais.close();
			is.close();
			urlCon.disconnect();
			return DealNumber.parse(ret, "2");
		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}

	/**
	 * 
	 * @param orderID
	 * @param standby保留字段
	 * @param phoneNumber
	 * @param transactionId第三方交易标示
	 * @param orderTime订单时间
	 * @param sendSms是否发短信
	 * @param money订单金额
	 * @param con
	 * @throws IOException
	 */
	public static TimeCardForOrder openCard(String orderID, String standby,
			String phoneNumber, String transactionId, String orderTime,
			String sendSms, String money, String cardType, String amountID,
			Context con, String buyPhone) throws IOException {
		try {
			Update update = new Update(con, null, null, null);
			JSONObject obj = new JSONObject();
			obj.put("senderSysID", Constant.APP_ID);
			obj.put("timeStamp", getTimeStamp());

			obj.put("phoneNumber", phoneNumber);
			obj.put("token", token);
			obj.put("standby", standby);
			obj.put("orderID", orderID);
			// buyPhoneNumber follows the same rule as in getCardOrder: it is present only when
			// buyPhone is neither null nor empty.
			if (!TextUtils.isEmpty(buyPhone))
				obj.put("buyPhoneNumber", buyPhone);
			// The purchase details are sent as the strings given, with no checks here; a null one
			// is dropped from the request by org.json's put.
			obj.put("transactionId", transactionId);
			obj.put("orderTime", orderTime);
			obj.put("sendSms", sendSms);
			obj.put("money", money);
			obj.put("cardType", cardType);
			obj.put("amountID", amountID);
			obj.put("v", "1.1");
			obj.put("apid", APID);
			obj.put("version", SDK_VERSION);
			obj.put("clientid", update.getClientId());
			obj.put("osversion", Build.VERSION.SDK);
			obj.put("manufacturer", Build.MANUFACTURER);
			obj.put("model", Build.MODEL);
			obj.put("location", "");
			obj.put("distributor", "0");

			Capi c = new Capi();
			byte[] params = c.zc(con, obj.toString());
			URL url = new URL("http://203.0.113.10/wificp/GetCardForClientService");
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(30 * 1000);
			urlCon.setReadTimeout(30 * 1000);
			urlCon.setDoOutput(true);
			urlCon.getOutputStream().write(params);
			InputStream is = urlCon.getInputStream();
			int code = urlCon.getResponseCode();
			Logger.d("akazamtag", "getcardinfo_result:" + code);
			if (HttpURLConnection.HTTP_OK != code) {
				is.close();
				urlCon.disconnect();
				throw new IOException("http response " + code
						+ ", can not access server");
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				bais.write(data, 0, len);
			}
			data = bais.toByteArray();

			// 对服务器返回的字符串进行解码
			String ret = new String(data, "utf-8");
			ret = EncryptUtils.desDecrypt(ret);
			bais.close();
			is.close();
			urlCon.disconnect();
			// TimeCardForOrder.parse returns an object even for an unparsable body (result 0), so
			// a null from openCard comes from the connection, status or EncryptUtils.desDecrypt
			// steps.
			return TimeCardForOrder.parse(ret);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return null;
	}


}
