/*
 * Pages through a fixed list of image views. Lists of one or two views report their exact size.
 * Larger lists report Integer.MAX_VALUE, and a modulo maps each position back into the list so
 * paging loops without end. Views are reused rather than recreated.
 */
package com.nordetra.android.wlandialer.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;

public class ViewPageBarAdapter extends PagerAdapter{
    private ArrayList<ImageView> listviews;
    private int[] pics;

    public ViewPageBarAdapter(ArrayList<ImageView> listviews) {
        this.listviews = listviews;
    }

    /**
     * Views are left in the container here, so instantiateItem detaches a view from its old parent
     * before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = null;
        try {
            // For example, with three views, position 7 maps to index 7 % 3 = 1.
            iv = listviews.get(position % listviews.size());
            if(null != iv.getParent()){
                ((ViewPager)iv.getParent()).removeView(iv);
            }
                container.addView(iv, 0);
            }catch(Exception e){
                LogTool.e(e);
                iv = null;
            }
        return iv;

    }
    @Override
    public int getCount() {
        try {
          // Only sizes of one or two skip the looping count.
          if(this.listviews.size()==1||this.listviews.size()==2){
              return  this.listviews.size() ;
          }
    } catch (Exception e) {
        LogTool.e(e);
    }
        return Integer.MAX_VALUE;

    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The returned page object is the view itself, so an identity check is enough.
        return arg0 == arg1;
    }
}
