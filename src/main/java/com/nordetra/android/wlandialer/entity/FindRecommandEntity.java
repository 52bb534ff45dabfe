/*
 * Turns a recommendation JSON response into one flat, ordered list of display rows for a list
 * view. The constructor reads "code" and "msg", then walks the "info" array once. For each block,
 * a switch on the block's "type" builds plain items, groups, label headers or separator rows. Each
 * row gets a numeric type code from 0 to 9 that tells its layout. All parsing happens in the
 * constructor, so the getters only expose what it built; the setters can replace those values
 * afterwards.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRecommandEntity {

	/**
	 * Rows are kept in the order the JSON blocks and their elements appear, and separators and
	 * headers sit in line with items, so list positions match adapter positions.
	 */
	private List<FindRecommandBase> dataList = new ArrayList<FindRecommandBase>();
	/**
	 * Stays -1 when "code" is missing or when parsing fails before it is read.
	 */
	private int code = -1;
	private String msg = "";

	/**
	 * Every exception is caught and logged below, so a bad response gives a partly filled entity
	 * rather than a failure. For example, if "info" is missing, optJSONArray returns null and
	 * length() throws, which leaves dataList empty while code and msg keep their parsed values.
	 */
	public FindRecommandEntity(String jsonStr) throws JSONException {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			code = jsonObject.optInt("code", -1);
			msg = jsonObject.optString("msg");
			final JSONArray allitems = jsonObject.optJSONArray("info");
			int alllen = allitems.length();
			for (int j = 0; j < alllen; j++) {
				JSONObject info = allitems.optJSONObject(j);
				// Block types other than 0 to 4 and 9 fall through to default and add nothing.
				// Every handled case ends by appending a separator row of type 1 when "sepline" is
				// 1.
				switch (info.optInt("type")) {
				case 0:
					final JSONArray data = info.optJSONArray("data");
					int len = data.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemobj = data.optJSONObject(i);
						// In block type 0, each data element becomes its own top-level row with
						// type 0.
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(0);
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						item.setUri(itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						dataList.add(item);
					}
					// A separator row carries only its type; its text, image and uri fields stay
					// null.
					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				case 1:
					final JSONArray data1 = info.optJSONArray("data");
					int len1 = data1.length();
					// In block type 1, all elements go into one group row of type 2, which is
					// added even when "data" is empty; the children get no type set here.
					FindRecommandGeneralGroup group = new FindRecommandGeneralGroup();
					group.setType(2);
					for (int i = 0; i < len1; i++) {
						JSONObject itemobj = data1.optJSONObject(i);
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						item.setUri(itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						group.getData().add(item);
					}
					dataList.add(group);
					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				case 2:
					final JSONArray data2 = info.optJSONArray("data");
					int len2 = data2.length();
					FindRecommandGeneralGroup group1 = new FindRecommandGeneralGroup();
					group1.setType(3);
					// The label is read only when the key exists, and only its uri gets the fixed
					// prefix; the child uris below stay as sent.
					if (info.has("label")) {
						group1.getLabel().setActype(
								info.optJSONObject("label")
										.optInt("acttype"));
						group1.getLabel().setDes(
								info.optJSONObject("label").optString("desc"));
						group1.getLabel().setTitle(
								info.optJSONObject("label").optString("title"));
						group1.getLabel().setUri(
								"akazamkswxWebViewActivity://index?url="
										+ info.optJSONObject("label")
												.optString("uri"));
						group1.getLabel().setImg(
								info.optJSONObject("label").optString("img"));
						group1.getLabel().setStid(
								info.optJSONObject("label").optString("stid"));
					}
					for (int i = 0; i < len2; i++) {
						JSONObject itemobj = data2.optJSONObject(i);
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						item.setUri(itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						group1.getData().add(item);
					}
					// An empty type 3 group is dropped, but a separator can still be appended
					// after it.
					if (group1.getData().size() > 0) {
						dataList.add(group1);
					}

					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				case 3:
					final JSONArray data3 = info.optJSONArray("data");
					int len3 = data3.length();
					// In block type 3, the label becomes a standalone header row of type 4 ahead
					// of the items, with its uri left unprefixed.
					if (info.has("label")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(info.optJSONObject("label").optInt(
								"acttype"));
						item.setType(4);
						item.setDes(info.optJSONObject("label").optString(
								"desc"));
						item.setTitle(info.optJSONObject("label").optString(
								"title"));
						item.setUri(info.optJSONObject("label").optString(
								"uri"));
						item.setImg(info.optJSONObject("label").optString(
								"img"));
						item.setStid(info.optJSONObject("label").optString(
								"stid"));
						dataList.add(item);
					}
					for (int i = 0; i < len3; i++) {
						JSONObject itemobj = data3.optJSONObject(i);
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						// Unlike the label, each item uri here gets the fixed prefix.
						item.setUri("akazamkswxWebViewActivity://index?url="
								+ itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						// When "imgvt" is 1 the row type is 5. Any other value gives type 6,
						// including a missing key, which optInt reads as 0.
						if (1 == itemobj.optInt("imgvt")) {
							item.setType(5);
						} else {
							item.setType(6);
						}
						dataList.add(item);
					}
					if (info.has("hyh")) {
						FindRecommandGeneralGroup group3 = new FindRecommandGeneralGroup();
						group3.setType(7);
						// Nothing is appended between the item loop and here, so the range covers
						// exactly the rows just added. Example: 5 rows before the block, plus a
						// label, gives 6; three items give 9, so startPos is 6 and endPos is 8.
						// With no items, endPos ends up one below startPos.
						group3.setStartPos(dataList.size() - len3);
						group3.setEndPos(dataList.size() - 1);
						JSONObject hyhObject = info.optJSONObject("hyh");
						FindRecommandGeneral hyhItem = new FindRecommandGeneral();
						hyhItem.setActype(hyhObject.optInt("acttype"));
						hyhItem.setDes(hyhObject.optString("desc"));
						hyhItem.setTitle(hyhObject.optString("title"));
						hyhItem.setUri(hyhObject.optString("uri"));
						hyhItem.setImg(hyhObject.optString("img"));
						hyhItem.setStid(hyhObject.optString("stid"));
						group3.getData().add(hyhItem);
						// The type 7 group holds exactly two entries: the "hyh" item with its raw
						// uri, then the "more" item with a prefixed uri. "more" is read only when
						// "hyh" exists.
						JSONObject moreObject = info.optJSONObject("more");
						FindRecommandGeneral moreItem = new FindRecommandGeneral();
						moreItem.setActype(moreObject.optInt("acttype"));
						moreItem.setDes(moreObject.optString("desc"));
						moreItem.setTitle(moreObject.optString("title"));
						moreItem.setUri("akazamkswxWebViewActivity://index?url="
								+ moreObject.optString("uri"));
						moreItem.setImg(moreObject.optString("img"));
						moreItem.setStid(moreObject.optString("stid"));
						group3.getData().add(moreItem);
						dataList.add(group3);
					}
					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				case 4:
					// Block type 4 mirrors type 3's type 4 label header, but its items get type 8
					// and no uri prefix.
					final JSONArray data4 = info.optJSONArray("data");
					int len4 = data4.length();
					if (info.has("label")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(info.optJSONObject("label").optInt(
								"acttype"));
						item.setType(4);
						item.setDes(info.optJSONObject("label").optString(
								"desc"));
						item.setTitle(info.optJSONObject("label").optString(
								"title"));
						item.setUri(info.optJSONObject("label").optString(
								"uri"));
						item.setImg(info.optJSONObject("label").optString(
								"img"));
						item.setStid(info.optJSONObject("label").optString(
								"stid"));
						dataList.add(item);
					}
					for (int i = 0; i < len4; i++) {
						JSONObject itemobj = data4.optJSONObject(i);
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						item.setUri(itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						item.setType(8);
						dataList.add(item);
					}
					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				case 9:
					final JSONArray data9 = info.optJSONArray("data");
					int len9 = data9.length();
					// Block type 9 collects its items into a separate list and wraps them in one
					// FindRecomandArray row of type 9, so the whole block takes a single list
					// position.
					ArrayList<FindRecommandGeneral> array = new ArrayList<FindRecommandGeneral>();
					for (int i = 0; i < len9; i++) {
						JSONObject itemobj = data9.optJSONObject(i);
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(9);
						item.setActype(itemobj.optInt("acttype"));
						item.setDes(itemobj.optString("desc"));
						item.setTitle(itemobj.optString("title"));
						item.setUri(itemobj.optString("uri"));
						item.setImg(itemobj.optString("img"));
						item.setStid(itemobj.optString("stid"));
						array.add(item);
					}
					FindRecomandArray findRecomandArray = new FindRecomandArray();
					findRecomandArray.setList(array);
					findRecomandArray.setType(9);
					dataList.add(findRecomandArray);
					if (1 == info.optInt("sepline")) {
						FindRecommandGeneral item = new FindRecommandGeneral();
						item.setType(1);
						dataList.add(item);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Returns the internal list itself, so callers that change it change this entity.
	 */
	public List<FindRecommandBase> getDataList() {
		return dataList;
	}

	public void setDataList(List<FindRecommandBase> dataList) {
		this.dataList = dataList;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
