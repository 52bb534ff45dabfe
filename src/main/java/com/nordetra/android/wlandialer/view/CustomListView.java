/*
 * A ListView with a pull-to-refresh header that stays hidden above the first row until the user
 * drags down from the top. The header is inflated and measured once, then hidden by a negative top
 * padding equal to its height. Touch events drive a small state machine that moves the header by a
 * third of the drag and swaps its arrow and text. Releasing far enough switches to refreshing and
 * calls the refresh listener, and the header stays open until onRefreshComplete is called. The
 * view is its own scroll listener, which tracks the first visible row and forwards events to any
 * listener set from outside.
 */
package com.nordetra.android.wlandialer.view;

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

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomListView extends ListView implements AbsListView.OnScrollListener{

	private LinearLayout headerView;
	private ImageView arrowImageView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	
		
	/**
	 * Filled from the measured header; headerHeight is the hidden offset and the drag threshold.
	 */
	private int headerWidth;
	private int headerHeight;
	/**
	 * Kept current by onScroll; a pull can only begin while this is 0, that is, while the first
	 * row is at the top.
	 */
	private int firstVisibleItem;	
	
	/**
	 * Set when a drag crosses into STATE_OVER, so that falling back to STATE_PULL plays the
	 * reverse flip once instead of a plain reset.
	 */
	private boolean isBack;
	
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	
	// header states: pulled far enough to release, pulling, refreshing, idle, locked
	private static final int STATE_OVER = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_FREESH = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_ALLOVER = 4;
	
	private int state;
	
	private LayoutInflater inflater;
	
	/**
	 * Y of the touch where the current pull began; every move measures its drag distance from
	 * here.
	 */
	private int startY;
	/**
	 * True from the start of a pull until ACTION_UP or ACTION_CANCEL, so a later down or move does
	 * not reset startY.
	 */
	private boolean isPulling;
			
	private OnRefreshListener refreshListener;
	
	private Context context;
	
	/**
	 * Holds the outside listener because the overridden setOnScrollListener only stores it, while
	 * the real registration with the superclass is this view.
	 */
	private OnScrollListener scrollListener;
	
	public CustomListView(Context context) {
		super(context);
		
		initHeaderView(context);
	}
	
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        initHeaderView(context);
    } 
   
    private void initHeaderView(Context ctx){
    	try{
	    	context = ctx;
	    	
	    	inflater = LayoutInflater.from(context);
	    	
	    	headerView = (LinearLayout)inflater.inflate(R.layout.head, null);	    	
	    	
	    	arrowImageView = (ImageView)headerView.findViewById(R.id.head_arrowImageView);
	    	arrowImageView.setMinimumWidth(70);
	    	arrowImageView.setMinimumHeight(50);
	    	
	    	
	    	tipsTextView = (TextView)headerView.findViewById(R.id.head_tipsTextView);
	    	lastUpdatedTextView = (TextView)headerView.findViewById(R.id.head_lastUpdatedTextView);
	    	
	    	// The header is not attached yet, so it is measured by hand to learn its natural size.
	    	measureView(headerView);
	    	headerHeight = headerView.getMeasuredHeight();
	    	headerWidth  = headerView.getMeasuredWidth();
	    	
	    	// For example a header 80 px tall gets top padding -80, which pushes it fully out of
	    	// view.
	    	headerView.setPadding(0, -1 * headerHeight, 0, 0);
	    	
	    	headerView.invalidate();
	    	
	    	// Added as a non-selectable header with no data, so it sits above position 0 of the
	    	// adapter rows.
	    	addHeaderView(headerView, null, false);
	    	// Calls the superclass directly because the override here would only store the
	    	// listener.
	    	super.setOnScrollListener(this);
	    	
	    	// Turns the arrow 180 degrees about its center; fill-after keeps it turned until the
	    	// reverse animation or clearAnimation.
	    	flipAnimation = new RotateAnimation(0, -180,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        flipAnimation.setInterpolator(new LinearInterpolator());
	        flipAnimation.setDuration(250);
	        flipAnimation.setFillAfter(true);
	        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
	        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
	        reverseFlipAnimation.setDuration(200);
	        reverseFlipAnimation.setFillAfter(true);
	        
	        state = STATE_DONE;
    	}
    	catch(Exception ex){
    		LogTool.e(ex);
    	}
    }
    
    /**
     * 测量headerView的高度和宽度
     */
    private void measureView(View child) {
        try{
	    	ViewGroup.LayoutParams p = child.getLayoutParams();
	        if (p == null) {
	            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	            		ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
	
	        // Parent spec 0 with no padding, so the child's own width value decides the spec.
	        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
	        int lpHeight = p.height;
	        int childHeightSpec;
	        if (lpHeight > 0) {
	            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	        } else {
	            // A zero or wrap-content height is measured unconstrained, giving the header's
	            // natural height.
	            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	        }
	        child.measure(childWidthSpec, childHeightSpec);
        }
        catch(Exception ex){
        	LogTool.e(ex);
        }
    }

    /**
     * Shows the current state in the header; the touch handler and onRefreshComplete set state
     * first and then call this.
     */
    private void updateHeaderByState(){
    	try{
	    	switch(state){
	    	case STATE_OVER:
	    		arrowImageView.setVisibility(View.VISIBLE);
	    		tipsTextView.setVisibility(View.VISIBLE);
		    	lastUpdatedTextView.setVisibility(View.VISIBLE);
		    	
		    	arrowImageView.clearAnimation();
		    	arrowImageView.startAnimation(flipAnimation);
		    	
		    	tipsTextView.setText(context.getString(R.string.sliprefresh));
	    		break;
	    	case STATE_PULL:
	    		tipsTextView.setVisibility(View.VISIBLE);
		    	lastUpdatedTextView.setVisibility(View.VISIBLE);
		    	arrowImageView.clearAnimation();
		    	arrowImageView.setVisibility(View.VISIBLE);
				// The reverse flip only runs when returning from STATE_OVER; otherwise the arrow
				// is just reset.
				if (isBack) {					
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseFlipAnimation);
					
					tipsTextView.setText(context.getString(R.string.downrefresh));
				} else {
					tipsTextView.setText(context.getString(R.string.downrefresh));
				}
	    		break;
	    	case STATE_FREESH:
	    		// Zero padding shows the whole header while the refresh runs.
	    		headerView.setPadding(0, 0, 0, 0);
		    	arrowImageView.clearAnimation();
		    	arrowImageView.setVisibility(View.GONE);
		    	
		    	tipsTextView.setText(context.getString(R.string.refreshing));
		    	
		    	lastUpdatedTextView.setVisibility(View.VISIBLE);
	    		break;
	    	case STATE_DONE:
	    		headerView.setPadding(0, -1 * headerHeight, 0, 0);
	    		arrowImageView.clearAnimation();
	    		arrowImageView.setImageResource(R.drawable.arrow);

	    		tipsTextView.setText(context.getString(R.string.downrefresh));
	    		
	    		lastUpdatedTextView.setVisibility(View.VISIBLE);
	    		break;
	    	case STATE_ALLOVER:
	    		break;
	    	}
    	}
    	catch(Exception ex){
    		LogTool.e(ex);
    	}
    }

    private void notifyRefresh(){
    	if(refreshListener != null){
    		refreshListener.onRefresh();
    	}
    }
    

	/**
	 * Must be called once the refresh work ends; until then state stays STATE_FREESH and drags no
	 * longer move the header.
	 */
	public void onRefreshComplete(){
		try{
	    	state =STATE_DONE;
	    	String nowTime = new SimpleDateFormat(context.getString(R.string.timeformat)).format(new Date());
	    	lastUpdatedTextView.setText(context.getString(R.string.lastupdatetime) + nowTime);
	    	
	    	updateHeaderByState();
		}
		catch(Exception ex){
			LogTool.e(ex);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try{	
			this.firstVisibleItem = firstVisibleItem;
			if(scrollListener!=null){
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
		catch(Exception ex){
			LogTool.e(ex);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try{
			if(scrollListener!=null){
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
		catch(Exception ex){
			LogTool.e(ex);
		}

	}
	
	/**
	 * Pull handling only runs when a refresh listener is set, and the event always reaches the
	 * superclass, so normal scrolling keeps working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		try{
			if(refreshListener!=null){
	    		switch(event.getAction()){
	    		
		    		case MotionEvent.ACTION_DOWN:
		    		{
		    			if(firstVisibleItem == 0 && !isPulling){
		    				isPulling = true;
		    				this.startY = (int) event.getY();
		    				
		    			}
		    			break;
		    		}
		    		case MotionEvent.ACTION_UP:
					{
						// Release below the threshold closes the header; release past it starts
						// the refresh. A pull that just became STATE_DONE does not reach the
						// second check.
						if(state == STATE_FREESH || state == STATE_ALLOVER){
							
						} else if (state == STATE_PULL) {
							state = STATE_DONE;
							updateHeaderByState();
						} 
						if (state == STATE_OVER) {
							state = STATE_FREESH;
							updateHeaderByState();
							notifyRefresh();
						}
						isPulling = false;
						isBack = false;
						break;
					}
		    		case MotionEvent.ACTION_CANCEL:
					{
						// A cancelled gesture closes any open pull without refreshing.
						if (state == STATE_PULL || state == STATE_OVER) {
							state = STATE_DONE;
							updateHeaderByState();
						}
						isPulling = false;
						isBack = false;
						break;
					}
		    		case MotionEvent.ACTION_MOVE:
		    		{
		    			int currentY = (int)event.getY();
		    			// A pull can also start mid-drag, once the list has scrolled back to its
		    			// first row.
		    			if(!isPulling && firstVisibleItem == 0){
		    				isPulling = true;
		    				startY = currentY;
		    			}
		    			// the header follows a third of the finger's travel
		    			if(state != STATE_FREESH && isPulling && state != STATE_ALLOVER){
		    				// The checks run in order OVER, PULL, DONE, so one move can pass
		    				// through more than one step, such as DONE to PULL followed by the
		    				// padding update below.
		    				if (state == STATE_OVER) {
								// Keeps the list pinned at its first row while the header grows.
								setSelection(0);
								if (((currentY - startY) / 3 < headerHeight)
										&& (currentY - startY) > 0) {
									state = STATE_PULL;
									updateHeaderByState();
								} else if (currentY - startY <= 0) {
									state = STATE_DONE;
									updateHeaderByState();
								}
							}
		    				if (state == STATE_PULL) {
		    					setSelection(0);
								// Integer division; with headerHeight 60, a 200 px drag gives 66,
								// which is at least 60, so the state becomes STATE_OVER.
								if ((currentY - startY) / 3 >= headerHeight) {
									state = STATE_OVER;
									isBack = true;
									updateHeaderByState();
								} else if (currentY - startY <= 0) {
									state = STATE_DONE;
									updateHeaderByState();
								}
		    				}
		    				if (state == STATE_DONE) {
								if (currentY - startY > 0) {
									state = STATE_PULL;
									updateHeaderByState();
								}
							}
		    				
		    				if(state == STATE_PULL){
		    					// A 120 px drag with headerHeight 60 gives padding -60 + 40 = -20,
		    					// so two thirds of the header shows.
		    					headerView.setPadding(0, -1 * headerHeight + (currentY - startY)/3, 0, 0);
		    				}
		    				if(state == STATE_OVER){
		    					// With the 200 px drag above this gives padding 6, so the header
		    					// sits slightly below its natural place.
		    					headerView.setPadding(0, (currentY - startY)/3 - headerHeight, 0, 0);
		    				}
		    			}
		    			break;
		    		}
	    		}
    		}
    	}
		catch(Exception ex){
			LogTool.e(ex);
		}
    	
		return super.onTouchEvent(event);
	}
	
	/**
	 * An overload, not an override of ListView.setAdapter(ListAdapter): it only runs when the
	 * argument's static type is BaseAdapter, and it stamps the initial last-updated time.
	 */
	public void setAdapter(BaseAdapter adapter){
		try{
	    	String nowTime = new SimpleDateFormat(context.getString(R.string.timeformat)).format(new Date());
	    	lastUpdatedTextView.setText(context.getString(R.string.lastupdatetime) + nowTime);
	    	super.setAdapter(adapter);
		}
		catch(Exception ex){
			LogTool.e(ex);
		}
    }
    
    public void setOnRefreshListener(OnRefreshListener refreshListener){
    	this.refreshListener = refreshListener;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l){
    	this.scrollListener = l;
    }
    
    /**
     * onRefresh is called from the touch handler on release past the threshold; the implementer
     * must later call onRefreshComplete.
     */
    public interface OnRefreshListener{
    	public void onRefresh();
    }


	
}
