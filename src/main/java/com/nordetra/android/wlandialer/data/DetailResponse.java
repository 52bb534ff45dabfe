/*
 * Parses a JSON reply string into a status code, one detail record and an optional track list, all
 * in the constructor. It reads the same fields as AdDetailResponse but keeps uri unchanged and
 * defaults a missing code to -1. Failures are logged and swallowed, so fields not reached stay
 * null or 0.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailResponse
{
  private String msg;
  private int code;
  private DetailInfo info;
  private List<TrackItem> tracks;
  
  public DetailResponse(String data)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      msg = root.optString("msg");
      // With the -1 default, a reply that lacks code does not read as 0.
      code = root.optInt("code", -1);
      JSONObject jo = root.optJSONObject("info");
      if (null != jo)
      {
        info = new DetailInfo();
        info.actType = jo.optInt("acttype");
        info.desc = jo.optString("desc");
        info.id = jo.optInt("id");
        info.img = jo.optString("img");
        info.imgVt = jo.optInt("imgvt");
        info.stid = jo.optString("stid");
        info.title = jo.optString("title");
        // Stored unchanged; unlike AdDetailResponse, no prefix is added here.
        info.uri = jo.optString("uri");
        
        JSONArray ja = jo.optJSONArray("tracks");
        // tracks is null when info or its tracks array is missing; an empty array gives an empty
        // list.
        if (null != ja)
        {
          tracks = new ArrayList<TrackItem>();
          int length = ja.length();
          for (int i = 0; i < length; i ++)
          {
            TrackItem trackItem = new TrackItem();
            // A non-object element yields null, the next line throws, and the list keeps only the
            // earlier tracks.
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
  
  public DetailInfo getInfo()
  {
    return info;
  }
  
  public List<TrackItem> getTracks()
  {
    return tracks;
  }
  
  public static class DetailInfo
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
    
    public String getDesc()
    {
      return desc;
    }
    
    public int getId()
    {
      return id;
    }

    public String getImage()
    {
      return img;
    }

    public String getStid()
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
