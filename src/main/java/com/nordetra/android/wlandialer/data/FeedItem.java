/*
 * Holds one feed entry's image, title, description, station id, action type and uri. The parser
 * also sets the count value it inherits from CountHolder to mark the entry's kind. desc can be set
 * but has no getter here.
 */
package com.nordetra.android.wlandialer.data;

public class FeedItem extends CountHolder
{
  private String image;
  private String title;
  private String desc;
  private String stationId;
  private int actType;
  private String uri;
  
  public String getImage()
  {
    return image;
  }
  
  public void setImage(String image)
  {
    this.image = image;
  }
  
  public void setActType(int actType)
  {
    this.actType = actType;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public String getStationId()
  {
    return stationId;
  }

  public void setStationId(String stationId)
  {
    this.stationId = stationId;
  }

  public int getActType()
  {
    return actType;
  }

  public void setUri(String uri)
  {
    this.uri = uri;
  }

  public String getUri()
  {
    return uri;
  }
}
