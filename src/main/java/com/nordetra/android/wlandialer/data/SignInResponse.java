/*
 * Parses a sign-in JSON reply into totals, dates, a note, an optional banner and a list of daily
 * records. The other fields are read only when code is 0 or 3029; for any other code, everything
 * except code stays null or 0. The second constructor argument decides whether the banner's fields
 * and tracks are filled. Exceptions are logged and swallowed, leaving a partly filled object.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInResponse
{
  private int code;
  private int cumDays;
  private long currentDate;
  private String msg;
  private int points;
  private long signinDate;
  private String signNote;
  private int tickets;
  private SignInBanner banner;
  private List<SignInRecord> records;
  
  public SignInResponse(String data, int sdk_int)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      code = root.optInt("code");
      // For any code other than these two, getBanner and getRecords return null.
      if (0 == code || 3029 == code)
      {
        cumDays = root.optInt("cumdays");
        currentDate = root.optLong("currentDate");
        msg = root.optString("msg");
        points = root.optInt("points");
        signinDate = root.optLong("signinDate");
        signNote = root.optString("signnote");
        tickets = root.optInt("tickets");
        JSONObject jo = root.optJSONObject("banner");
        // The banner object is created for both accepted codes, even when sdk_int is not 1 or the
        // reply has no banner, so its fields can be null while getBanner is not.
        banner = new SignInBanner();
        
        // Only the value 1 fills the banner; any other value leaves every banner field null,
        // tracks included.
        if (1 == sdk_int)
        {
          if (null != jo)
          {
            banner.setActType(jo.optInt("acttype"));
            banner.setDesc(jo.optString("desc"));
            banner.setImg(jo.optString("img"));
            banner.setImgVt(jo.optInt("imgvt"));
            banner.setStid(jo.optString("stid"));
            banner.setTitle(jo.optString("title"));
            banner.setUri(jo.optString("uri"));
  
            // A banner without a tracks array gets an empty list.
            JSONArray ja = jo.optJSONArray("tracks");
            banner.tracks= new ArrayList<SignInBanner.SignInBannerTrack>();
            for (int i = 0; ja != null && i < ja.length();i++){
              // getJSONObject throws on a non-object element, unlike the optJSONObject calls
              // elsewhere, which ends the parse with records still null.
              JSONObject jobj = ja.getJSONObject(i);
              SignInBanner.SignInBannerTrack track = new SignInBanner.SignInBannerTrack();
              track.setType(jobj.optString("type"));
              track.setUrl(jobj.optString("url"));
              banner.tracks.add(track);
            }
          }
        }
        
        // This ja is a new variable; the banner's track array was scoped to the block above.
        JSONArray ja = root.optJSONArray("records");
        records = new ArrayList<SignInResponse.SignInRecord>();
        
        // A reply without records makes ja null and this condition throws; records is then an
        // empty list, since it was assigned just before.
        for (int i = 0; i < ja.length();i++){
          SignInRecord record = new SignInRecord();
          JSONObject jobj = ja.getJSONObject(i);
          record.setId(jobj.optInt("id"));
          record.setPoints(jobj.optInt("points"));
          // optBoolean reads a missing flag as false.
          record.setSignFlag(jobj.optBoolean("signFlag"));
          record.setTickets(jobj.optInt("tickets"));
          
          records.add(record);
        }
      }
    }
    catch (Exception e)
    {
      LogTool.e(e);
    }
  }
  
  public SignInBanner getBanner()
  {
    return banner;
  }
  
  public int getCode()
  {
    return code;
  }
  
  public int getCumDays()
  {
    return cumDays;
  }
  
  public int getPoints()
  {
    return points;
  }

  public String getSignNote()
  {
    return signNote;
  }

  public int getTickets()
  {
    return tickets;
  }

  public List<SignInRecord> getRecords()
  {
    return records;
  }
  
  public static class SignInBanner
  {
    private String stid;
    private String desc;
    private String title;
    private String img;
    private String uri;
    private int imgVt;
    private int actType;

    private List<SignInBannerTrack> tracks;

    public List<SignInBannerTrack> getTracks() {
      return tracks;
    }

    public void setDesc(String desc)
    {
      this.desc = desc;
    }

    public void setActType(int actType)
    {
      this.actType = actType;
    }
    
    public int getActType()
    {
      return actType;
    }

    public void setImg(String img)
    {
      this.img = img;
    }

    public void setImgVt(int imgVt)
    {
      this.imgVt = imgVt;
    }

    public String getImg()
    {
      return img;
    }

    public void setStid(String stid)
    {
      this.stid = stid;
    }

    public String getStid()
    {
      return stid;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public String getTitle()
    {
      return title;
    }

    public void setUri(String uri)
    {
      this.uri = uri;
    }

    public String getUri()
    {
      return uri;
    }

    /**
     * Each track copies type and url as strings through optString.
     */
    public static class SignInBannerTrack {
      private String type;
      private String url;

      public String getType() {
        return type;
      }

      public void setType(String type) {
        this.type = type;
      }

      public String getUrl() {
        return url;
      }

      public void setUrl(String url) {
        this.url = url;
      }
    }
  }
  
  /**
   * Holds one record's id, points, flag and tickets; of these, only the flag has a getter.
   */
  public static class SignInRecord
  {
    private int id;
    private int points;
    private boolean signFlag;
    private int tickets;
    
    public void setId(int id)
    {
      this.id = id;
    }
    
    public void setSignFlag(boolean signFlag)
    {
      this.signFlag = signFlag;
    }

    public boolean isSignFlag()
    {
      return signFlag;
    }

    public void setPoints (int points)
    {
      this.points = points;
    }
    
    public void setTickets (int tickets)
    {
      this.tickets = tickets;
    }
  }
}
