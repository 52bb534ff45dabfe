/*
 * Wraps one scrollable child (an AdapterView or ScrollView) between an inflated header above it
 * and a footer after it, and turns vertical drags at either end of that child into pull-to-refresh
 * gestures. All visible movement comes from the header's top margin. The header rests at minus its
 * own height; pulling down raises the margin toward zero to reveal it, and pulling up lowers it
 * past minus the header height so the whole column slides up and shows the footer.
 * onInterceptTouchEvent decides when a drag belongs to this view and records its direction, and
 * onTouchEvent moves the margin, steps the header or footer state, and on release either starts a
 * refresh and calls the listener or snaps back. No drag is taken while either side is refreshing,
 * so the caller must call resetHeader or resetFooter when its work ends.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class PullToRefreshView extends LinearLayout {

    /**
     * Arrow flips shared by header and footer: flipUp turns from 0 to -180 degrees and flipDown
     * turns back, each around the arrow's centre over 250 ms. Fill-after keeps the arrow at its
     * end angle between state changes.
     */
    private RotateAnimation flipUp;
    private RotateAnimation flipDown;
    private ImageView headerArrow;
    private ImageView footerArrow;
    private TextView headerText;
    private TextView headerUpdatedAt;
    private TextView footerText;
    private TextView footerUpdatedAt;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    /**
     * Measured heights of header and footer, from which every margin threshold is built; for
     * example, the footer is fully shown once the header margin reaches -(headerHeight +
     * footerHeight).
     */
    private int headerHeight;
    private int footerHeight;
    private LayoutInflater inflater;
    /**
     * Each holds PULLING, RELEASE_TO_REFRESH or REFRESHING, but both start at 0, which matches
     * none of them, so the first qualifying move sets a label.
     */
    private int headerState;
    private int footerState;
    /**
     * Set only by onInterceptTouchEvent; the move and release handling in onTouchEvent read it to
     * know which end is being pulled.
     */
    private int pullDirection;

    private boolean touchLocked;
    /**
     * Raw screen coordinates of the previous touch: onInterceptTouchEvent sets them on press and
     * onTouchEvent sets them after each handled move.
     */
    private int lastY;
    private int lastX;
    private ScrollView scrollView;
    private AdapterView<?> adapterView;
    private View footer;
    private View header;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean footerDisabled;
    private boolean headerDisabled;

    private static final int PULLING = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private static final int PULL_DIRECTION_UP = 0;
    private static final int PULL_DIRECTION_DOWN = 1;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    /**
     * Must be called after onFinishInflate, because footer is assigned there. Afterwards upward
     * drags no longer move the margin, and a short upward release does not snap it back.
     */
    public final void disableFooter()
    {
        footerDisabled = true;
        footer.setVisibility(View.GONE);
    }

    /**
     * Only stops downward drags from moving the header; the header view stays in the layout,
     * hidden by its negative margin.
     */
    public final void disableHeader()
    {
        headerDisabled = true;
    }

    /**
     * Runs from the constructors before the children from XML are added, so the header becomes
     * child 0 and the rest stack below it.
     */
    private void init() {
        flipUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipUp.setInterpolator(new LinearInterpolator());
        flipUp.setDuration(250);
        flipUp.setFillAfter(true);

        flipDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipDown.setInterpolator(new LinearInterpolator());
        flipDown.setDuration(250);
        flipDown.setFillAfter(true);

        inflater = LayoutInflater.from(getContext());

        header = inflater
                .inflate(R.layout.refresh_header, this, false);
        headerArrow = (ImageView) header
                .findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerUpdatedAt = (TextView) header
                .findViewById(R.id.pull_to_refresh_updated_at);
        headerProgress = (ProgressBar) header
                .findViewById(R.id.pull_to_refresh_progress);
        // The header is not laid out yet, so it is measured by hand to learn its natural height.
        measureView(header);
        headerHeight = header.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, headerHeight);
        // A negative top margin equal to its height keeps the header just above the visible area;
        // a 60 px header sits at -60.
        params.topMargin = -(headerHeight);
        addView(header, params);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // Added here rather than in init so that the footer lands after the children inflated from
        // XML, as the last child.
        footer = inflater.inflate(R.layout.refresh_footer, this, false);
        footerArrow = (ImageView) footer.findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
        footerUpdatedAt = (TextView) footer
                .findViewById(R.id.pull_to_load_updated_at);
        footerProgress = (ProgressBar) footer
                .findViewById(R.id.pull_to_load_progress);
        measureView(footer);
        footerHeight = footer.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, footerHeight);
        addView(footer, params);

        // Must follow addView(footer) because the scan treats the last child as the footer and
        // skips it.
        findScrollableChild();

    }

    /**
     * Expects the header, at least one content child and the footer. Every child except the last
     * is scanned, and if several qualify, the last AdapterView and the last ScrollView found win.
     */
    private void findScrollableChild() {
        int count = getChildCount();
        if (count < 3) {
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }

        for (int i = 0; i < count - 1; i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }

        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * Measures a detached view. Width gets no constraint from a parent. Height is exact when the
     * params give a positive size; otherwise it is unspecified, so the view reports its natural
     * height. Views without params are treated as full width and wrap-content height.
     */
    private static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * On press this only records the position. During a move it refuses drags that are mostly
     * horizontal and any drag while a refresh runs, then claims the drag when the child sits at
     * the end it is being pulled from.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercepted = false;
        int action = event.getAction();
        int y = (int) event.getRawY();
        int x = (int) event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                intercepted = false;

                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) >= Math.abs(y - lastY))
                {
                    intercepted = false;
                    break;
                }
                // lastY still holds the press position here, so deta is the total vertical travel
                // since the press; the first move handled by onTouchEvent covers that same travel.
                int deta = y - lastY;
                if (headerState == REFRESHING || footerState == REFRESHING) {
                    intercepted = false;
                    break;
                }
                if (adapterView != null) {
                    if (deta > 0) {
                        // With no attached children there is nothing at an edge, so the drag is
                        // left to the list.
                        View child = adapterView.getChildAt(0);
                        if (child == null) {
                            intercepted = false;
                            break;
                        } else if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
                            pullDirection = PULL_DIRECTION_DOWN;
                            intercepted = true;
                            break;
                        } else {
                            // A first item within 8 px of the list's top padding also counts as
                            // the top; for example, top 12 with padding 10 is a distance of 2 and
                            // is claimed.
                            int top = child.getTop();
                            int padding = adapterView.getPaddingTop();
                            if (adapterView.getFirstVisiblePosition() == 0
                                    && Math.abs(top - padding) <= 8) {
                                pullDirection = PULL_DIRECTION_DOWN;
                                intercepted = true;
                                break;
                            }
                        }
                    } else if (deta < 0) {
                        View lastChild = adapterView
                                .getChildAt(adapterView.getChildCount() - 1);
                        if (lastChild == null) {
                            intercepted = false;
                            break;
                        } else if (lastChild.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                            pullDirection = PULL_DIRECTION_UP;
                            intercepted = true;
                            break;
                        }
                    }
                }
                // This block also runs when an AdapterView was found but did not claim the drag,
                // and its result replaces the earlier one.
                if (scrollView != null) {
                    View child = scrollView.getChildAt(0);
                    // The top is reached at scrollY 0. The bottom is reached when the content
                    // height is at most this view's height plus scrollY; for example, content 900
                    // with view 600 qualifies at scrollY 300.
                    if (deta > 0 && scrollView.getScrollY() == 0) {
                        pullDirection = PULL_DIRECTION_DOWN;
                        intercepted = true;
                    } else if (deta < 0 && child.getMeasuredHeight() <= getHeight()
                            + scrollView.getScrollY()) {
                        pullDirection = PULL_DIRECTION_UP;
                        intercepted = true;
                    } else {
                        intercepted = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While touchLocked is set, every event is consumed without moving anything.
        if (touchLocked) {
            return true;
        }

        int action = event.getAction();
        int y = (int) event.getRawY();
        int x = (int) event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // This delta is per event, because lastY is refreshed at the end of each move.
                int deta = y - lastY;
                // 当前处于下拉状态
                if (pullDirection == PULL_DIRECTION_DOWN && !headerDisabled) {
                    // The returned value is the header margin after this step, whether or not it
                    // moved.
                    int topMargin = applyPullOffset(deta);
                    // 如果header的topMargin已经都大于等于0了，说明已经完全显示出来了,修改header的状态  
                    if (topMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
                        headerText.setText(R.string.pull_to_refresh_release_label);
                        headerUpdatedAt.setVisibility(View.VISIBLE);
                        headerArrow.clearAnimation();
                        headerArrow.startAnimation(flipUp);
                        headerState = RELEASE_TO_REFRESH;
                    } else if (topMargin < 0 && topMargin > -headerHeight && headerState != PULLING) {
                        headerArrow.clearAnimation();
                        if (headerState == RELEASE_TO_REFRESH) {
                            headerArrow.startAnimation(flipDown);
                        }
                        headerText.setText(R.string.pull_to_refresh_pull_label);
                        headerState = PULLING;
                    }
                } else
                    // 当前处于上拉状态
                    if (pullDirection == PULL_DIRECTION_UP && !footerDisabled) {
                        int topMargin = applyPullOffset(deta);
                        // The footer counts as fully shown once the margin reaches -(headerHeight
                        // + footerHeight) or beyond; a 60 px header and a 50 px footer need -110.
                        if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
                            footerText
                                    .setText(R.string.pull_to_refresh_footer_release_label);
                            footerArrow.clearAnimation();
                            footerArrow.startAnimation(flipUp);
                            footerState = RELEASE_TO_REFRESH;
                        } else if (Math.abs(topMargin) < headerHeight + footerHeight && footerState != PULLING) {
                            footerArrow.clearAnimation();
                            if (footerState == RELEASE_TO_REFRESH) {
                                footerArrow.startAnimation(flipDown);
                            }
                            footerText
                                    .setText(R.string.pull_to_refresh_footer_pull_label);
                            footerState = PULLING;
                        }
                    }
                lastY = y;
                lastX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // On release, the header margin alone tells how far the pull got.
                LayoutParams params = (LayoutParams) header
                        .getLayoutParams();
                if (pullDirection == PULL_DIRECTION_DOWN) {
                    // To refresh, the margin is pinned at 0 so the header stays in view, the arrow
                    // is replaced by the progress bar, and then the listener is told.
                    if (params.topMargin >= 0) {
                        headerState = REFRESHING;
                        // 正在刷新时始终显示为0  
                        setHeaderMargin(0);
                        headerArrow.setVisibility(View.GONE);
                        headerArrow.clearAnimation();
                        headerArrow.setImageDrawable(null);
                        headerProgress.setVisibility(View.VISIBLE);
                        headerText.setText(R.string.pull_to_refresh_refreshing_label);

                        if (headerListener != null) {
                            headerListener.onHeaderRefresh();
                        }
                    } else {
                        if (!headerDisabled) {
                            // A pull that did not reach the threshold snaps the header back to
                            // hidden.
                            setHeaderMargin(-(headerHeight));
                        }
                    }
                } else if (pullDirection == PULL_DIRECTION_UP) {
                    if (Math.abs(params.topMargin) >= headerHeight + footerHeight) {
                        footerState = REFRESHING;
                        // Pinned so that the footer stays fully shown while it refreshes.
                        setHeaderMargin(-(headerHeight + footerHeight));
                        footerArrow.setVisibility(View.GONE);
                        footerArrow.clearAnimation();
                        footerArrow.setImageDrawable(null);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText
                                .setText(R.string.pull_to_refresh_footer_refreshing_label);

                        if (footerListener != null) {
                            footerListener.onFooterRefresh();
                        }
                    } else {
                        if (!footerDisabled) {
                            // Snapping back uses the header's hidden margin, because that is the
                            // resting position for both ends.
                            setHeaderMargin(-(headerHeight));
                        }

                    }
                }
                break;
        }

        // The return value comes from LinearLayout's own handling rather than from the pull logic.
        return super.onTouchEvent(event);
    }

    /**
     * Moves the header margin by 30% of the finger movement: margin -60 with deta 20 gives -54.
     * The cast truncates toward zero, so -59.7 becomes -59. The margin stays put, with no layout
     * update, when a drag reverses and the margin is already at the hidden position or beyond it
     * toward the other end.
     */
    private int applyPullOffset(int deta) {

        LayoutParams header_para = (LayoutParams) header.getLayoutParams();
        float pullOffset = header_para.topMargin + deta * 0.3f;
        if (deta > 0 && pullDirection == PULL_DIRECTION_UP && Math.abs(header_para.topMargin) <= headerHeight) {
            return header_para.topMargin;
        } else if (deta < 0 && pullDirection == PULL_DIRECTION_DOWN && Math.abs(header_para.topMargin) >= headerHeight) {
            return header_para.topMargin;
        }
        header_para.topMargin = (int) (pullOffset);
        header.setLayoutParams(header_para);
        invalidate();
        return header_para.topMargin;
    }

    /**
     * Sets the margin directly for snapping and pinning, whereas applyPullOffset damps finger
     * movement.
     */
    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header
                .getLayoutParams();
        params.topMargin = margin;
        header.setLayoutParams(params);
        invalidate();
    }

    /**
     * Call this when a header refresh ends. It hides the header, restores the arrow image cleared
     * on refresh, and returns to PULLING so onInterceptTouchEvent takes drags again.
     */
    public final void resetHeader() {
        setHeaderMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        headerState = PULLING;
    }

    public final void resetFooter() {
        // The footer is hidden through the header margin, since it shows only while that margin is
        // below -headerHeight.
        setHeaderMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = PULLING;
    }

    public final void setHeaderListener(OnHeaderRefreshListener headerListener) {
        this.headerListener = headerListener;
    }

    public final void setFooterListener(OnFooterRefreshListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * Called from onTouchEvent when a downward pull is released with the header fully shown.
     */
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh();
    }

    public interface OnFooterRefreshListener {
        public void onFooterRefresh();
    }

}
