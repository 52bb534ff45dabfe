/*
 * Builds and shows a full-screen bottom sheet whose inflated layout holds three option rows and a
 * cancel button, sliding its content up when shown and down before dismissing. Every constructor
 * runs init, which inflates the layout, makes it the content view, hooks the slide-in to the show
 * event and looks up the child rows. onCreate stretches the window to full screen and wires the
 * clicks: tapping the backdrop or the cancel button slides the sheet out, and each row reports its
 * index to mBtnInterface first. getInstance shares one dialog per most recent Context, and
 * setCustomView swaps the whole layout for a caller's view.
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

public class NordetraBottomSheetBuilder extends Dialog implements DialogInterface{
	/**
	 * Context the cached instance was built for; getInstance compares against it to decide whether
	 * to reuse.
	 */
	private static Context tmpContext;
	private LinearLayout mDialogView;
	private View mDialogBtnCancel;
	private static NordetraBottomSheetBuilder instance;
	// 点击Dialog空白处是否消失
	private boolean mIsTouchOutsideHidden = true;
	// 是否是确定对话框
	private boolean mIsConfirmDialog = false;
	private String mDialogStrTitle = "";
	private String mDialogStrDescription = "";
	private String mDialogStrPositive = "确定";
	private String mDialogStrNagtive = "取消";
	private LinearLayout mDialogLlQQ;
	private LinearLayout mDialogLlWeiXin;
	private LinearLayout mDialogLlWeibo;
	private LinearLayout mDialogLlContent;
	/**
	 * Must be set before a row is tapped, because the row handlers call it directly.
	 */
	private IDialogBtnClickListener mBtnInterface;
	/**
	 * Non-null once setCustomView has run; from then on the text setters store nothing and
	 * onCreate skips wiring the default rows.
	 */
	private View mCustomView;

	/**
	 * The index is 0 from mDialogLlQQ, 1 from mDialogLlWeiXin and 2 from mDialogLlWeibo, as wired
	 * in onCreate.
	 */
	public interface IDialogBtnClickListener {
		void onBtnClick(View view, int index);
	}

	public NordetraBottomSheetBuilder(Context context) {
		super(context);
		init(context);
	}

	public NordetraBottomSheetBuilder(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected NordetraBottomSheetBuilder(Context context, boolean cancelable,
									   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A full-screen window makes the root view cover the whole screen, so it can act as
			// the backdrop whose taps dismiss the sheet.
			WindowManager.LayoutParams layoutParams = this.getWindow()
					.getAttributes();
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			this.getWindow().setAttributes(layoutParams);
			mDialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mIsTouchOutsideHidden) {
						dialogOutAnim(view);
					}
				}
			});
			if (mCustomView == null) {
				// An empty listener consumes taps on the content area, so they never reach the
				// root view's dismiss listener.
				mDialogLlContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});

				mDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismissWithAnimation();
					}
				});

				// The listener runs first and the dismissal follows only when the 200 ms slide-out
				// ends.
				mDialogLlWeibo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBtnInterface.onBtnClick(view, 2);
						dismissWithAnimation();
					}
				});
				mDialogLlWeiXin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBtnInterface.onBtnClick(view, 1);
						dismissWithAnimation();
					}
				});
				mDialogLlQQ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBtnInterface.onBtnClick(view, 0);
						dismissWithAnimation();
					}
				});
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}


	public NordetraBottomSheetBuilder setDialogTitle(String msg) {
		if (mCustomView == null) {
			mDialogStrTitle = msg;
		}
		return this;
	}

	public NordetraBottomSheetBuilder setDialogPositiveButtonString(String msg) {
		if (mCustomView == null) {
			mDialogStrPositive = msg;
		}
		return this;
	}

	public NordetraBottomSheetBuilder setDialogNagtiveButtonString(String msg) {
		if (mCustomView == null) {
			mDialogStrNagtive = msg;
		}
		return this;
	}

	/**
	 * Removes every child of the root, default rows included; call it before the dialog is first
	 * shown so onCreate sees mCustomView and skips the default wiring.
	 */
	public NordetraBottomSheetBuilder setCustomView(View view) {
		try {
			mCustomView = view;
			mDialogView.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The empty listener keeps taps on the custom view from falling through to the
			// backdrop dismiss.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View click) {

				}
			});
			mDialogView.addView(view, params);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	/**
	 * Same as the overload above but places the view with the caller's LinearLayout parameters
	 * instead of WRAP_CONTENT.
	 */
	public NordetraBottomSheetBuilder setCustomView(View view,
												  LinearLayout.LayoutParams params) {
		try {
			mCustomView = view;
			mDialogView.removeAllViews();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View click) {

				}
			});

			mDialogView.addView(view, params);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	public NordetraBottomSheetBuilder setDialogDescription(String msg) {
		if (mCustomView == null) {
			mDialogStrDescription = msg;
		}
		return this;
	}

	/**
	 * 设置对话框内按钮的点击事件的监听器
	 * 
	 * @param listener
	 *            监听器
	 * @return 当前对话框
	 */
	public NordetraBottomSheetBuilder setOnDialogBtnClickListener(
			IDialogBtnClickListener listener) {
		mBtnInterface = listener;
		return this;
	}

	/**
	 * 设置点击对话框边缘是否会消失
	 * 
	 * @param hidden
	 *            true 消失 ；false 不消失
	 * @return 当前对话框
	 */
	public NordetraBottomSheetBuilder setTouchOutsideHidden(boolean hidden) {
		this.mIsTouchOutsideHidden = hidden;
		return this;
	}

	/**
	 * 设置是否是确定对话框
	 * 
	 * @return 当前对话框
	 */
	public NordetraBottomSheetBuilder setIsConfirDialog(boolean ifIs) {
		if (mCustomView == null) {
			this.mIsConfirmDialog = ifIs;
		}
		return this;
	}


	/**
	 * Reuses the shared dialog while the Context is unchanged: calling with A, then A, returns the
	 * same object, while a later call with B builds a new one with the dialog_untran style.
	 */
	public static NordetraBottomSheetBuilder getInstance(Context aContext) {
		try {
			// When instance is null the check stops before tmpContext.equals, so the first call
			// never touches the null tmpContext.
			if (instance == null || !tmpContext.equals(aContext)) {
				synchronized (NordetraBottomSheetBuilder.class) {
					if (instance == null || !tmpContext.equals(aContext)) {
						instance = new NordetraBottomSheetBuilder(aContext, R.style.dialog_untran);
					}
				}
			}
			// Recorded on every call so the next comparison uses the latest Context.
			tmpContext = aContext;
		} catch (Exception e) {
			LogTool.e(e);
		}
		return instance;
	}
	/**
	 * Runs inside each constructor, before any setter could run, so mCustomView is still null here
	 * and the child lookups always happen.
	 */
	private void init(Context context) {
		try {
			mDialogView = (LinearLayout) View.inflate(context,
					R.layout.general_bottomsheet_defualt, null);
			setContentView(mDialogView);
			setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					dialogInAnim(mDialogView);

				}
			});
			if (mCustomView == null) {
				mDialogLlContent = (LinearLayout) mDialogView
						.findViewById(R.id.dialog_ll_content);
				mDialogLlQQ = (LinearLayout) mDialogView
						.findViewById(R.id.share_ll_qq);
				mDialogLlWeiXin = (LinearLayout) mDialogView
						.findViewById(R.id.share_ll_weixin);
				mDialogLlWeibo = (LinearLayout) mDialogView
						.findViewById(R.id.share_ll_weibo);
				mDialogBtnCancel = mDialogView.findViewById(R.id.share_cancel);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void dismissWithAnimation() {
		dialogOutAnim(mDialogView);
	}

	/**
	 * Example: with a content height of 300 px the view moves from 0 to 300 px down over 200 ms,
	 * and dismiss runs only in onAnimationEnd; onAnimationCancel does nothing.
	 */
	public void dialogOutAnim(View view) {
		try {
			AnimatorSet animset = new AnimatorSet();
			animset.setDuration(200);
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY",
					0, mDialogLlContent.getHeight());
			animset.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					NordetraBottomSheetBuilder.this.dismiss();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animset.playTogether(anim1);
			animset.start();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}
	/**
	 * Every key release, Back included, starts the slide-out when mIsTouchOutsideHidden is true;
	 * returning true consumes the key either way.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mIsTouchOutsideHidden) {
			dialogOutAnim(mDialogView);
		}
		return true;
	}
	/**
	 * Starts the view shifted down by the content height and moves it back to 0, the reverse of
	 * dialogOutAnim.
	 */
	public void dialogInAnim(View view) {
		try {
			AnimatorSet animset = new AnimatorSet();
			animset.setDuration(200);
			ViewGroup container = (ViewGroup) view.getParent();
			int toY = container.getHeight() - (view.getHeight());
			Log.d("akazamtag", view.getHeight() + "");
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY",
					mDialogLlContent.getHeight(), 0);
			animset.playTogether(anim1);
			animset.start();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
}
