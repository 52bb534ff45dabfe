/*
 * Supplies a ViewPager with pages from a list of ImageViews, wrapping each position onto the list
 * so that three or more images can be swiped in one direction without end; each view is detached
 * from its old parent before being added again.
 */
package com.nordetra.android.wlandialer.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;

/**
 * 由于采用的是多个imageview的方法，图片为1张或2张时按实际数量显示，
 * 否则返回足够大的数目，使得图片可以持续向一个方向循环滑动。
 */
public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> images;

    public ImagePagerAdapter(ArrayList<ImageView> list) {
        this.images = list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // One or two images report their real count; zero, or three or more, report
        // Integer.MAX_VALUE so positions never run out.
        int count = Integer.MAX_VALUE;
        try {
            if (images.size() == 1 || images.size() == 2) {
                count = images.size();
            } else {
                count = Integer.MAX_VALUE;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return count;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * 初始化方法
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView v = null;
        try {
            // Wraps the position, e.g. with three images position 7 gives index 1; an empty list
            // throws here and null is returned.
            int id = position % images.size();
            v = images.get(id);
            if (v.getParent() != null) {
                ViewPager parent = (ViewPager) v.getParent();
                parent.removeView(v);
            }
            container.addView(v, 0);
        } catch (Exception e) {
            LogTool.e(e);
            v = null;
        }

        return v;
    }
}
