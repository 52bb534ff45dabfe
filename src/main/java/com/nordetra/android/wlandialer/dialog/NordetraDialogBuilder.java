/*
 * Builds and shows a centered full-screen dialog with a title, a description and either a
 * negative/positive button pair or a single confirm button, scaling and fading in on show and out
 * before dismissing. Every constructor runs init, which inflates the layout, hooks the entrance
 * animation to the show event and looks up the text views. The setters write both a stored string
 * and the matching TextView at once; onCreate then reapplies the stored strings and the
 * confirm-mode visibility before wiring the clicks. Each button starts the exit animation, then
 * reports an index to the optional listener, and dismiss runs when that animation ends.
 */
package com.nordetra.android.wlandialer.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class NordetraDialogBuilder extends Dialog implements DialogInterface{
	private static Context tmpContext;
	private LinearLayout mDialogView;
	private  static NordetraDialogBuilder instance;
	// 点击Dialog空白处是否消失
	private boolean mIsTouchOutsideHidden = true;
	// 是否是确定对话框
	private boolean mIsConfirmDialog = false;
	private String mDialogStrTitle = "", mDialogStrConfirm = "";
	private String mDialogStrDescription = "";
	/**
	 * Defaults for these come from resources only in the themed constructor; the other
	 * constructors leave them unset until a setter runs.
	 */
	private String mDialogStrPositive;
	private String mDialogStrNagtive;
	private TextView mDialogTvTitle;
	private TextView mDialogTvPositive;
	private TextView mDialogTvNagtive;
	private TextView mDialogTvConfirm;
	private LinearLayout mDialogLlBtnContainer;
	private LinearLayout mDialogLlContent;
	private TextView mDialogTvDescription;
	/**
	 * Optional: every button handler checks it for null before calling.
	 */
	private IDialogBtnClickListener mBtnInterface;
	/**
	 * Non-null after setCustomView; the text and confirm-mode setters then skip the default views,
	 * and onCreate skips their wiring.
	 */
	private View mCustomView;

	/**
	 * The index is 0 for the negative and confirm buttons and 1 for the positive button, as wired
	 * in onCreate.
	 */
	public interface IDialogBtnClickListener {
		void onBtnClick(View view, int index);
	}

	public NordetraDialogBuilder(Context context) {
		super(context);
		init(context);
	}

	/**
	 * getInstance uses this constructor, so its dialogs start with the R.string.resure and
	 * R.string.cancel button texts.
	 */
	public NordetraDialogBuilder(Context context, int themeResId) {
		super(context, themeResId);
		mDialogStrPositive = context.getResources().getString(
				R.string.resure);
		mDialogStrNagtive = context.getResources().getString(
				R.string.cancel);
		init(context);
	}

	protected NordetraDialogBuilder(Context context, boolean cancelable,
								  OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	/**
	 * Stretches the window to full screen so the root view becomes a backdrop; tapping it runs the
	 * exit animation when mIsTouchOutsideHidden is true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			WindowManager.LayoutParams layoutParams = this.getWindow()
					.getAttributes();
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			this.getWindow().setAttributes(layoutParams);
			mDialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsTouchOutsideHidden) {
						dialogOutAnim(v);
					}
				}
			});
			if (mCustomView == null) {
				// Confirm mode hides both the button row and the title and shows only the confirm
				// button; otherwise the reverse.
				if (mIsConfirmDialog) {
					mDialogLlBtnContainer.setVisibility(View.GONE);
					mDialogTvConfirm.setVisibility(View.VISIBLE);
					mDialogTvTitle.setVisibility(View.GONE);
				} else {
					mDialogTvConfirm.setVisibility(View.GONE);
					mDialogLlBtnContainer.setVisibility(View.VISIBLE);
					mDialogTvTitle.setVisibility(View.VISIBLE);
				}
				// Reapplies the stored strings, so texts set through the setters before the dialog
				// was created still show.
				mDialogTvTitle.setText(mDialogStrTitle);
				mDialogTvDescription.setText(mDialogStrDescription);
				mDialogTvPositive.setText(mDialogStrPositive);
				mDialogTvNagtive.setText(mDialogStrNagtive);

				// An empty listener consumes taps inside the content, so they do not reach the
				// root view's dismiss listener.
				mDialogLlContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				// The exit animation starts before the listener is called, so the listener runs
				// while the dialog is still visible and dismiss follows 150 ms later.
				mDialogTvNagtive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOutAnim(mDialogView);
						if (mBtnInterface != null) {
							mBtnInterface.onBtnClick(v, 0);
						}
					}
				});
				mDialogTvPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOutAnim(mDialogView);
						if (mBtnInterface != null) {
							mBtnInterface.onBtnClick(v, 1);
						}
					}
				});
				mDialogTvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOutAnim(mDialogView);
						if (mBtnInterface != null) {
							mBtnInterface.onBtnClick(v, 0);
						}
					}
				});
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Sets the view right away as well as the stored string, so calls made after the dialog is
	 * shown take effect at once.
	 */
	public NordetraDialogBuilder setDialogTitle(String msg) {
		try {
			if (mCustomView == null) {
				mDialogStrTitle = msg;
				mDialogTvTitle.setText(msg);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	/**
	 * The confirm text lives only on the view; onCreate does not reapply mDialogStrConfirm.
	 */
	public NordetraDialogBuilder setConfirmString(String msg) {
		try {
			if (mCustomView == null) {
				mDialogStrConfirm = msg;
				mDialogTvConfirm.setText(msg);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}
	public NordetraDialogBuilder setDialogPositiveButtonString(String msg) {
		try {
			if (mCustomView == null) {
				mDialogStrPositive = msg;
				mDialogTvPositive.setText(msg);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}
	public NordetraDialogBuilder setDialogNagtiveButtonString(String msg) {
		try {
			if (mCustomView == null) {
				mDialogStrNagtive = msg;
				mDialogTvNagtive.setText(msg);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}
	/**
	 * Removes every child of the root, default views included; call it before the first show so
	 * onCreate skips the default wiring. The empty listener keeps taps on the custom view from
	 * dismissing through the backdrop.
	 */
	public NordetraDialogBuilder setCustomView(View view) {
		try {
			mCustomView = view;
			mDialogView.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
	 * Same as the overload above but uses the caller's LinearLayout parameters instead of
	 * WRAP_CONTENT.
	 */
	public NordetraDialogBuilder setCustomView(View view, LinearLayout.LayoutParams params) {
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
	public NordetraDialogBuilder setDialogDescription(String msg) {
		try {
			if (mCustomView == null) {
				mDialogStrDescription = msg;
				mDialogTvDescription.setText(msg);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}
	/**
	 * 设置对话框内按钮的点击事件的监听器
	 * @param listener 监听器
	 * @return 当前对话框
	 */
	public NordetraDialogBuilder setOnDialogBtnClickListener(
			IDialogBtnClickListener listener) {
		this.mBtnInterface = listener;
		return this;
	}
	/**
	 * 设置点击对话框边缘是否会消失
	 * @param ifIs true 消失 ；false 不消失
	 * @return 当前对话框
	 */
	public NordetraDialogBuilder setTouchOutsideHidden(boolean ifIs) {
		this.mIsTouchOutsideHidden = ifIs;
		return this;
	}

	/**
	 * 设置是否是确定对话框，如果是，不会显示positiveButton和nagetiveButton
	 * @return 当前对话框
	 */
	public NordetraDialogBuilder setIsConfirDialog(boolean ifIs) {
		// Applies the visibility at once and stores the flag so onCreate can reapply it; it does
		// nothing once a custom view is set.
		try {
			if (mCustomView == null) {
				this.mIsConfirmDialog = ifIs;
				if (mIsConfirmDialog) {
					mDialogLlBtnContainer.setVisibility(View.GONE);
					mDialogTvConfirm.setVisibility(View.VISIBLE);
					mDialogTvTitle.setVisibility(View.GONE);
				} else {
					mDialogTvConfirm.setVisibility(View.GONE);
					mDialogLlBtnContainer.setVisibility(View.VISIBLE);
					mDialogTvTitle.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	/**
	 * Each call builds a new dialog with the dialog_untran style and default button texts.
	 * Earlier dialogs are never dismissed here.
	 */
	public static NordetraDialogBuilder getInstance(Context aContext) {
			NordetraDialogBuilder dialog = new NordetraDialogBuilder(aContext, R.style.dialog_untran);
		return dialog;
	}

	/**
	 * Runs inside each constructor before any setter, so mCustomView is still null and every
	 * lookup happens.
	 */
	private void init(Context context) {
		try {
			mDialogView = (LinearLayout) View.inflate(context,
					R.layout.general_dialog_defualt, null);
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
				mDialogTvPositive = (TextView) mDialogView
						.findViewById(R.id.dialog_tv_positivebutton);
				mDialogTvNagtive = (TextView) mDialogView
						.findViewById(R.id.dialog_tv_nagtivebutton);
				mDialogTvConfirm = (TextView) mDialogView
						.findViewById(R.id.dialog_tv_confirm);
				mDialogLlBtnContainer = (LinearLayout) mDialogView
						.findViewById(R.id.dialog_ll_btncontainer);
				mDialogTvTitle = (TextView) mDialogView
						.findViewById(R.id.dialog_tv_title);
				mDialogTvDescription = (TextView) mDialogView
						.findViewById(R.id.dialog_tv_description);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void dismissWithAnimation() {
		dialogOutAnim(mDialogView);
	}

	/**
	 * Over 150 ms the view grows from 1x to 1.5x while fading from opaque to transparent; dismiss
	 * happens only in onAnimationEnd, and a cancelled animation leaves the dialog open.
	 */
	public void dialogOutAnim(View view) {
		try {
			AnimatorSet animset = new AnimatorSet();
			animset.setDuration(150);
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f,
					1.5f);
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f,
					1.5f);
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0);
			animset.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					NordetraDialogBuilder.this.dismiss();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animset.playTogether(anim1, anim2, anim3);
			animset.start();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}
	/**
	 * Any key release, Back included, starts the exit when mIsTouchOutsideHidden is true;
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
	 * Shrinks the view from 1.5x to 1x and fades it in over 200 ms; the
	 * AnticipateOvershootInterpolator first moves a little the wrong way and then overshoots the
	 * end values before settling.
	 */
	public void dialogInAnim(View view) {
		try {
			AnimatorSet animset = new AnimatorSet();
			animset.setDuration(200);
			animset.setInterpolator(new AnticipateOvershootInterpolator());
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f,
					1f);
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f,
					1f);
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
			animset.playTogether(anim1, anim2, anim3);
			animset.start();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
}
