/*
 * Rotates through a list of strings in a TextSwitcher, flipping each new line in with a 3D
 * rotation about the horizontal axis. A java.util.Timer posts an empty Message every
 * switchInterval milliseconds to a Handler. The Handler advances a counter and calls setText on
 * the thread that built the view, and the switcher then plays the flip pair set as its in and out
 * animations. The timer starts during construction, is cancelled on detach and is recreated on
 * reattach. Clicks report the index of the string last shown to an optional AutoTextInterface.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * Half of each flip's length; createFlipAnimation doubles it, so each flip runs 800 ms.
	 */
	private static final int DEFAULT_SWITCH_DURATION = 400;
	private Context context;
	private List<String> dataList;
	private float textSize;
	private AutoTextInterface listener;
	private Handler refreshHandler;
	private Timer timer;
	/**
	 * Counts timer ticks; only its value modulo the list size is used, as currentIndex.
	 */
	private int switchCount = 0;
	private int currentIndex = 0;
	private FlipAnimation flipInAnimation;
	private FlipAnimation flipOutAnimation;
	private FlipAnimation flipInReverse;
	private FlipAnimation flipOutReverse;

	public AutoTextView(Context context) {
		this(context, null);
	}
	/**
	 * Field initializers run right after the super constructor call, so this 3000 ms is already
	 * set when init starts the timer, even though it is declared below the first constructor.
	 */
	private int switchInterval = 3000;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataList = new ArrayList<String>();
		// Reads the first attribute of the auto3d styleable as a pixel size, defaulting to 14sp
		// converted with the display density; makeView applies it with COMPLEX_UNIT_PX, so it is
		// not scaled twice.
		try {
			// 获取自定义属性
			TypedArray typeArray = context.obtainStyledAttributes(attrs,
					R.styleable.auto3d);

			// 获取指定index的属性的值
			textSize = typeArray.getDimension(0, TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 14f, context.getResources().getDisplayMetrics()));
			typeArray.recycle();
			// context and textSize must be set before init, because setFactory at once calls
			// makeView, which builds its TextView from both.
			this.context = context;
			init();
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * 创建反转动画
	 * 
	 * @param fromDegrees
	 *            初始角度
	 * @param toDegrees
	 *            结束角度
	 * @param entering
	 *            是否为进入动画
	 * @param forward
	 *            是否是正向
	 */
	private FlipAnimation createFlipAnimation(float fromDegrees,
			float toDegrees, boolean entering, boolean forward) {
		FlipAnimation rotateAnimation = new FlipAnimation(fromDegrees,
				toDegrees, entering, forward);

		try {
			rotateAnimation.setDuration(DEFAULT_SWITCH_DURATION * 2);
			rotateAnimation.setFillAfter(false);
			rotateAnimation.setInterpolator(new AccelerateInterpolator());
		} catch (Exception e) {
			LogTool.e(e);
		}
		return rotateAnimation;
	}

	private void init() {
		try {
			// 设置View工厂
			setFactory(this);
			// 创建进入和消失的动画
			flipInAnimation = createFlipAnimation(-90, 0, true, true);
			// The forward pair turns the new text from -90 to 0 degrees while the old one turns
			// from 0 to 90; the reverse pair mirrors these angles.
			flipOutAnimation = createFlipAnimation(0, 90, false, true);
			flipInReverse = createFlipAnimation(90, 0, true, false);
			flipOutReverse = createFlipAnimation(0, -90, false, false);

			// 设置默认的进入和消失的动画
			setInAnimation(flipInAnimation);
			setOutAnimation(flipOutAnimation);

			// Built on the constructing thread with that thread's Looper, so messages sent from
			// the timer thread are handled there, and setText runs on that thread.
			refreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {

						super.handleMessage(msg);
						if (dataList.size() > 0) {
							resetAnimations();
							// Pre-increment means the first tick, sent with no delay, already
							// moves past index 0; with three strings, ticks 1, 2, 3 and 4 show
							// indexes 1, 2, 0 and 1.
							currentIndex = ++switchCount % dataList.size();

							setText(dataList.get(currentIndex));
						} else {
							// With an empty list each tick shows this placeholder and currentIndex
							// keeps its last value.
							setText("请设置数据！");
						}
					} catch (Exception e) {
						LogTool.e(e);
					}
				}
			};
			startTimer();
			
			setOnClickListener(new OnClickListener() {
				

				@Override
				public void onClick(View v) {
					if (AutoTextView.this.listener != null) {
						AutoTextView.this.listener.onTextClick(v, currentIndex);
					}
					Log.d("akazamtag", "currentIndex:"+currentIndex);
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * Each call creates a new Timer thread at a fixed period with no initial delay;
	 * onAttachedToWindow calls it only when no timer is held.
	 */
	private void startTimer() {
		timer = new Timer("start");
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = Message.obtain();
				refreshHandler.sendMessage(message);
			}
		}, 0, switchInterval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the reference lets onAttachedToWindow start a fresh timer, since a cancelled
		// Timer cannot schedule again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Restores the default in and out animations if other animations were set.
	 */
	public void resetAnimations() {
		if (getInAnimation() != flipInAnimation) {
			setInAnimation(flipInAnimation);
		}
		if (getOutAnimation() != flipOutAnimation) {
			setOutAnimation(flipOutAnimation);
		}
	}

	/**
	 * 获取 监听器
	 */
	public AutoTextInterface getAutoTextInterface() {
		return listener;
	}

	/**
	 * Returns the field itself, so the caller's edits appear on the next tick; setmData likewise
	 * stores the caller's list by reference.
	 */
	public List<String> getmData() {
		return dataList;
	}

	/**
	 * 创建一个文本视图用于显示数据
	 */
	@Override
	public View makeView() {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setMaxLines(2);
		
		return textView;
	}

	/**
	 * 设置数据点击的监听器
	 */
	public void setAutoTextInterface(AutoTextInterface listener) {
		this.listener = listener;
	}

	public void setmData(List<String> mData) {
		this.dataList = mData;
	}

	/**
	 * 3D反转的动画
	 */
	class FlipAnimation extends Animation {

		private final boolean entering;

		/** The start degree. */
		private final float fromDegrees;
		/** The rotate degree. */
		private final float toDegrees;
		/** pivotY is half the height of view */
		private float pivotY;
		/** pivotX is half the width of the view */
		private float pivotX;
		/** Camera instance */
		private Camera camera;

		private final boolean forward;

		/**
		 * Creates a 3D flip animation between two given degrees.
		 * 
		 * @param fromDegrees
		 *            start angle
		 * @param toDegrees
		 *            stop angle
		 * @param entering
		 *            whether this is the entering animation
		 * @param forward
		 *            whether the flip runs forward
		 */
		public FlipAnimation(float fromDegrees, float toDegrees, boolean entering,
				boolean forward) {

			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.entering = entering;
			this.forward = forward;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// degrees moves linearly from fromDegrees to toDegrees with the interpolated time; for
			// the forward entering flip at t = 0.5 it is -45.
			try {

				// 角度不断旋转的过程
				float degrees = fromDegrees
						+ ((toDegrees - fromDegrees) * interpolatedTime);
				// 跟y方向的高度有关系 可用于设置 3D效果的方向
				final float centerY = pivotY;
				final float centerX = pivotX;

				final Camera camera = this.camera;
				final Matrix matrix = t.getMatrix();

				camera.save();

				// 设置Y轴的移动数据
				int revert = forward ? 1 : -1;
				// The entering view slides from -revert * centerY to 0 and the leaving view from 0
				// to revert * centerY; with centerY 20, a forward entering view sits at -10 at t =
				// 0.5.
				if (entering)
					// 这个初始移动是为了在X方向旋转的时候产生一种3D的效果
					camera.translate(0, revert * centerY * (interpolatedTime - 1),
							0);
				else
					camera.translate(0, revert * centerY * interpolatedTime, 0);
				// 将角度设置给camera 产生旋转
				camera.rotateX(degrees);

				// 将camera中的变化设置为数据到matrix中
				camera.getMatrix(matrix);
				// 恢复 camera的状态
				camera.restore();

				// Moving the origin to the pivot before the camera matrix and back after it makes
				// the rotation turn about the view's centre, not its top-left corner.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
			} catch (Exception e) {
				LogTool.e(e);
			}
		}

		// 动画初始化时回调 初始化相机和旋转中心
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// Animation has no getWidth or getHeight, so the pivots come from the enclosing
			// switcher's size, halved in integer arithmetic, not from the width and height passed
			// in.
			camera = new Camera();

			// 因为考虑到可能视图大小会发生变化 这里应该动态获取（也可以传入）
			// 类似 这个就是假设X轴Y方向中点产生一个3D动画的旋转效果
			this.pivotY = getHeight() / 2;
			this.pivotX = getWidth() / 2;
		}

	}

	/**
	 * Receives clicks on the whole switcher with the index of the string last shown.
	 */
	public interface AutoTextInterface {
		public void onTextClick(View view, int index);
	}
}
