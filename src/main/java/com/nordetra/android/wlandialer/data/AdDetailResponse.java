/*
 * Parses a JSON reply string into a status code, a message, one detail record and an optional list
 * of track entries. All of it is filled in the constructor and read back through getters. The
 * nested record has no setters, so the outer class writes its fields directly. Any parse failure
 * is logged and swallowed, so fields not yet reached keep their defaults of null or 0.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDetailResponse
{
  private String msg;
  private int code;
  private AdDetail info;
  private List<TrackItem> tracks;
  
  public AdDetailResponse(String data)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      msg = root.optString("msg");
      code = root.optInt("code");
      JSONObject jo = root.optJSONObject("info");
      if (null != jo)
      {
        info = new AdDetail();
        info.actType = jo.optInt("acttype");
        info.desc = jo.optString("desc");
        info.id = jo.optInt("id");
        info.img = jo.optString("img");
        info.imgVt = jo.optInt("imgvt");
        info.stid = jo.optString("stid");
        info.title = jo.optString("title");
        // The raw uri is appended after a fixed prefix ending in "url=", so getUri never returns
        // the bare value; a missing uri still yields the prefix alone.
        info.uri = "akazamkswxWebViewActivity://index?url=" + jo.optString("uri");
        
        JSONArray ja = jo.optJSONArray("tracks");
        // tracks stays null when info or its tracks array is absent, so callers of getTracks must
        // check for null.
        if (null != ja)
        {
          tracks = new ArrayList<TrackItem>();
          int length = ja.length();
          for (int i = 0; i < length; i ++)
          {
            TrackItem trackItem = new TrackItem();
            // A non-object element gives null here, the next line throws, and the catch below
            // keeps only the tracks added before it.
            JSONObject trackJo = ja.optJSONObject(i);
            trackItem.type = trackJo.optString("type");
            trackItem.url = trackJo.optString("url");
            tracks.add(trackItem);
          }
        }
      }
    }
    catch (Exception e)
    {
      LogTool.e(e);
    }
  }
  
  public int getCode()
  {
    return code;
  }
  
  public AdDetail getInfo()
  {
    return info;
  }
  
  public List<TrackItem> getTracks()
  {
    return tracks;
  }
  
  public static class AdDetail
  {
    private String stid;
    private String desc;
    private String title;
    private String img;
    private String uri;
    private int id;
    private int imgVt;
    private int actType;
    
    public int getActType()
    {
      return actType;
    }
    
    public String getImage()
    {
      return img;
    }

    public String getStationId()
    {
      return stid;
    }

    public String getTitle()
    {
      return title;
    }
    
    public String getUri()
    {
      return uri;
    }
  }
}
