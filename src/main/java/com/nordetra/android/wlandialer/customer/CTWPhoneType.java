/*
 * Decides whether the device model is supported and remembers a positive answer under phoneType in
 * the CTCWphoneType preferences. Two sources feed it: detectPhoneType scans a bundled raw XML
 * list, and detectFromModelList, run on its own thread by detectInBackground, matches a
 * comma-separated list from ApiClient. Only true is ever written, so once it is saved both checks
 * skip their lists. The static cwEnabled flag is separate and comes from a system property.
 */
package com.nordetra.android.wlandialer.customer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.network.ApiClient;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * 检测是否支持 CTWEnable的手机型号.
 * 
 */

public class CTWPhoneType {

	/**
	 * Evaluated once, when the class is initialised.
	 */
	public static boolean cwEnabled = isCwEnabledByProperty(); // 系统属性 ro.config.cwenable 是否为 1

	public static boolean checked = false;

	public static boolean forced = false;

	private Context context;
	private SharedPreferences preferences;

	public CTWPhoneType(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("CTCWphoneType", Context.MODE_PRIVATE);
	}

	/**
	 * 开启一条后台线程检测当前手机是否支持.
	 */
	public static void detectInBackground(final Context context) {
		// Starts a new thread on every call; the result shows up only through the saved
		// preference.
		new Thread() {
			@Override
			public final void run() {
				CTWPhoneType ctwPhoneType = new CTWPhoneType(context);
				ctwPhoneType.detectFromModelList();
			};
		}.start();
	}

	/**
	 * Returns true, after saving it, for a state tag whose first attribute parses as true or for a
	 * type tag whose first attribute equals Build.MODEL. Parse or read errors, and a full scan
	 * with no match, give false.
	 */
	public final boolean detectPhoneType() {
		boolean isPhoneType = isPhoneTypeSaved();
		if (!isPhoneType) {
			InputStream inputStream = null;
			try {
				inputStream = context.getResources().openRawResource(R.raw.phonetype);

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG: {

						String tagName = parser.getName();
						if ("state".equals(tagName)) {
							// Attributes are read by position, so the value must be the first
							// attribute of the tag.
							String state = parser.getAttributeValue(0);
							isPhoneType = Boolean.parseBoolean(state);
							if (isPhoneType) {
								savePhoneType();
								return true;
							}
						}
						if ("type".equals(tagName)) {
							String tagText = parser.getAttributeValue(0);
							if (tagText.equals(Build.MODEL)) {
								isPhoneType = true;
								savePhoneType();
								return true;
							}
						}
						break;
					}
					}
					eventType = parser.next();
				}
			} catch (Exception e) {

			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return isPhoneType;
	}

	private void savePhoneType() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("phoneType", true);
		// commit writes synchronously before returning.
		editor.commit();
	}

	private static boolean isCwEnabledByProperty() {
		boolean isCwEnable = false;
		try {
			Class<?> c = null;
			// SystemProperties is not in the public SDK, hence the reflection; any failure, or a
			// value other than 1, gives false.
			c = Class.forName("android.os.SystemProperties");
			Method mGetInt;
			mGetInt = c.getDeclaredMethod("getInt", String.class, int.class);
			Integer cwEnable = (Integer) mGetInt.invoke(null, "ro.config.cwenable", 0);
			isCwEnable = cwEnable == null ? false : (cwEnable == 1);
		} catch (Exception e) {
		}

		return isCwEnable;
	}

	private boolean isPhoneTypeSaved() {
		return preferences.getBoolean("phoneType", false);
	}

	public final void detectFromModelList() {
		// Nothing runs while checked is true.
		if (!checked) {
			if (!isPhoneTypeSaved()) {
				// 获取支持的机型列表(逗号分隔)
				String modelsString = ApiClient.getInstance().getCwPhoneModels();
				if (modelsString != null) {
					if (!TextUtils.isEmpty(modelsString)) {
						// Matching is exact and case-sensitive with no trimming, so the list "A,
						// B" yields " B", which does not match a model named B.
						String[] models = modelsString.split(",");
						if (models != null) {
							if (models.length > 0) {
								for (int i = 0; i < models.length; i++) {
									if (models[i].equals(Build.MODEL)) {
										savePhoneType();
									}
								}
							}
						}
					}

				}
			}
		}
	}

}
