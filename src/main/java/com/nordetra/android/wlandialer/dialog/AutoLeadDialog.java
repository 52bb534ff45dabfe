/*
 * Full-screen dialog that pages through three fixed lead images in a ViewPager, closing when the
 * last image is tapped. The adapter decodes one bitmap per page as it is created and recycles it
 * when the pager destroys that page. When the dialog leaves its window it writes "first" = false
 * to the WLAN_LOGIN_INFOS preferences.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public final class AutoLeadDialog extends Dialog {

	private ViewPager viewPager;
	/**
	 * Filled in onCreate; the order here is the page order, and the adapter holds the same list
	 * object.
	 */
	private List<Integer> leadImages = new ArrayList<Integer>();
	private View layout;
	
	public AutoLeadDialog(Context context) {
		super(context, R.style.DefaultTheme);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = View.inflate(getContext(), R.layout.auto_lead, null);
		viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
		leadImages.add(R.drawable.lead_1);
		leadImages.add(R.drawable.lead_2);
		leadImages.add(R.drawable.lead_3);
		LeadPagerAdapter adapter = new LeadPagerAdapter(leadImages);
		viewPager.setAdapter(adapter);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public final void dismiss() {
		// Clearing and nulling the shared list makes the adapter's getCount report 0 afterwards.
		if (leadImages != null) {
			leadImages.clear();
			leadImages = null;
		}
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		super.dismiss();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Written on detach, so it happens however the dialog was closed.
		final SharedPreferences sp = getContext().getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
		sp.edit().putBoolean("first", false).commit();
		System.gc();
	}
	
	
	private final class LeadPagerAdapter extends PagerAdapter{
		
		/**
		 * views and bitmaps are parallel lists: the bitmap at an index belongs to the view at the
		 * same index.
		 */
		private List<View> views = new ArrayList<View>();
		private List<Integer> imageIds;
		private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		public LeadPagerAdapter(List<Integer> urls) {
			imageIds = urls;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(getContext());
			Bitmap bim = BitmapUtil.readBitmap(getContext(), imageIds.get(position));
			view.setBackgroundDrawable(new BitmapDrawable(bim));
			if (view.getParent() == null) {
				container.addView(view);
			}
			views.add(view);
			bitmaps.add(bim);
			
			// Only the last page closes the dialog on tap; earlier pages are left by swiping.
			if(position == imageIds.size()-1){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AutoLeadDialog.this.dismiss();
					}
				});
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// The index is looked up before removal so the matching bitmap can be recycled; a view
			// not in the list is removed from the pager without recycling anything.
			int index = views.indexOf(object);
			((ViewPager) container).removeView((View) object);
			if(index >= 0){
				Bitmap bim = bitmaps.remove(index);
				views.remove(index);
				if(bim != null && !bim.isRecycled()){
					bim.recycle();
				}
			}
			System.gc();
		}
		
		@Override
		public int getCount() {
			// Returns 0 once dismiss has nulled the list, so the pager stops creating pages.
			return imageIds != null ? imageIds.size() : 0;
		}
	}
}
