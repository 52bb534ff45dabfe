/*
 * Adds a pull-to-refresh header to a ListView. The header is inflated once, measured before
 * layout, and hidden by a negative top padding equal to its height. Touch moves that start while
 * item 0 is visible drive a state machine over DONE, PULL, RELEASE and REFRESHING, and each state
 * change calls updateHeader to set the arrow animation, tip text and padding. onScroll supplies
 * firstVisibleItem so that a drag only begins at the top of the list. onRefreshComplete returns
 * the header to DONE and stamps the last-update time.
 */
package com.nordetra.android.wlandialer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	private int startY; // 初始化y位置
	private int firstVisibleItem; // 首屏显示位置
	private int headWidth;
	/**
	 * Measured height of the header; it hides the header (padding -headHeight) and is the drag
	 * threshold between PULL and RELEASE.
	 */
	private int headHeight;

	private RotateAnimation rotateDownAnimation;
	private RotateAnimation rotateUpAnimation;

	/**
	 * Set when PULL turns into RELEASE, so that a later return to PULL plays rotateDownAnimation
	 * to turn the arrow back; cleared on up and cancel.
	 */
	private boolean needRotateBack;
	/**
	 * True once the current gesture has started with item 0 visible; only then do moves change the
	 * state.
	 */
	private boolean dragStarted;

	// 下拉刷新的状态
	private static final int RELEASE = 0; // 当前状态，RELEASE
	private static final int PULL = 1; // 当前状态，PULL
	private static final int REFRESHING = 2; // 当前状态,正在刷新...
	private static final int DONE = 3; // 当前状态，done
	private static final int LOADING = 4; // 当前状态，load ing

	private int state;
	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	
	private ImageView arrowImageView;
	private LayoutInflater inflater;
	private OnRefreshListener listener;
	/**
	 * While false, onTouchEvent hands every event straight to ListView and the header never moves;
	 * initHeader starts it false.
	 */
	private boolean enableRefresh;
private Context context;

	public CustomListView(Context context, AttributeSet attrs){
		super(context,attrs);
		initHeader(context);
	}
	public CustomListView(Context context) {
		super(context);
		initHeader(context);
	}

	private void initHeader(Context context) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);

		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);

		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header has no parent and no layout yet, so it is measured by hand; without this
		// headHeight would be 0 and the header would not be hidden.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();

		// Pushes the header up by its own height so it starts fully out of view.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Logger.d("am10", "width:" + headWidth + " height:" + headHeight);
		addHeaderView(headView, null, false); // 不可选

		setOnScrollListener(this);

		// Turns the arrow by -180 degrees about its own centre when RELEASE is reached;
		// rotateDownAnimation below undoes it on the way back to PULL.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true); // 保持动画结束时的状态

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

		state = DONE;
		enableRefresh = false;
	}

	/**
	 * Applies the view side of the current state, so callers set state first and call this
	 * afterwards.
	 */
	private void updateHeader() {
		switch (state) {
		case RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);

			tipsTextView.setText(context.getString(R.string.sliprefresh));
			Logger.d("am10", "当前状态，松开刷新");
			break;
		case PULL:
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			// 是由RELEASE刷新状态转变来的
			if (needRotateBack) {
				needRotateBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
			}

			tipsTextView.setText(context.getString(R.string.downrefresh));
			Logger.d("am10", "当前状态，下拉刷新");
			break;

		case REFRESHING:
			Logger.d("am10", "REFRESHING...");
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(context.getString(R.string.refreshing));

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			Logger.d("am10", "当前状态,正在刷新...");

			break;

		case DONE:
			// Hides the header again and resets the arrow image and tip text for the next drag.
			headView.setPadding(0, -1 * headHeight, 0, 0);

			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			tipsTextView.setText(context.getString(R.string.downrefresh));

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			Logger.d("am10", "当前状态，done");
			break;
		}
	}

	/**
	 * Formats the current time with the pattern from R.string.timeformat, prefixes it with
	 * R.string.lastupdatetime, and collapses the header by switching to DONE.
	 */
	public final void onRefreshComplete() {

		state = DONE;
		SimpleDateFormat formater = new SimpleDateFormat(
				context.getString(R.string.timeformat));
		String timeText = formater.format(new Date());
		lastUpdatedTextView.setText(new StringBuilder(context.getString(R.string.lastupdatetime)).append(timeText).toString());
		updateHeader();
	}

	/**
	 * Stamps the last-update label with the current time before handing the adapter to ListView,
	 * so the header shows a time even before any refresh.
	 */
	public final void setAdapterWithTime(BaseAdapter adapter) {
		SimpleDateFormat formater = new SimpleDateFormat(
				context.getString(R.string.timeformat));
		String timeText = formater.format(new Date());
		lastUpdatedTextView.setText(new StringBuilder(context.getString(R.string.lastupdatetime)).append(timeText).toString());
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Read by onTouchEvent: a drag may only begin while this is 0, meaning the header row is
		// the first visible item.
		CustomListView.this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableRefresh) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point only at the top of the list; otherwise ACTION_MOVE can start
			// the drag later, once the list reaches the top.
			if (firstVisibleItem == 0 && !dragStarted) {
				dragStarted = true;
				startY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_UP:

			// Lifting in PULL collapses the header, and lifting in RELEASE moves to REFRESHING,
			// which shows the full header. The refreshing states are left as they are.
			if (state != REFRESHING && state != LOADING) {
				if (state == PULL) {
					state = DONE;
					updateHeader();
				}

				if (state == RELEASE) {
					state = REFRESHING;
					updateHeader();
					if (listener!=null) {
						OnRefreshListener refreshListener = listener;
					}
				}
			}
			// Every lift ends the gesture, so the next drag must start at the top again.
			dragStarted = false;
			needRotateBack = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops a half-pulled header back to DONE.
			if (state == PULL || state == RELEASE) {
				state = DONE;
				updateHeader();
			}
			dragStarted = false;
			needRotateBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int currentY = (int) ev.getY();
			 // Covers gestures whose ACTION_DOWN came while the list was scrolled away from the
			 // top.
			 if (!dragStarted && firstVisibleItem == 0) {
		            dragStarted = true;
		            startY = currentY;
		            Logger.d("am10","在move时候记录下位置 startY:"+startY);
		          
		        }
		        // The blocks below are separate ifs, not else-ifs, so a state set by one block is
		        // tested again by the next in the same move event.
		        if (state != REFRESHING && dragStarted && state != LOADING) {
		            if (state == RELEASE) {
		            	   setSelection(0);
		                // The drag distance is divided by 3 to damp the header. With headHeight
		                // 60, a 150 px drag gives 50 < 60, so RELEASE falls back to PULL, and a
		                // drag of 0 or upward goes to DONE. setSelection(0) keeps the list pinned
		                // at the top while dragging.
		                if ((currentY - startY) / 3 < headHeight && currentY - startY > 0) {
		                    state = PULL;
		                    updateHeader();
		                    Logger.d("am10","由松开刷新状态转变到下拉刷新状态");
		                }
		                else if (currentY - startY <= 0) {
		                    state = DONE;
		                    updateHeader();
		                    Logger.d("am10","---由松开刷新状态转变到done状态");
		                }
		            } if(state==PULL){
		            	   setSelection(0);
		                // With headHeight 60, a 180 px drag gives 180 / 3 = 60 >= 60, so PULL
		                // becomes RELEASE.
		                if ((currentY - startY) / 3 >= headHeight ) {
		                    state = RELEASE;
		                    needRotateBack = true;
		                    updateHeader();
		                    Logger.d("am10","由done或者下拉刷新状态转变到松开刷新");
		                }
		                else if (currentY - startY <= 0) {
		                    state = DONE;
		                    updateHeader();
		                    Logger.d("am10","由done或者下拉刷新状态转变到done状态");
		                }
		            }
		            // A downward move from the resting state starts a pull.
		            if(state==DONE&&currentY-startY>0){
		            	state=PULL;
		            	updateHeader();
		            }
		            
		            if(state==PULL){
		            	 // The header follows a third of the drag: with headHeight 60 and a 90 px
		            	 // drag the top padding is -60 + 30 = -30, so half of the header shows.
		            	 headView.setPadding(0, -1 * headHeight + (currentY - startY) / 3, 0,
				                    0);
		            }
		            if(state==RELEASE){
		            	// Same formula as in PULL; past the threshold the padding turns positive,
		            	// e.g. a 240 px drag gives 80 - 60 = 20 px of space above the header.
		            	headView.setPadding(0, (currentY-startY)/3-headHeight,0,0);
		            
		            }
		            
		            
		      
		        }
			break;
		}

		// Each event also reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Measures a view that has no parent yet. The width uses getChildMeasureSpec with a parent
	 * spec of 0 (unspecified, size 0). The height is exact when the layout params give a positive
	 * height, otherwise unspecified so that the view takes its natural height. Missing params
	 * default to match-parent by wrap-content.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

}
