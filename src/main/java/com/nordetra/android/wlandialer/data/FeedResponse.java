/*
 * Flattens a JSON feed reply into one ordered list of CountHolder entries. It walks the info array
 * section by section, appending plain entries, grouped sections or item lists according to each
 * section's type. The count value set on each entry records which layout produced it, and a
 * sepline of 1 appends a bare entry with count 1 after the section. Section types the switch does
 * not handle add nothing. Any exception stops parsing, is logged, and leaves the list holding the
 * entries added so far.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponse
{
  /**
   * Initialized at declaration so getItems never returns null, even when the JSON fails to parse.
   */
  private List<CountHolder> items = new ArrayList<CountHolder>();
  /**
   * Stays -1 when parsing fails before the code is read.
   */
  private int code = -1;
  private String msg = "";
  
  public FeedResponse(String json) throws JSONException
  {
    try
    {
      JSONObject root = new JSONObject(json);
      code = root.optInt("code", -1);
      msg = root.optString("msg");
      JSONArray info = root.optJSONArray("info");
      
      // A reply without an info array makes info null and this line throws; the catch below then
      // leaves items empty.
      int len = info.length();
      for (int i = 0; i < len; i ++)
      {
        JSONObject section = info.optJSONObject(i);
        // A missing type reads as 0 through optInt, so such a section is handled as type 0; a
        // non-object element makes section null, and this call throws.
        switch (section.optInt("type"))
        {
          case 0:
          {
            // Every case needs the section's data array; if it is missing, length() throws and
            // parsing ends with the earlier sections kept.
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              // Type 0 entries go straight into the flat list with count 0, one entry per data
              // object.
              feedItem.setCount(0);
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              items.add(feedItem);
            }
            if (1 == section.optInt("sepline"))
            {
              // The extra entry carries only count 1; all its text fields stay null.
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
          case 1:
          {
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            // Type 1 wraps all its data items into one FeedSection with count 2, which is added
            // even when data is empty; the items inside get no setCount call.
            FeedSection feedSection = new FeedSection();
            feedSection.setCount(2);
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              feedSection.getItems().add(feedItem);
            }
            items.add(feedSection);
            if (1 == section.optInt("sepline"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
          case 2:
          {
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            FeedSection feedSection = new FeedSection();
            feedSection.setCount(3);
            // The label is filled only when present; otherwise it stays the blank FeedItem the
            // section creates. Its uri gets the fixed prefix ending in "url=", while data item
            // uris stay unchanged.
            if (section.has("label"))
            {
              feedSection.getLabel().setActType(section.optJSONObject("label").optInt("acttype"));
              feedSection.getLabel().setDesc(section.optJSONObject("label").optString("desc"));
              feedSection.getLabel().setTitle(section.optJSONObject("label").optString("title"));
              feedSection.getLabel().setUri("akazamkswxWebViewActivity://index?url=" + section.optJSONObject("label").optString("uri"));
              feedSection.getLabel().setImage(section.optJSONObject("label").optString("img"));
              feedSection.getLabel().setStationId(section.optJSONObject("label").optString("stid"));
            }
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              feedSection.getItems().add(feedItem);
            }
            // An empty type 2 group is dropped, unlike type 1, but its sepline entry is still
            // added.
            if (feedSection.getItems().size() > 0)
              items.add(feedSection);
            if (1 == section.optInt("sepline"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
          case 3:
          {
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            // Type 3 puts its label in the flat list as a separate entry with count 4, ahead of
            // the data entries.
            if (section.has("label"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(section.optJSONObject("label").optInt("acttype"));
              feedItem.setCount(4);
              feedItem.setDesc(section.optJSONObject("label").optString("desc"));
              feedItem.setTitle(section.optJSONObject("label").optString("title"));
              feedItem.setUri(section.optJSONObject("label").optString("uri"));
              feedItem.setImage(section.optJSONObject("label").optString("img"));
              feedItem.setStationId(section.optJSONObject("label").optString("stid"));
              items.add(feedItem);
            }
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              // Type 3 data items get the fixed prefix on uri, as do the more item below and type
              // 2 labels.
              feedItem.setUri("akazamkswxWebViewActivity://index?url=" + item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              // An imgvt of 1 gives count 5; any other value, including a missing one, gives 6.
              if (1 == item.optInt("imgvt"))
                feedItem.setCount(5);
              else
                feedItem.setCount(6);
              items.add(feedItem);
            }
            if (section.has("hyh"))
            {
              FeedSection feedSection = new FeedSection();
              feedSection.setCount(7);
              // The range covers exactly the data entries just appended, excluding the label.
              // Example: with 5 entries before the section, one label and 3 data items,
              // items.size() is 9, so start is 6 and end is 8. With empty data, start exceeds end
              // by one.
              feedSection.setStartIndex(items.size() - dataLen);
              feedSection.setEndIndex(items.size() - 1);
              JSONObject item = section.optJSONObject("hyh");
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              feedSection.getItems().add(feedItem);
              
              // A section with hyh must also carry more; otherwise item is null, the next line
              // throws, and this section and all later ones are lost.
              item = section.optJSONObject("more");
              FeedItem moreItem = new FeedItem();
              moreItem.setActType(item.optInt("acttype"));
              moreItem.setDesc(item.optString("desc"));
              moreItem.setTitle(item.optString("title"));
              moreItem.setUri("akazamkswxWebViewActivity://index?url=" + item.optString("uri"));
              moreItem.setImage(item.optString("img"));
              moreItem.setStationId(item.optString("stid"));
              feedSection.getItems().add(moreItem);
              
              // The hyh group is appended after the data entries, holding the hyh entry first and
              // the more entry second.
              items.add(feedSection);
            }
            if (1 == section.optInt("sepline"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
          case 4:
          {
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            // Type 4 handles its label the same way as type 3 but gives every data entry count 8,
            // adds no uri prefix and has no hyh group.
            if (section.has("label"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(section.optJSONObject("label").optInt("acttype"));
              feedItem.setCount(4);
              feedItem.setDesc(section.optJSONObject("label").optString("desc"));
              feedItem.setTitle(section.optJSONObject("label").optString("title"));
              feedItem.setUri(section.optJSONObject("label").optString("uri"));
              feedItem.setImage(section.optJSONObject("label").optString("img"));
              feedItem.setStationId(section.optJSONObject("label").optString("stid"));
              items.add(feedItem);
            }
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              feedItem.setCount(8);
              items.add(feedItem);
            }
            
            if (1 == section.optInt("sepline"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
          case 9:
          {
            JSONArray data = section.optJSONArray("data");
            int dataLen = data.length();
            // Type 9 collects its entries into a separate list, each with count 9, and appends
            // that list as a single ItemList entry, also with count 9; an empty data array still
            // adds the ItemList.
            ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>(); 
            for (int j = 0; j < dataLen; j ++)
            {
              JSONObject item = data.optJSONObject(j);
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(9);
              feedItem.setActType(item.optInt("acttype"));
              feedItem.setDesc(item.optString("desc"));
              feedItem.setTitle(item.optString("title"));
              feedItem.setUri(item.optString("uri"));
              feedItem.setImage(item.optString("img"));
              feedItem.setStationId(item.optString("stid"));
              feedItems.add(feedItem);
            }
            ItemList il = new ItemList();
            il.setItems(feedItems);
            il.setCount(9);
            items.add(il);
            if (1 == section.optInt("sepline"))
            {
              FeedItem feedItem = new FeedItem();
              feedItem.setCount(1);
              items.add(feedItem);
            }
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      LogTool.e(e);
    }
  }
  
  public List<CountHolder> getItems()
  {
    return items;
  }
  
  public int getCode()
  {
    return code;
  }
}
