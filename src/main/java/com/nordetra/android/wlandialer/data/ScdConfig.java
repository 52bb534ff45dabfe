/*
 * Parses a JSON config body into count and time-length values, of which only the count, the fr
 * time length and a success check are exposed.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class ScdConfig
{
  private int code;
  private String msg;
  private int scdCount;
  private int scdCountLimit;
  private int scdCountMin;
  private int allowTimelen;
  private int frTimelen;
  private int frTimelenMinLimit;
  
  /**
   * Missing keys read as 0, except code, which reads as -1 so that isSuccess returns false.
   */
  public ScdConfig(String data)
  {
    try
    {
      JSONObject root = new JSONObject(data);
      code = root.optInt("code", -1);
      msg = root.optString("msg");
      scdCount = root.optInt("scdcount");
      scdCountMin= root.optInt("scd_count_min");
      scdCountLimit= root.optInt("scd_count_limit");
      allowTimelen = root.optInt("allowtimelen");
      frTimelen = root.optInt("fr_timelen");
      frTimelenMinLimit = root.optInt("fr_timelen_min_limit");
    }
    catch (Exception e)
    {
      // A body that fails to parse leaves every int field at 0 and code at -1, so isSuccess
      // returns false.
      code = -1;
      LogTool.e(e);
    }
  }
  
  public int getScdCount()
  {
    return scdCount;
  }
  
  /**
   * Only code 0 counts as success.
   */
  public boolean isSuccess()
  {
    return code == 0;
  }
  public int getFrTimelen()
  {
    // Reads 0 when the key is missing or the parse failed.
    return frTimelen;
  }
}
