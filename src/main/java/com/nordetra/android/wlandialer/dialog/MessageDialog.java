/*
 * Shows a full-screen alert dialog that scales and fades in on show and scales and fades out
 * before it dismisses, laid out either as a title with two buttons or as a single confirm button
 * without a title. getInstance builds a new dialog on each call; the constructor loads default
 * button labels and inflates the layout, the chainable setters store values and write them to the
 * views, and onCreate reapplies the stored values and wires the clicks. setCustomView replaces the
 * whole layout, after which the text and button setters do nothing and onCreate wires only the
 * outside-tap handler. Button taps start the exit animation and report to the DialogClickListener
 * when one is set.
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
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class MessageDialog extends Dialog implements android.content.DialogInterface {
	private static MessageDialog sInstance;
	private static Context sContext;

	private View customView;
	private LinearLayout rootView;
	private LinearLayout contentLayout;
	private TextView confirmButton;
	private TextView positiveButton;
	private TextView negativeButton;

	private TextView titleView;
	private TextView descriptionView;

	private LinearLayout buttonContainer;

	/**
	 * When true, a tap outside the content or any key release closes the dialog.
	 */
	private boolean cancelOnTouch = true;
	/**
	 * Chooses between the single confirm button and the two-button row; applied in setSingleButton
	 * and again in onCreate.
	 */
	private boolean singleButton = false;
	private DialogClickListener dialogListener;

	private String title = "";
	private String confirmText = "";
	private String description = "";
	private String positiveText;
	private String negativeText;

	public interface DialogClickListener {
		/**
		 * call back for dialog click
		 * 
		 * @param view
		 *            view was clicked
		 * @param type
		 *            </br>
		 *            0:negative or confirm
		 *            </br>
		 *            1:positive
		 */
		void onButtonClick(View view, int type);
	}

	/**
	 * Default labels come from string resources and are set before initView; onCreate later copies
	 * these fields into the buttons.
	 */
	public MessageDialog(Context context, int theme) {
		super(context, theme);
		positiveText = context.getResources().getString(R.string.resure);
		negativeText = context.getResources().getString(R.string.cancel);
		initView(context);

	}

	/**
	 * Each call overwrites both statics and returns a newly built dialog, never an earlier one.
	 */
	public static MessageDialog getInstance(Context context) {
		sInstance = new MessageDialog(context, R.style.dialog_untran);

		sContext = context;
		return sInstance;
	}

	/**
	 * customView is still null during construction, so the standard views are looked up here; the
	 * show listener runs animateIn on every show.
	 */
	private void initView(Context context) {
		try {
			rootView = (LinearLayout) View.inflate(context, R.layout.general_dialog_defualt, null);
			setContentView(rootView);
			setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					animateIn(rootView);
				}
			});
			if (customView == null) {
				contentLayout = (LinearLayout) rootView.findViewById(R.id.dialog_ll_content);
				positiveButton = (TextView) rootView.findViewById(R.id.dialog_tv_positivebutton);
				negativeButton = (TextView) rootView.findViewById(R.id.dialog_tv_nagtivebutton);
				confirmButton = (TextView) rootView.findViewById(R.id.dialog_tv_confirm);
				buttonContainer = (LinearLayout) rootView.findViewById(R.id.dialog_ll_btncontainer);
				titleView = (TextView) rootView.findViewById(R.id.dialog_tv_title);
				descriptionView = (TextView) rootView.findViewById(R.id.dialog_tv_description);
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Removing all children discards the standard layout, and the guarded setters skip their work
	 * from then on because customView is no longer null. The empty click listener makes the custom
	 * view consume taps, so touches on it do not reach rootView and close the dialog.
	 */
	public MessageDialog setCustomView(View view, LinearLayout.LayoutParams params) {
		try {
			customView = view;
			rootView.removeAllViews();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			rootView.addView(view, params);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;

	}

	public MessageDialog setDialogListener(DialogClickListener listener) {
		this.dialogListener = listener;
		return this;
	}

	/**
	 * Stores the title for onCreate and sets it on the view right away; has no effect once a
	 * custom view is in place.
	 */
	public MessageDialog setTitle(String title) {
		try {
			if (customView == null) {
				this.title = title;
				titleView.setText(title);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;

	}

	public MessageDialog setCancelOnTouch(boolean value) {
		this.cancelOnTouch = value;
		return this;
	}

	public void dismissAnimated() {
		animateOut(rootView);
	}

	public MessageDialog setConfirmText(String message) {
		try {
			if (customView == null) {
				this.confirmText = message;
				confirmButton.setText(message);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	/**
	 * Single mode hides the two-button row and the title and shows the confirm button; false
	 * restores the row and title. The flag is stored so onCreate applies the same state when this
	 * runs before the dialog is first shown.
	 */
	public MessageDialog setSingleButton(boolean flag) {
		try {
			if (customView == null) {
				singleButton = flag;
				if (singleButton) {
					buttonContainer.setVisibility(View.GONE);
					confirmButton.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.GONE);
				} else {
					confirmButton.setVisibility(View.GONE);
					buttonContainer.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	/**
	 * Grows the view from 1 to 1.5 times its size while fading it to transparent over 150 ms, and
	 * dismisses only when the animation ends.
	 */
	public void animateOut(View v) {
		try {
			AnimatorSet as = new AnimatorSet();
			as.setDuration(150);
			ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.5f);
			ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.5f);
			ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
			as.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					MessageDialog.this.dismiss();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			as.playTogether(oaScaleX, oaScaleY, oaAlpha);
			as.start();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Reverses animateOut over 200 ms, scaling from 1.5 down to 1 and alpha from 0 up to 1, with
	 * an interpolator that pulls back slightly at the start and overshoots before settling.
	 */
	public void animateIn(View v) {
		try {
			AnimatorSet as = new AnimatorSet();
			as.setDuration(200);
			as.setInterpolator(new AnticipateOvershootInterpolator());
			ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.5f, 1f);
			ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.5f, 1f);
			ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
			as.playTogether(oaScaleX, oaScaleY, oaAlpha);
			as.start();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	public MessageDialog setPositiveText(String message) {
		try {
			if (customView == null) {
				this.positiveText = message;
				positiveButton.setText(message);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	public MessageDialog setNegativeText(String message) {
		try {
			if (customView == null) {
				this.negativeText = message;
				negativeButton.setText(message);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	public MessageDialog setDescription(String message) {
		try {
			if (customView == null) {
				this.description = message;
				descriptionView.setText(message);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// super.onCreate sits inside the try here, so a failure in it is logged rather than
		// thrown.
		try {
			super.onCreate(savedInstanceState);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// -1 is MATCH_PARENT in both directions, so rootView fills the screen and its click
			// handler covers the area around the content.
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
				if (singleButton) {
					buttonContainer.setVisibility(View.GONE);
					confirmButton.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.GONE);
				} else {
					confirmButton.setVisibility(View.GONE);
					buttonContainer.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
				}
				// Copies the stored texts into the views, including the default button labels
				// loaded in the constructor.
				titleView.setText(title);
				descriptionView.setText(description);
				positiveButton.setText(positiveText);
				negativeButton.setText(negativeText);
				contentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				negativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The exit animation only starts here; the listener runs while the dialog
						// is still showing, and dismiss follows when the animation ends.
						animateOut(rootView);
						if (dialogListener != null)
							dialogListener.onButtonClick(v, 0);
					}
				});

				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animateOut(rootView);
						if (dialogListener != null)
							dialogListener.onButtonClick(v, 1);
					}
				});
				// The confirm button reports the same type 0 as the negative button, so a listener
				// cannot tell them apart by type alone.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animateOut(rootView);
						if (dialogListener != null)
							dialogListener.onButtonClick(v, 0);
					}
				});
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Every key release, Back included, is consumed; with cancelOnTouch false the key closes
	 * nothing.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (cancelOnTouch)
			animateOut(rootView);
		return true;
	}

}
