/*
 * Loading and failure panel. It inflates a layout with a loading area, a message text, a refresh
 * link and an animated progress image. setLoading shows or hides the loading area and starts or
 * stops the animation. setLoadFailed shows or hides the refresh link and sets the failure message.
 * Click listeners are attached to the refresh link only.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class MyLoadingLayout extends LinearLayout {
	private Context context;
	private LinearLayout loadingLayout;
	private TextView messageView;
	private TextView refreshView;
	private ImageView progressView;
	private AnimationDrawable progressAnimation;

	public MyLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		initViews();
	}

	public MyLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public MyLoadingLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.loading, this);

		loadingLayout = (LinearLayout) root.findViewById(R.id.loading);

		messageView = (TextView) root.findViewById(R.id.message);
		refreshView = (TextView) root.findViewById(R.id.refresh);
		progressView = (ImageView) root.findViewById(R.id.iv_loading_progress);
		// The progress image's drawable must be an AnimationDrawable, or the cast throws
		// ClassCastException. The animation starts immediately, so the panel spins as soon as it
		// is inflated.
		progressAnimation = (AnimationDrawable) progressView.getDrawable();
		progressAnimation.start();
	}

	public final void setLoading(Boolean loading) {
		// The Boolean is unboxed, so passing null throws NullPointerException.
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			// Restoring the loading text replaces any failure message left by setLoadFailed.
			messageView.setText(context.getResources().getString(R.string.loading));
			progressAnimation.start();
		} else {
			loadingLayout.setVisibility(View.GONE);
			progressAnimation.stop();
		}
	}

	public final void setLoadFailed(Boolean failed) {
		// Showing the failure state neither hides the loading area nor stops the animation.
		// setLoading(false) does that.
		if (failed) {
			refreshView.setVisibility(View.VISIBLE);
			messageView.setText(context.getResources().getString(R.string.load_failed));
		} else {
			refreshView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		// The listener goes to the refresh text instead of this layout, so clicks on the rest of
		// the panel are not delivered to it.
		refreshView.setOnClickListener(l);
	}
}
