/*
 * Builds a pull-down banner: a ViewPager of ad images plus three built-in pages starts hidden
 * above the top edge, and a handle image below it is dragged to slide the pager down. Touches on
 * the handle are fed in screen coordinates to a GestureDetector, whose onScroll moves the handle,
 * pager and overlay container together and dims the background to match. On release the handle
 * snaps sideways to an edge, and the animation is told whether to open or close. Taps on pages are
 * routed by view id in onClick. Stored ads fill the pager during construction, and a fetch task is
 * then started with this view.
 */
package com.nordetra.android.wlandialer.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.ad.AdInfo;
import com.nordetra.android.wlandialer.ad.FreeExprActivity;
import com.nordetra.android.wlandialer.AccountDao;
import com.nordetra.android.wlandialer.Logger;
import com.nordetra.android.wlandialer.AccountHelper;

import java.util.ArrayList;
import java.util.List;

public class PullDownADView extends RelativeLayout implements OnPageChangeListener , View.OnClickListener , View.OnTouchListener {
	/**
	 * setAds clears and refills this list, and the adapter is built on the same list object.
	 */
	private List adViews = new ArrayList();
	ViewPager viewPager;
	RelativeLayout adContainer;

	GestureDetector gestureDetector;
	
	MyPagerAdapter pagerAdapter;
	PagePointView pagePoints;

	boolean opened = false;
	ImageView pullDownImage;
	ProgressDialog progressDialog;
	
	public PullDownADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PullDownADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PullDownADView(Context context) {
		super(context);
		initViews();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		pagePoints.setCurrentPage(arg0);
	}
	
	/**
	 * Handle top divided by pager height gives a drag fraction from 0 to 1, and times 128 gives
	 * the alpha. Example: top 140 on a 280-pixel pager gives 0.5 and alpha 64, a half-dimmed
	 * black.
	 */
	final void updateBackgroundAlpha() {
		float fraction = 1f * (pullDownImage.getTop() + 0f) / viewPager.getHeight();
		int alpha = (int) ( 128 * fraction );
		setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}

	static void showToast(PullDownADView view, CharSequence text) {
		Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// initialTop starts at -1, so this branch runs on the first layout pass.
		if(initialTop == -1) {
			//initial position
			((LayoutParams)pullDownImage.getLayoutParams()).rightMargin = (r - l) / 5;

			super.onLayout(changed, l, t, r, b);
			// After the normal pass, the handle moves to the top and the pager and container move
			// fully above the view, so the banner starts closed.
			pullDownImage.layout(pullDownImage.getLeft(), 0, pullDownImage.getLeft()+pullDownImage.getWidth(), pullDownImage.getHeight());
			viewPager.layout(0, -viewPager.getHeight(), viewPager.getWidth(), 0);
			adContainer.layout(0, -viewPager.getHeight(), viewPager.getWidth(), 0);
			// Any value other than -1 only marks the first pass as done.
			initialTop = l;
			updateBackgroundAlpha();
		} else {
			// Later passes skip super.onLayout and re-apply the pager's current bounds, so a
			// relayout keeps the position left by dragging. The container follows the pager's
			// bounds.
			viewPager.layout(viewPager.getLeft(), viewPager.getTop(), viewPager.getRight(), viewPager.getBottom());
			adContainer.layout(viewPager.getLeft(), viewPager.getTop(), viewPager.getRight(), viewPager.getBottom());
		}
	}

	@Override
	public void onClick(View v) {
		// ids -1, -2 and -3 mark the built-in free, present and score pages
		switch(v.getId()) {
			case -3:
				if(getContext() instanceof MainActivity) {
					((MainActivity)getContext()).openScore();
				}
				break;
			case -2:
				new AdClickTask(this).execute();
				break;
			case -1:
				getContext().startActivity(new Intent(getContext(), FreeExprActivity.class));
				break;
			default :
				// Ad pages carry their link as the tag set in setAds. An empty tag does nothing,
				// and a link no activity can open is logged instead of thrown.
				String url = (String) v.getTag();
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					try {
						getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						Logger.error("AD", e.getMessage(), e);
					}
				}
				break;
		}
		// A pager top of 0 means fully pulled down. Passing false matches what the release handler
		// passes when snapping closed.
		if (viewPager.getTop() == 0)
			pullDownImage.startAnimation(new ShowAnimation(
					this, 300, false));
	}

	/**
	 * -1 means the first layout pass has not run yet; onLayout reads and sets it.
	 */
	private int initialTop = -1;

	@Override
	protected void onDetachedFromWindow() {
		// progressDialog is created at the end of initViews, so it exists once construction has
		// finished.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDetachedFromWindow();
	}

	private void initViews() {
		viewPager = new ViewPager(getContext());
		// Fixed id so the handle's BELOW rule can refer to the pager.
		viewPager.setId(100);
		viewPager.setOnPageChangeListener(this);
		// The pager and container share this height, which is also the farthest the handle can
		// drop in onScroll.
		int adHeight = AccountHelper.dpToPx(280);
		addView(viewPager, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				adHeight));
		
		pullDownImage = new ImageView(getContext());
		LayoutParams layOut = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layOut.addRule(BELOW, 100);
		layOut.addRule(ALIGN_PARENT_RIGHT);
		layOut.rightMargin = AccountHelper.dpToPx(60);
		int padding = AccountHelper.dpToPx(5);
		pullDownImage.setPadding(padding, 0, padding, padding);
		pullDownImage.setImageResource(R.drawable.pull_down);
		addView(pullDownImage, layOut);

		pullDownImage.setOnTouchListener(new PullDownTouchListener());
		// Touches on the banner area go to onTouch, which closes an open banner.
		setOnTouchListener(this);
		
		// This detector is fed only from PullDownTouchListener.
		gestureDetector = new GestureDetector(
				new GestureHandler());
		
		// Added after the pager, so it is drawn above it. It holds the page dots and is always
		// laid out on the pager's bounds.
		adContainer = new RelativeLayout(getContext());
		pagePoints = new PagePointView(getContext());
		addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, adHeight));
		layOut = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layOut.addRule(ALIGN_PARENT_BOTTOM);
		layOut.addRule(CENTER_HORIZONTAL);
		layOut.bottomMargin = AccountHelper.dpToPx(10);
		adContainer.addView(pagePoints, layOut);
		
		setAds(new AccountDao(getContext()).getAdList());
		new AdFetchTask(this).execute();

		// Created last; onDetachedFromWindow dismisses it if it is showing.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getContext().getString(R.string.sendpost));
	}
	
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scroll distance is the previous position minus the current one. Dragging right gives
			// a negative distanceX, which shrinks the right margin and moves the handle right.
			int margin = (int) distanceX;
			LayoutParams layOut = (LayoutParams) pullDownImage.getLayoutParams();
			margin += layOut.rightMargin;
			// The margin is clamped to 0 through width minus handle width, so the handle stays
			// inside the view.
			if(margin < 0)
				margin = 0;
			int w2 = pullDownImage.getWidth();
			int w = getWidth();
			if(margin > w - w2)
				margin = w - w2;
			layOut.rightMargin = margin;
			
			// Dragging down gives a negative distanceY, so the top grows. It is clamped to 0
			// through the pager height.
			int top = (int) -distanceY;
			top += pullDownImage.getTop();
			if(top < 0)
				top = 0;
			
			int maxHeight = viewPager.getHeight();
			if(top > maxHeight)
				top = maxHeight;
			
			// Laid out directly rather than through a layout request. The pager's bottom follows
			// the handle top: with height 280 and top 100, the pager spans -180 to 100.
			pullDownImage.layout(w - w2 - margin, top, w - margin, top + pullDownImage.getHeight());
			viewPager.layout(0, -maxHeight + top, w, top);
			adContainer.layout(0, -maxHeight + top, w, top);
			updateBackgroundAlpha();
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press anywhere on the open banner starts the closing animation and consumes
				// the event. When the banner is closed, the event passes on.
				if(viewPager.getTop() == 0) {
					pullDownImage.startAnimation(new ShowAnimation(PullDownADView.this, 300, false));
					consumed = true;
				}
				break;
		}
		return consumed;
	}

	/**
	 * Ads with an image file name whose bitmap decodes become pages tagged with their url.
	 * Failures are logged and skipped. The score, free and present pages are then appended in that
	 * order, so the pager has at least three pages. A new adapter replaces the old one, and the
	 * dot count is updated.
	 */
	void setAds(List list) {
		adViews.clear();
		if(list != null) { 
			for(Object obj : list) {
				AdInfo info = (AdInfo) obj;
				if(TextUtils.isEmpty(info.imageFile))
					continue;
				try {
					ImageView view = new ImageView(getContext());
					// The image is read from the app's private files directory under the stored
					// name.
					Bitmap bitmap = BitmapFactory.decodeFile(getContext().getFileStreamPath(info.imageFile).getAbsolutePath());
					if(bitmap != null) {
						view.setImageBitmap(bitmap);
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						// Id 1 falls to the default branch of onClick, which opens the tagged url.
						view.setId(1);
						view.setTag(info.url);
						view.setOnClickListener(this);
						adViews.add(view);
					}
				} catch(Exception e) {
					Logger.error("AD", e.getMessage(), e);
				}
			}
		}

		ImageView view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(R.drawable.score_big);
		view.setId(-3);
		view.setOnClickListener(this);
		adViews.add(view);

		view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(R.drawable.free_big);
		view.setId(-1);
		view.setOnClickListener(this);
		adViews.add(view);


		view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(R.drawable.present_big);
		view.setId(-2);
		view.setOnClickListener(this);
		adViews.add(view);
		
		pagerAdapter = new MyPagerAdapter(adViews);
		viewPager.setAdapter(pagerAdapter);
		pagePoints.setPageCount(pagerAdapter.getCount());
	}
	
	class PullDownTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Screen coordinates, since the handle itself moves during the drag.
			MotionEvent screenEvent = MotionEvent.obtain(event);
			screenEvent.setLocation(event.getRawX(), event.getRawY());
			gestureDetector.onTouchEvent(screenEvent);
			screenEvent.recycle();
			// On release the handle snaps sideways. Example: width 720 and handle 120 leave 600 of
			// free room; a margin of 250, under half (300), becomes 0, so the handle snaps to the
			// right edge. 300 or more snaps it to the left edge.
			int action = event.getAction();
			if(action == MotionEvent.ACTION_UP) {
				LayoutParams layOut = (LayoutParams) pullDownImage.getLayoutParams();
				int margin = layOut.rightMargin;
				int w2 = pullDownImage.getWidth();
				int w = viewPager.getWidth();
				if(margin < (w - w2) / 2)
					margin = 0;
				else
					margin = w - w2;
				layOut.rightMargin = margin;
				
				// margin is reused as the target top. A top past half the pager height counts as
				// open, and the boolean tells the animation which way to go.
				margin = pullDownImage.getTop();
				if(margin > viewPager.getHeight() / 2)
					margin = viewPager.getHeight();
				else
					margin = 0;
				
				pullDownImage.startAnimation(new ShowAnimation(PullDownADView.this, 300, margin != 0));
			}
			// Always consuming keeps the move and up events coming to the handle.
			return true;
		}
		
	}

	/**
	 * Serves the prebuilt views. A view is added only when it has no parent, because the same
	 * object can be instantiated again. The view itself is the page key, so isViewFromObject
	 * compares identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List items;

		public MyPagerAdapter(List items) {
			this.items = items;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View)object));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if(((View)items.get(position)).getParent() == null)
				container.addView((View)items.get(position));
			return items.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
