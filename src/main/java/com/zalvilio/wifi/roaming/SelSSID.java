/*
 * Matches scanned hotspots against a roaming list bundled as the asset ixtetor.xml, and reports
 * which providers serve a given SSID. On each call, selectList reads and parses the asset through
 * readAssets, read and getSourceList. It then tags each matching scanned entry with the joined
 * operator names and a priority, and returns the same list. getOperators later splits those names
 * for one SSID. Read or parse failures leave an empty or partial reference list, so the affected
 * hotspots stay unmatched.
 */
package com.zalvilio.wifi.roaming;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zalvilio.utils.log.Loger;
import com.zalvilio.utils.xml.kXMLElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * ssid处理类
 * 仅支持Aicent运营商
 */
public class SelSSID {

	/**
	 * 点选 有漫游的点
	 * @param context
	 * @param SSIDList 微网管结果
	 * @return
	 */
	public List<HotspotInfo> selectList(Context context, List<HotspotInfo> SSIDList) {

		// The asset is re-read and re-parsed on every call. If it is missing, the list is empty
		// and every hotspot with an SSID gets priority -1.
		List<HotspotInfo> sourceList = sourceList(context);

		for (HotspotInfo newInfo : SSIDList) {

			// Entries without an SSID are left untouched and keep whatever priority they had.
			if (newInfo == null || newInfo.getSSID() == null) {
				continue;
			}

			String OtherSum = "";
			String newSSID = newInfo.getSSID().toLowerCase();

			for (HotspotInfo oldInfo : sourceList) {

				String oldInfoSSID = oldInfo.getSSID().toLowerCase();
				boolean isModellingEqual = false;

				// 模糊匹配
				if (oldInfoSSID.endsWith(".*")) {
					// replace removes every ".*", not just the suffix. For example, "free.*" gives
					// the prefix "free", which matches a scanned "FreeWiFi" once lowercased.
					String prefix = oldInfoSSID.replace(".*", "");
					if (newSSID.startsWith(prefix)) {
						isModellingEqual = true;
					}
				}
				// 精确匹配
				else if (newSSID.equalsIgnoreCase(oldInfoSSID)) {
					isModellingEqual = true;
				}

				// With several matching entries, the Others values are joined with commas in asset
				// order, for example "ixtetor,iPassConnect". Country and Operators are taken from
				// the last match.
				if (isModellingEqual) {
					// SSID相等，认为支持漫游
					if (!OtherSum.equals("")) {
						OtherSum += ",";
					}
					OtherSum += oldInfo.getOthers();
					newInfo.setCountry(oldInfo.getCountry());
					newInfo.setOperators(oldInfo.getOperators());

				}
			}

			// Others is overwritten only on a match; an unmatched entry keeps the caller's value.
			if (!OtherSum.equals("")) {
				// 优先漫游
				newInfo.setPriority(1);
				newInfo.setOthers(OtherSum);
			} else {
				// 普通wifi
				newInfo.setPriority(-1);
			}
		}

		// Returns the input list itself, changed in place, with no entries removed or reordered.
		return SSIDList;
	}

	/**
	 * 根据传入的ssid名字，获取支持的所有运营商
	 * @param infoList 本地文件（存储的有漫游的热点列表）
	 * @param ssid 传入的ssid
	 * @return
	 */
	public String[] getOperators(List<HotspotInfo> infoList, String ssid) {

		String[] operators = null;
		for (HotspotInfo info : infoList) {
			// Compares SSIDs exactly and case-sensitively. With duplicates the last match wins,
			// and an entry whose SSID is null throws NullPointerException.
			if (info != null && info.getSSID().equals(ssid)) {
				String op = info.getOthers();
				if (!TextUtils.isEmpty(op)) {
					operators = op.split(",");
				}
			}
		}
		return operators;
	}

	private String read(InputStream is) {

		String result = "";

		try {
			StringBuilder sbResult = new StringBuilder();
			InputStreamReader inputStreamReader = new InputStreamReader(is, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String line;
			// Line breaks are dropped, so text split across lines is joined directly.
			while ((line = bufferedReader.readLine()) != null)
				sbResult.append(line);

			result = sbResult.toString();
			bufferedReader.close();
			inputStreamReader.close();

		} catch (Exception e) {
			String err = "文件读写失败:" + e.getMessage();
			Loger.write("WfifRoamingSDK", err);
		}

		// On a read error this stays "", because result is assigned only after the whole stream
		// has been read.
		return result;
	}

	// 读asset下的xml
	private String readAssets(Context context, String path) {
		String result = "";

		AssetManager assertManager = context.getAssets();
		try {
			InputStream is = assertManager.open(path);
			result = read(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 读asset文件（仅Aicent）
	private List<HotspotInfo> sourceList(Context context) {

		List<HotspotInfo> listInfo = new ArrayList<HotspotInfo>();

		try {
			// Ixtetor
			String xml = xml_SSID_Ixtetor(context);
			listInfo = getSourceList(context, xml, listInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listInfo;
	}

	private List<HotspotInfo> getSourceList(Context context, String xml, List<HotspotInfo> listInfo) {
		try {
			kXMLElement madeChannels = new kXMLElement();
			madeChannels.parseString(xml);

			Vector<kXMLElement> madeChannelList = madeChannels.getChildren();
			if (madeChannelList != null) {
				for (int i = 0; i < madeChannelList.size(); i++) {
					kXMLElement madeChannel = madeChannelList.get(i);

					HotspotInfo info = new HotspotInfo();

					info.setSSID(madeChannel.getChildrenByTagName("SSID").getContents());
					// The UserAgent tag supplies Others, the comma-separated provider names that
					// login iterates over.
					info.setOthers(madeChannel.getChildrenByTagName("UserAgent").getContents());
					info.setCountry(madeChannel.getChildrenByTagName("Country").getContents());
					info.setOperators(madeChannel.getChildrenByTagName("Operators").getContents());

					listInfo.add(info);
				}
			}
		} catch (Exception e) {
			// A failure on one element ends the loop, but the entries added before it stay in the
			// list.
			e.printStackTrace();
		}

		return listInfo;
	}

    /**
     * Aicent本地点列表
     */
	protected String xml_SSID_Ixtetor(Context context){
		
		return readAssets(context, "ixtetor.xml");	
	}
	
	/**
     * iPass本地点列表
     */
	protected String xml_SSID_iPass(Context context){
		
		// sourceList reads only the Ixtetor list.
		return readAssets(context, "ipass.xml");	
	}

}
