/*
 * Talks to two HTTP endpoints through one shared HttpUtil2 built with two 40000 ms settings. Card
 * requests turn a name/value list into a flat JSON-like string with getParams and hand it, with an
 * operation name ("card.life" or "card.trial"), to a fresh Capi's ec. They post the returned bytes
 * and pass the same Capi to getResult, which runs de on a 200 reply and parses the text as a
 * JSONObject. Statistics go out as plain UTF-8 JSON and count as accepted when the reply's value
 * field is 0. Public calls catch their exceptions and return null or false instead of throwing.
 */
package com.nordetra.android.wlandialer.common;

import android.content.Context;
import android.util.Log;

import com.nordetra.android.http.HttpUtil2;
import com.nordetra.android.http.HttpUtil2.HttpResponse2;
import com.nordetra.wlandialer.Capi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonApi {
    private static String TAG = JsonApi.class.getSimpleName();

    private HttpUtil2 httpUtil = null;
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * HttpUtil2.
     */
    private static JsonApi _instance = null;

    private JsonApi() {
        httpUtil = new HttpUtil2(null, 40 * 1000, 40 * 1000);
    }

    /**
     * The retry flag goes straight to HttpUtil2.post; every caller here passes false.
     */
    private HttpUtil2.HttpResponse2 doPost(String url, HttpEntity paramEntity, boolean isRetry) {
        return httpUtil.post(url, paramEntity, isRetry);
    }

    public static HttpEntity getCardLifeEntity(Capi capi, Context ctx, String cardid,
                                               String pwd) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair(Keys.KEY_CN, cardid));
        paramList.add(new BasicNameValuePair(Keys.KEY_PWD, pwd));
        String params = getParams(paramList, "getCardLifeEntity");
        // The Capi built by the caller must also be the one later given to getResult, as
        // GetCardLife does.
        byte en[] = capi.ec(ctx.getApplicationContext(), "card.life", params);
        HttpEntity paramEntity = new ByteArrayEntity(en);
        return paramEntity;
    }


    public static JsonApi getInstance() {
        if (_instance == null) {
            _instance = new JsonApi();
        }
        return _instance;
    }

    /**
     * Builds {"name":"value",...} in list order, with a comma only between pairs;
     * [("phone","555")] gives {"phone":"555"} and an empty list gives {}. Names and values are
     * inserted exactly as given.
     */
    public static String getParams(List<BasicNameValuePair> paramList, String TAG) {
        String result = "{";
        try {
            for (int i = 0; i < paramList.size(); i++) {
                BasicNameValuePair item = paramList.get(i);
                result += "\"" + item.getName() + "\":\"" + item.getValue() + "\"";
                if (i != paramList.size() - 1) {
                    result += ",";
                }
            }
            result += "}";

            Log.d("akazamtag", "getParams");

        } catch (Exception ex) {
            LogTool.e(ex);
        }
        return result;
    }

    public JSONObject GetCardLife(Context ctx, String cardid, String pwd) {
        JSONObject json = null;
        try {
            Capi capi = new Capi();
            HttpEntity paramEntity = getCardLifeEntity(capi, ctx, cardid, pwd);
            HttpResponse2 response = doPost("http://203.0.113.10/wlanapi/eservice", paramEntity, false);
            // json stays null if the post fails, the status is not 200, or decoding or parsing
            // fails; errors here are only logged.
            json = getResult(response,capi,"GetCardLife");
        }
        catch (Exception ex){
            Log.d("akazamtag", "GetCardLife4:" + ex.getMessage());
        }
        return json;
    }

    /** The time card that the app's server hands out once to a phone number, for a free trial or as a gift. */
    public JSONObject GetTrialCard(Context ctx, String phone) {
        JSONObject json = null;
        try {
            Capi capi = new Capi();
            List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
            paramList.add(new BasicNameValuePair("phone", phone));
            // Same request path as GetCardLife, with only a phone pair and the "card.trial"
            // operation.
            byte en[] = capi.ec(ctx.getApplicationContext(), "card.trial", getParams(paramList, "GetTrialCard"));
            json = getResult(doPost("http://203.0.113.10/wlanapi/eservice", new ByteArrayEntity(en), false), capi, "GetTrialCard");
        } catch (Exception ex) {
            LogTool.e(ex);
        }
        return json;
    }

    private JSONObject getResult(HttpResponse2 response,Capi capi,String method) {
        JSONObject json = null;
        try {
            // A null response or any status other than 200 yields null without calling de.
            if (response != null && response.getStatusCode() == 200) {
                byte[] decode = capi.de(response.getBytes());
                // The decoded bytes become text in the platform default charset before JSON
                // parsing.
                String strDecode = new String(decode);


                json = new JSONObject(new JSONTokener(strDecode));


            }
        } catch (Exception ex) {
            LogTool.e(ex);
        }
        return json;
    }

    public static HttpEntity getPostStatisticsEntity(String account, String stattype, String statistics, String duration, String lastduration, String lastaccount, String laststattime, JSONArray jsonArray) {
        HttpEntity paramEntity = null;
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null arguments are simply
            // left out of the body.
            json.put(Keys.KEY_ACCOUNT, account);
            json.put(Keys.KEY_STATTYPE, stattype);
            json.put(Keys.KEY_STATISTICS, jsonArray);
            json.put(Keys.KEY_DURATION, duration);
            json.put(Keys.KEY_LASTDURATION, lastduration);
            json.put(Keys.KEY_LASTACCOUNT, lastaccount);
            json.put(Keys.KEY_LASTSTATTIME, laststattime);
            // If building the body throws, the entity stays null and is still handed to doPost by
            // PostStatistics.
            paramEntity = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception ex) {
            LogTool.e(ex);
        }
        return paramEntity;
    }

    public Boolean PostStatistics(String account, String stattype, String statistics, String duration, String lastduration, String lastaccount, String laststattime, JSONArray jsonArray) {
        JSONObject json = null;
        try {
            HttpEntity paramEntity = getPostStatisticsEntity(account, stattype, statistics, duration, lastduration, lastaccount, laststattime, jsonArray);
            HttpResponse2 response = doPost("https://wificlient.example/PostStatistics.ashx", paramEntity, false);
            // Stays -1, and so gives false, unless the reply text parses as JSON with an integer
            // under Keys.KEY_VALUE; a missing or non-integer value throws and is caught as false.
            int value = -1;
            if (response != null) {
                if (response.getText() != null) {
                    json = new JSONObject(response.getText());
                    if (json != null) {
                        value = json.getInt(Keys.KEY_VALUE);
                    }
                }
            }
            // Only a value of exactly 0 counts as success.
            return (value == 0) ? true : false;
        } catch (Exception ex) {
            LogTool.e(ex);
            return false;
        }
    }
}
