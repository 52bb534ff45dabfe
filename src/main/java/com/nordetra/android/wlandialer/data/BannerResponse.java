/*
 * Parses a JSON reply string into a single banner record held in info, copying each field directly
 * from the info object. Parse errors are logged and swallowed, leaving info null.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class BannerResponse
{
  private String msg;
  private int code;
  private BannerInfo info;
  
  public BannerResponse(String data)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      msg = root.optString("msg");
      code = root.optInt("code");
      JSONObject jo = root.optJSONObject("info");
      // info stays null when the reply has no info object, so callers of getInfo must check it.
      if (null != jo)
      {
        info = new BannerInfo();
        info.actType = jo.optInt("acttype");
        info.desc = jo.optString("desc");
        info.img = jo.optString("img");
        info.imgVt = jo.optInt("imgvt");
        info.stid = jo.optString("stid");
        info.title = jo.optString("title");
        info.uri = jo.optString("uri");
      }
    }
    catch (Exception e)
    {
      LogTool.e(e);
    }
  }
  
  public BannerInfo getInfo()
  {
    return info;
  }
  
  /**
   * The uri is stored exactly as received, with no prefix added.
   */
  public static class BannerInfo
  {
    private String stid;
    private String desc;
    private String title;
    private String img;
    private String uri;
    private int imgVt;
    private int actType;
    
    public String getDesc()
    {
      return desc;
    }
    
    public void setDesc(String desc)
    {
      this.desc = desc;
    }
    
    public String getTitle()
    {
      return title;
    }
    
    public void setTitle(String title)
    {
      this.title = title;
    }
    
    public String getUri()
    {
      return uri;
    }
  }
}
