/*
 * Talks to the card-sale service over HTTP. Every public method builds a JSON request with the
 * same sender, timestamp, version and device fields, passes its text through capi.zc, posts the
 * bytes and buffers the whole reply. The reply is run through DesDecryptor.decrypt and parsed into
 * a result object. login stores the service token in the static token field; createOrder,
 * requestPayment, signOrder and getCard send it, so login has to succeed first, while getCards
 * sends none. Any exception, including a non-200 status, is logged and becomes a null return.
 */
package com.nordetra.api.ctwifi.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.android.client.info.ClientInfo;
import com.nordetra.android.wlandialer.common.Constant;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.wlandialer.Capi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/* 这个类是处理充值服务*/
public class ServiceClient {

	/**
	 * Shared by all calls and overwritten only when login gets result 200. A failed login leaves
	 * the previous value in place, which is null before any success.
	 */
	static String token;

	/**
	 * Sent as apid, with version below, by every request except getCards, which writes the same
	 * text as literals, so changing these fields does not change the card-list request.
	 */
	public static String appId="WLANDIALER.AD";
	public static String version = "2.2.0";

	/**
	 * Returns a TokenResponse with the server's result code and error text, where the token and
	 * both key values are all read from the same token key. Returns null on any exception.
	 */
	public static TokenResponse login(Context context) {
		HttpURLConnection con = null;
		
		try {						
			Capi capi=new Capi();
			ClientInfo client = new ClientInfo(context, null,null ,null);
		
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());
			jo.put("v", "1.1");
			jo.put("apid", appId);
			jo.put("version", version);
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			jo.put("distributor", "0");
			
			// The JSON text goes through capi.zc, and the returned bytes are written unchanged as
			// the request body.
			byte[] rawBody=capi.zc(context, jo.toString());


			URL url = new URL("http://203.0.113.10/wificp/AuthenService");
			con = (HttpURLConnection) url.openConnection();
			// Both limits are 30000 ms: connecting can wait up to 30 s, and each blocking read can
			// wait another 30 s.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			// Required before getOutputStream may be used; it also makes HttpURLConnection send
			// the request as a POST.
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			// getInputStream is called before the status check and throws for codes of 400 and
			// above, so those go straight to the catch, and the explicit check below handles the
			// remaining non-200 codes.
			InputStream in = con.getInputStream();

			int status = con.getResponseCode();
			// A bad status is turned into an exception, so the caller sees null rather than the
			// code.
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}
			
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			// read returns -1 at end of stream, ending the loop; the whole body is held in memory
			// before decoding.
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}
			
			
			byte[] response=baos.toByteArray();
			// decrypt takes the reply as a UTF-8 string, not as raw bytes.
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));
			
			JSONObject obj = new JSONObject(json);
			int result = obj.optInt("result");
			String errorDescription = obj.optString("errorDescription");			
			
			baos.close();
		
			in.close();
			con.disconnect();

			// This 200 is the result field inside the decrypted JSON, separate from the HTTP
			// status. Any other value returns a TokenResponse with null keys and leaves token
			// unchanged.
			if (result == 200) {
				token = obj.optString("token");
				String tradeKey = obj.optString("token");
				String orderKey = obj.optString("token");						
				return new TokenResponse(result, errorDescription, token, tradeKey, orderKey);
			} else {
				return new TokenResponse(result, errorDescription, null, null, null);
			}
		} catch (Exception ex) {
			LogTool.e(ex);
			// con is null if the exception came before the connection was opened, for example
			// while building the body.
			if (con != null) con.disconnect();
			
		}
		return null;
	}
	

	/**
	 * Requests an order number for cardId and returns OrderResult.parse of the decrypted reply, or
	 * null on any exception.
	 */
	public static OrderResult createOrder(String phoneNumber, String cardId, String dealType, String standby, Context context, String buyPhoneNumber){
		
		HttpURLConnection con = null;
		try {
				
			ClientInfo client = new ClientInfo(context, null,null ,null);
			Capi capi=new Capi();
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());
			// Sends the token stored by login. If none was stored, org.json drops a null value, so
			// the request carries no token key at all.
			jo.put("token", token);
			jo.put("phoneNumber", phoneNumber);
			// Added only when non-empty, so the key is absent rather than blank.
			if(!TextUtils.isEmpty(buyPhoneNumber))
				jo.put("buyPhoneNumber", buyPhoneNumber);
			jo.put("standby", standby);
			jo.put("cardId", cardId);
			jo.put("dealType", dealType);
			jo.put("v", "1.1");
			jo.put("apid", appId);
			jo.put("version", version);
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			jo.put("distributor", "0");
			
			byte[] rawBody=capi.zc(context, jo.toString());

			URL url = new URL("http://203.0.113.10/wificp/CreateOrderNumberForClientService");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			InputStream in = con.getInputStream();

			int status = con.getResponseCode();
			// Logged before the status is checked, so non-200 codes that reach this line are
			// recorded too.
			SdkLogger.info("akazamtag", "getpaycode_result:" + status);
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}					
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}			
			byte [] response=baos.toByteArray();
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));
			
			baos.close();
			in.close();
			con.disconnect();
			return OrderResult.parse(json);
		} catch (Exception ex) {
			LogTool.e(ex);
			if (con != null) con.disconnect();
		}		
		return null;
	}
	/**
	 * Posts to the same endpoint as signOrder, but with a blank phone number, a fixed payType of
	 * 2, payProduct 1 and an amount. The same 2 is passed on to PayResult.parse.
	 */
	public static PayResult requestPayment(String standby, String orderId, String amount, Context context){
		
		HttpURLConnection con = null;
		try {
			ClientInfo client = new ClientInfo(context, null,null ,null);
			Capi capi=new Capi();
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());
			jo.put("token", token);
			jo.put("phoneNumber", "");
			jo.put("standby", standby);
			jo.put("orderID", orderId);
			jo.put("payType", "2");
			jo.put("amount", amount);
			jo.put("payProduct", "1");
			jo.put("v", "1.1");
			jo.put("apid", appId);
			jo.put("version", version);
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			jo.put("distributor", "0");
			
			
			byte[] rawBody=capi.zc(context, jo.toString());
		
			
			URL url = new URL("http://203.0.113.10/wificp/SignForClientService");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			InputStream in = con.getInputStream();
			
			int status = con.getResponseCode();
			SdkLogger.info("akazamtag", "buycardlist_result:" + status);
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}			
			byte [] response=baos.toByteArray();
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));
			
			baos.close();
			in.close();
			con.disconnect();
			
			
			return PayResult.parse(json, "2");
		} catch (Exception ex) {			
			LogTool.e(ex);
			if (con != null) con.disconnect();
		}
		
		return null;
	}
	
	/**
	 * Same request as requestPayment without amount and payProduct, using the caller's phone
	 * number and payType; that payType is also forwarded to PayResult.parse.
	 */
	public static PayResult signOrder(String mobile, String standby, String orderNo, String payType, Context context){
		
		HttpURLConnection con = null;
		try {
			ClientInfo client = new ClientInfo(context, null,null ,null);
			Capi capi=new Capi();
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());
			jo.put("token", token);
			jo.put("phoneNumber", mobile);
			jo.put("standby", standby);
			jo.put("orderID", orderNo);
			jo.put("payType", payType);			
			jo.put("v", "1.1");
			jo.put("apid", appId);
			jo.put("version", version);
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			jo.put("distributor", "0");
			
			
			byte[] rawBody=capi.zc(context, jo.toString());
		
			
			URL url = new URL("http://203.0.113.10/wificp/SignForClientService");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			InputStream in = con.getInputStream();
			
			int status = con.getResponseCode();
			SdkLogger.info("akazamtag", "buycardlist_result:" + status);
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}			
			byte [] response=baos.toByteArray();
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));
			
			baos.close();
			in.close();
			con.disconnect();
			
			
			return PayResult.parse(json, payType);
		} catch (Exception ex) {			
			LogTool.e(ex);
			if (con != null) con.disconnect();
		}
		
		return null;
	}
	

	/**
	 * Fetches the card for an order. The transaction, time, SMS, money, card type and amount
	 * values are passed through unchanged as strings, and amountId goes out under the key
	 * amountID.
	 */
	public static CardOrder getCard(String orderId, String standby, String phoneNumber,
			String transactionId, String orderTime, String sendSms, String money, String cardType, String amountId, Context context, String buyPhoneNumber){
		HttpURLConnection con = null;
		try {		
			ClientInfo client = new ClientInfo(context, null,null ,null);
			Capi capi=new Capi();
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());
			jo.put("phoneNumber", phoneNumber);
			jo.put("token", token);
			jo.put("standby", standby);
			jo.put("orderID", orderId);
			// As in createOrder, an empty buyPhoneNumber leaves the key out entirely.
			if(!TextUtils.isEmpty(buyPhoneNumber))
				jo.put("buyPhoneNumber", buyPhoneNumber);
			jo.put("transactionId", transactionId);
			jo.put("orderTime", orderTime);
			jo.put("sendSms", sendSms);			
			jo.put("money", money);
			jo.put("cardType", cardType);
			jo.put("amountID", amountId);
			jo.put("v", "1.1");
			jo.put("apid", appId);
			jo.put("version", version);
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			jo.put("distributor", "0");
			
			
			byte[] rawBody=capi.zc(context, jo.toString());
			URL url = new URL("http://203.0.113.10/wificp/GetCardForClientService");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			InputStream in = con.getInputStream();

			int status = con.getResponseCode();
			SdkLogger.info("akazamtag", "getcardinfo_result:" + status);
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}
			
			
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}
			
			
			byte [] response=baos.toByteArray();
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));
			
			baos.close();
			in.close();
			con.disconnect();			
			// CardOrder.fromJson never returns null, so a null here means the request itself
			// failed.
			return CardOrder.fromJson(json);
		} catch (Exception ex) {
			LogTool.e(ex);
			if (con != null) con.disconnect();
		}
	
		return null;		
	}

	
	/*
	 * 请求上网卡列表
	 */
	public static CardListResult getCards(String SSID, Context context) {		
	
		// The SSID argument is sent as standby. No token is sent, so the static token plays no
		// part in this request.
		HttpURLConnection con = null;
		try {
			ClientInfo client = new ClientInfo(context, null,null ,null);
			Capi capi=new Capi();
			JSONObject jo = new JSONObject();
			jo.put("senderSysID", Constant.APP_ID);
			jo.put("timeStamp", getTimestamp());			
			jo.put("standby", SSID);			
			jo.put("v", "1.1");
			jo.put("apid", "WLANDIALER.AD");
			jo.put("version", "2.2.0");
			jo.put("clientid", client.getClientId());
			jo.put("osversion", android.os.Build.VERSION.SDK);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("model", android.os.Build.MODEL);
			jo.put("location", "");
			// This request sends distributor 60, where every other request sends 0.
			jo.put("distributor", "60");
			
			
			byte[] rawBody=capi.zc(context, jo.toString());
			
			URL url = new URL("http://203.0.113.10/wificp/GetCardsForClientService");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(rawBody);
			out.close();

			InputStream in = con.getInputStream();
			
			int status = con.getResponseCode();
			if (200 != status) {
				in.close();
				con.disconnect();
				throw new IOException("http response " + status
						+ ", can not access server");
			}
		
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len=0;
			while((len=in.read(buf))>0){
				baos.write(buf,0,len);
			}			
			byte [] response=baos.toByteArray();
			String json=DesDecryptor.decrypt(new String(response,"utf-8"));	
		
			
			// Writes the full decrypted reply to the debug log under the akazamtag tag.
			Log.d("akazamtag", "getTimeCards2 : " + json);
			baos.close();
			in.close();
			con.disconnect();
			
			// The returned result keeps this JSON text, available through its toString.
			return CardListResult.fromJson(json);

		} catch (Exception ex) {
			LogTool.e(ex);
			if (con != null) con.disconnect();
		}
		return null;
	}
	
	private static String getTimestamp() {
		// Uses the device clock in the default time zone and runs day and hour together with no
		// separator, giving 22 characters: a 10-character date followed directly by a 12-character
		// time with milliseconds.
		return new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
