/*
 * Shows a full-screen dialog whose bottom panel slides up on show and slides down before
 * dismissal, offering three share rows and a cancel entry. getInstance caches one dialog per
 * Context, the constructor inflates the layout and looks up its views, and onCreate wires the
 * clicks when the dialog is first created. A share tap reports a type code to the ShareListener
 * and then runs the slide-out animation, whose end callback performs the real dismiss. Taps
 * outside the panel and key releases also start the slide-out while cancelOnTouch is true.
 */
package com.nordetra.android.wlandialer.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class BottomSheetDialog extends Dialog implements android.content.DialogInterface {
	/**
	 * Cached dialog shared across calls; replaced whenever getInstance receives a different
	 * Context.
	 */
	private static BottomSheetDialog sInstance;
	/**
	 * Context the cached dialog was built for, compared with equals on each getInstance call.
	 */
	private static Context sContext;

	private LinearLayout rootView;
	private LinearLayout contentLayout;
	private LinearLayout qqLayout;
	private LinearLayout weixinLayout;
	private LinearLayout weiboLayout;

	private View cancelView;

	private boolean cancelOnTouch = true;

	private boolean enabled = false;
	private String title = "";
	private String message = "";
	private String confirmText = "确定";
	private String cancelText = "取消";
	private View customView;
	/**
	 * Receives the tapped view and a type code: 0 for the qq row, 1 for weixin, 2 for weibo.
	 */
	public interface ShareListener {
		void onShareClick(View v, int type);
	}

	private ShareListener listener;

	public BottomSheetDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * On the first call sInstance is null, so the check short-circuits before the still-null
	 * sContext is dereferenced. A Context that is not equal to the stored one builds a fresh
	 * dialog. If an exception occurs, it is logged and the previous instance, possibly null, is
	 * returned.
	 */
	public static BottomSheetDialog getInstance(Context context) {
		try {
			if (sInstance == null || !sContext.equals(context)) {
				synchronized (BottomSheetDialog.class) {
					if (sInstance == null || !sContext.equals(context))
						sInstance = new BottomSheetDialog(context, R.style.dialog_untran);
				}
			}

			sContext = context;
		} catch (Exception e) {
			LogTool.e(e);
		}
		return sInstance;
	}

	/**
	 * Runs from the constructor, while customView still holds its default null, so the view
	 * lookups happen here. The show listener makes each show start with the slide-in.
	 */
	private void initView(Context context) {
		try {
			rootView = (LinearLayout) View.inflate(context, R.layout.general_bottomsheet_defualt, null);
			setContentView(rootView);
			setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					animateIn(rootView);
				}
			});
			if (customView == null) {
				contentLayout = (LinearLayout) rootView.findViewById(R.id.dialog_ll_content);

				qqLayout = (LinearLayout) rootView.findViewById(R.id.share_ll_qq);
				weixinLayout = (LinearLayout) rootView.findViewById(R.id.share_ll_weixin);
				weiboLayout = (LinearLayout) rootView.findViewById(R.id.share_ll_weibo);

				cancelView = rootView.findViewById(R.id.share_cancel);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public BottomSheetDialog setListener(ShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void dismissAnimated() {
		animateOut(rootView);
	}

	/**
	 * Moves the view down from its resting place by the content panel's height over 200 ms and
	 * dismisses the dialog only when the animation ends, so the dialog stays on screen until then.
	 */
	public void animateOut(View v) {
		try {
			AnimatorSet as = new AnimatorSet();
			as.setDuration(200);
			ObjectAnimator oaTranslationY = ObjectAnimator.ofFloat(v, "translationY", 0, contentLayout.getHeight());
			as.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					BottomSheetDialog.this.dismiss();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			as.playTogether(oaTranslationY);
			as.start();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Starts the view one content-panel height below its resting position and slides it back to 0
	 * over 200 ms, the mirror of animateOut.
	 */
	public void animateIn(View v) {
		try {
			AnimatorSet as = new AnimatorSet();
			as.setDuration(200);
			int endY = ((ViewGroup) v.getParent()).getHeight() - v.getHeight();
			Log.d("akazamtag", v.getHeight() + "");
			ObjectAnimator oaTranslationY = ObjectAnimator.ofFloat(v, "translationY", contentLayout.getHeight(), 0);
			as.playTogether(oaTranslationY);
			as.start();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// -1 is MATCH_PARENT, so the window covers the screen and the root view's click area
			// is everything outside the panel.
			params.height = -1;
			params.width = -1;
			getWindow().setAttributes(params);

			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancelOnTouch)
						animateOut(v);
				}
			});
			if (customView == null) {
				// An empty listener makes the panel consume its own taps, so they do not fall
				// through to the root view and close the dialog.
				contentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				cancelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BottomSheetDialog.this.dismissAnimated();
					}
				});
				// listener is called without a null check, so setListener must be called before a
				// share row can be tapped.
				weiboLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onShareClick(v, 2);
						BottomSheetDialog.this.dismissAnimated();
					}
				});
				weixinLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onShareClick(v, 1);
						BottomSheetDialog.this.dismissAnimated();
					}
				});
				qqLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onShareClick(v, 0);
						BottomSheetDialog.this.dismissAnimated();
					}
				});
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Consumes every key release, Back included, and slides the dialog out instead of using the
	 * default key handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (cancelOnTouch)
			animateOut(rootView);
		return true;
	}

}
