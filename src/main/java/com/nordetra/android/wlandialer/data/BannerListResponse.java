/*
 * Turns a JSON reply string into a status code and a list of banner entries, one per object in the
 * info array, each copied field by field through setters. Errors are logged and swallowed in the
 * constructor, so callers read whatever was parsed before the failure.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerListResponse
{
  private int code;
  private String msg;
  private List<BannerItem> items;
  
  public BannerListResponse(String data)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      // A reply with no code field reads as -1 rather than 0.
      code = root.optInt("code", -1);
      msg = root.optString("msg");
      
      JSONArray ja = root.optJSONArray("info");
      // The list is created before the null check, so a reply without an info array gives an empty
      // list; it stays null only when the JSON text itself fails to parse.
      items = new ArrayList<BannerListResponse.BannerItem>();
      
      if (null != ja)
      {
        int jaLen = ja.length();
        for (int i = 0; i < jaLen; i ++)
        {
          // A non-object element returns null and the next call throws; the catch then leaves the
          // items added so far.
          JSONObject jo = ja.optJSONObject(i);
          BannerItem bi = new BannerItem();
          bi.setActType(jo.optInt("acttype"));
          bi.setDesc(jo.optString("desc"));
          bi.setTitle(jo.optString("title"));
          bi.setUri(jo.optString("uri"));
          bi.setImg(jo.optString("img"));
          bi.setStid(jo.optString("stid"));
          bi.setImgVt(jo.optInt("imgvt"));
          items.add(bi);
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
  
  public List<BannerItem> getItems()
  {
    return items;
  }
  
  /**
   * desc, img and imgVt can only be set; of the fields, only actType, stid, title and uri can be
   * read back.
   */
  public static class BannerItem
  {
    private int actType;
    private String desc;
    private String title;
    private String uri;
    private String img;
    private String stid;
    private int imgVt;
    
    public int getActType()
    {
      return actType;
    }
    
    public void setActType(int actType)
    {
      this.actType = actType;
    }
    
    public void setDesc(String desc)
    {
      this.desc = desc;
    }

    public String getStid()
    {
      return stid;
    }

    public void setImg(String img)
    {
      this.img = img;
    }

    public void setImgVt(int imgVt)
    {
      this.imgVt = imgVt;
    }

    public String getTitle()
    {
      return title;
    }

    public void setStid(String stid)
    {
      this.stid = stid;
    }

    public String getUri()
    {
      return uri;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public void setUri(String uri)
    {
      this.uri = uri;
    }
  }
}
