/*
 * Groups several feed entries into one list entry, with a label entry that always exists and an
 * item list that starts empty. startIndex and endIndex are 0 by default and are set only for type
 * 3 groups, where they hold positions in the outer feed list.
 */
package com.nordetra.android.wlandialer.data;

import java.util.ArrayList;
import java.util.List;

public class FeedSection extends CountHolder
{
  private int startIndex = 0;
  private int endIndex = 0;
  private FeedItem label = new FeedItem();
  private List<FeedItem> items = new ArrayList<FeedItem>();
  
  public int getStartIndex()
  {
    return startIndex;
  }
  
  public void setStartIndex(int startIndex)
  {
    this.startIndex = startIndex;
  }
  
  public int getEndIndex()
  {
    return endIndex;
  }
  
  public void setEndIndex(int endIndex)
  {
    this.endIndex = endIndex;
  }
  
  public FeedItem getLabel()
  {
    return label;
  }

  public List<FeedItem> getItems()
  {
    return items;
  }
}
