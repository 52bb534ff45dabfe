/*
 * Static helpers for Android views: appending styled text, sizing a view relative to a 480- or
 * 720-pixel-wide baseline or by density, building layout params for four container types,
 * measuring text, attaching compound drawables, hiding the keyboard, sliding an indicator image,
 * scrolling a ScrollView through a posted message, and showing list popups tied to an anchor. The
 * sizing helpers modify the params the view already holds, so the view needs params before the
 * call. The three popup methods build the same list window, then differ only in where they place
 * it. Popup errors are logged through LogTool and returned as null.
 */
package com.nordetra.android.wlandialer.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

public class ViewUtil {

	private static final String TAG = ViewUtil.class.getSimpleName();

	/**
	 * 向TextView中添加个性文本，特点是按照某种样式来添加文字
	 * 
	 * @param targetTextView
	 * @param textToAppend
	 * @param appearanceResId
	 */
	public static void appendSpecialText(TextView targetTextView, String textToAppend, int appearanceResId) {
		SpannableString textToAppendSpanable = new SpannableString(textToAppend);
		textToAppendSpanable.setSpan(new TextAppearanceSpan(targetTextView.getContext(), appearanceResId), 0, textToAppendSpanable
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		targetTextView.append(textToAppendSpanable);
	}

	/**
	 * 按比例方式自动规范控件的宽度和高度，控件LayoutParams必须是绝对类型（FrameLayout, LinearLayout,
	 * RelativeLayout or TableLayout）
	 * 
	 * @param context
	 * @param view
	 * @param widthAt480
	 * @param heightat480
	 */
	public static void autoLayoutParamsBy480(Context context, View view, int widthAt480, int heightat480) {

		// getLayoutParams returns null for a view with no params, and the next line would then
		// throw a NullPointerException.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = autoLengthBy480(context, widthAt480);
		params.height = autoLengthBy480(context, heightat480);

		// Writing the fields alone does not request a new layout; setLayoutParams makes the change
		// take effect.
		view.setLayoutParams(params);

	}

	/**
	 * 按比例方式自动规范控件的宽度和高度，控件LayoutParams必须是绝对类型（FrameLayout, LinearLayout,
	 * RelativeLayout or TableLayout）
	 * 
	 * @param context
	 * @param view
	 * @param widthAt720
	 * @param heightat720
	 */
	public static void autoLayoutParamsBy720(Context context, View view, int widthAt720, int heightat720) {

		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = autoLengthBy720(context, widthAt720);
		params.height = autoLengthBy720(context, heightat720);

		view.setLayoutParams(params);

	}

	/**
	 * 按屏幕密度（dp）自动规范控件的宽度和高度，控件LayoutParams必须是绝对类型（FrameLayout, LinearLayout,
	 * RelativeLayout or TableLayout）
	 * 
	 * @param context
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void autoLayoutParamsByDensity(Context context, View view, int width, int height) {

		// Both sizes are converted from dp to pixels through NordetraUtil.dip2px.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = NordetraUtil.dip2px(context, width);
		params.height = NordetraUtil.dip2px(context, height);

		view.setLayoutParams(params);

	}

	/**
	 * 直接设置控件宽度和高度，控件LayoutParams必须是绝对类型（FrameLayout, LinearLayout,
	 * RelativeLayout or TableLayout）
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void autoLayoutParamsDirectly(View view, int width, int height) {

		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;

		view.setLayoutParams(params);

	}

	/**
	 * 按照480分辨率的比例自动计算某个实际控件(200*60)应该设置的大小
	 * 
	 * @param length
	 * @return
	 */
	public static int autoLengthBy480(Context context, int length) {
		// Multiplying before dividing keeps precision in int arithmetic, and the result is
		// truncated. Example: a 720-pixel screen with length 1 gives 720/480 = 1, not 1.5.
		return NordetraUtil.getScreenWidth(context) * length / 480;
	}

	/**
	 * 按照720分辨率的比例自动计算某个实际控件(200*60)应该设置的大小
	 * 
	 * @param length
	 * @return
	 */
	public static int autoLengthBy720(Context context, int length) {
		// Same integer rule with 720 as the divisor. Example: a 1080-pixel screen with length 200
		// gives 216000/720 = 300.
		return NordetraUtil.getScreenWidth(context) * length / 720;
	}

	/**
	 * 得到FrameLayout.LayoutParams
	 * 
	 * @return LayoutParams
	 */
	public static FrameLayout.LayoutParams getFLP() {
		// The no-argument builders in this class use MATCH_PARENT width and WRAP_CONTENT height,
		// and the one-argument builders replace only the height.
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 得到指定高度，其他为默认大小的FrameLayout.LayoutParams
	 * 
	 * @param height
	 * @return
	 */
	public static FrameLayout.LayoutParams getFLP(int height) {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * 得到指定宽度/高度的FrameLayout.LayoutParams
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static FrameLayout.LayoutParams getFLP(int width, int height) {
		return new FrameLayout.LayoutParams(width, height);
	}

	/**
	 * 得到LinearLayout.LayoutParams
	 * 
	 * @return
	 */
	public static LinearLayout.LayoutParams getLLP() {
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 得到指定高度、其他为默认大小的LinearLayout.LayoutParams
	 * 
	 * @param height
	 * @return
	 */
	public static LinearLayout.LayoutParams getLLP(int height) {
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * 获取指定宽度/高度的LinearLayout.LayoutParams
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static LinearLayout.LayoutParams getLLP(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * 得到RelativeLayout.LayoutParams
	 * 
	 * @return
	 */
	public static RelativeLayout.LayoutParams getRLP() {
		return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 获取指定高度的RelativeLayout.LayoutParams
	 * 
	 * @param height
	 * @return
	 */
	public static RelativeLayout.LayoutParams getRLP(int height) {
		return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * 获取指定宽度、高度的RelativeLayout.LayoutParams
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static RelativeLayout.LayoutParams getRLP(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * 得到EditText中内容的实际宽度（使用过像素表示）
	 * 
	 * @param editText
	 * @return
	 */
	public static float getRealWidth(EditText editText, String textContent) {
		// Measures the given string, not the text the view shows, with the view's current paint,
		// so its text size and typeface decide the pixel result.
		TextPaint textPaint = editText.getPaint();
		return textPaint.measureText(textContent);
	}

	/**
	 * 得到TextView中内容的实际宽度（使用过像素表示）
	 * 
	 * @param textView
	 * @return
	 */
	public static float getRealWidth(TextView textView, String textContent) {
		TextPaint textPaint = textView.getPaint();
		return textPaint.measureText(textContent);
	}

	/**
	 * 得到TableLayout.LayoutParams
	 * 
	 * @return
	 */
	public static LinearLayout.LayoutParams getTLP() {
		// The return type is LinearLayout.LayoutParams, which TableLayout.LayoutParams extends, so
		// callers needing the TableLayout type must cast or use the other overloads.
		return new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 得到指定高度的TableLayout.LayoutParams
	 * 
	 * 
	 * @param height
	 * @return
	 */
	public static TableLayout.LayoutParams getTLP(int height) {
		return new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * 得到指定宽度、高度的TableLayout.LayoutParams
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static TableLayout.LayoutParams getTLP(int width, int height) {
		return new TableLayout.LayoutParams(width, height);
	}

	/**
	 * 使用Drawable的资源Id来得到一个可使用的Drawable资源
	 * 
	 * @param drawableResId
	 * @return
	 */
	public static Drawable getTextViewDrawable(Context context, int drawableResId) {
		Drawable drawable = null;
		// Any id of 0 or less yields null, which is how -1 leaves one side of a TextView without a
		// drawable.
		if (drawableResId > 0) {
			drawable = context.getResources().getDrawable(drawableResId);
			// setCompoundDrawables draws with the drawable's bounds as they are, so the bounds are
			// set here to its minimum size; without them the drawable would not show at the
			// intended size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		return drawable;
	}

	/**
	 * 获取UI组件的位置
	 * 
	 * @param view
	 * @return 位置[x, y], x坐标和y坐标的数据类型为int
	 */
	public static int[] getViewLocation(View view) {
		int[] location = new int[2];
		// Coordinates are relative to the whole screen, so they include any status bar above the
		// window.
		view.getLocationOnScreen(location);
		return location;
	}

	/**
	 * 隐藏软键盘。
	 * 
	 * @param token
	 *            可以为任何可获取焦点的控件获得，只要系统检测到它还与用户交互着，它就能够阻止在其中输入的文本被传达出去
	 */
	public static void hideSoftInput(Context context, IBinder token) {
		// A null token returns without touching the input method service.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 自动完成逐动画效果，快速完成。<br>
	 * 
	 * 进入效果为横向平移
	 * 
	 * @param lineImage
	 *            游标图片
	 * @param fromXDelta
	 *            动画开始时，游标图片X坐标的偏移(第一次一般是0)
	 * @param toXDelta
	 *            动画结束时，游标图片X坐标的偏移
	 */
	public static void moveLine(ImageView lineImage, int fromXDelta, int toXDelta) {
		// Passing -1 makes the four-argument version fall back to its 80 ms default.
		moveLine(lineImage, fromXDelta, toXDelta, -1);
	}

	/**
	 * 自动完成逐动画效果
	 * 
	 * 进入效果为横向平移
	 * 
	 * @param lineImage
	 *            游标图片
	 * @param fromXDelta
	 *            动画开始时，游标图片X坐标的偏移(第一次一般是0)
	 * @param toXDelta
	 *            动画结束时，游标图片X坐标的偏移
	 * @param duration
	 *            逐条动画的总时间（小于等于0的话，默认值为80）
	 * 
	 */
	public static void moveLine(ImageView lineImage, int fromXDelta, int toXDelta, long duration) {
		// The Y deltas are 0, so the image only slides sideways.
		TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		translateAnimation.setDuration(duration > 0 ? duration : 80);
		// Fill-after keeps the image drawn at its end offset, while its layout position does not
		// move; the next call therefore starts from the previous toXDelta.
		translateAnimation.setFillAfter(true);
		// Brought to the front so the sliding image is drawn above its siblings.
		lineImage.bringToFront();
		lineImage.startAnimation(translateAnimation);
	}

	/**
	 * 返回ScrollView对应的滚动条到ScrollView自身所在的底部
	 * 
	 * 这个操作会在UI主线程消息处理时进行（调用方法后立即退出，不阻塞其他处理等待返回结果），所以如果在一段时间后要获取该任务的执行结果，不能保证是正确的
	 * 另外，渲染或者排版需要一定的时间，所以当对Scroll View紧跟着添加了Child View后，立即调用此方法，会可能产生以下问题：
	 * 1、时间太短，去获取child view的高度失败（大部分时候都会如此）
	 * 2、child view的高度获取成功，但是UI渲染未完成（也有可能），导致最后的移动位置不精准
	 * 
	 * @param sv
	 *            滚动条
	 * @param smooth
	 *            true表示有拉到底的动态效果
	 */
	public static void scrollToBottom(final ScrollView sv, final View inner, final boolean smooth) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread; the post runs after messages already queued,
		// which gives pending layout a chance to finish.
		Handler mHandler = new Handler();
		mHandler.post(new java.lang.Runnable() {
			@Override
			public void run() {
				if (null != sv && null != inner) {
					// Example: content 1500 pixels tall in an 800-pixel view scrolls to 700;
					// content 500 tall gives -300, which is clamped to 0.
					int offset = inner.getMeasuredHeight() - sv.getHeight();
					if (offset < 0) {
						offset = 0;
					}
					if (smooth) {
						sv.smoothScrollTo(0, offset);
					} else {
						sv.scrollTo(0, offset);
					}
				}
			}
		});
	}

	/**
	 * 返回ScrollView对应的滚动条到ScrollView自身所在的顶部
	 * 
	 * 这个操作会在UI主线程消息处理时进行（调用方法后立即退出，不阻塞其他处理等待返回结果），所以如果在一段时间后要获取该任务的执行结果，不能保证是正确的
	 * 另外，渲染或者排版需要一定的时间，所以通过Handler.post的方式能够可以更好的达到更新显示位置的目标；
	 * 
	 * @param sv
	 *            滚动条
	 * @param smooth
	 *            true表示有拉到顶的动态效果
	 */
	public static void scrollToTop(final ScrollView sv, final boolean smooth) {
		// Uses the same deferred post as scrollToBottom, with the same Looper requirement.
		Handler mHandler = new Handler();
		mHandler.post(new java.lang.Runnable() {
			@Override
			public void run() {
				if (null != sv) {
					if (smooth) {
						sv.smoothScrollTo(0, 0);
					} else {
						sv.scrollTo(0, 0);
					}
				}
			}
		});
	}

	/**
	 * 为TextView设置左右上下位置的Drawable资源，并且设置离TextView内容文字的间距。<br>
	 * 如果某个位置不需要设置，直接将Drawable的资源ID值设置为"-1"即可
	 * 
	 * @param context
	 * @param textView
	 *            需要添加Drawable的TextView
	 * @param left
	 *            TextView的左边位置Drawable的资源ID，不需要则设置为"-1"
	 * @param top
	 *            TextView的上面位置Drawable的资源ID，不需要则设置为"-1"
	 * @param right
	 *            TextView的右边位置Drawable的资源ID，不需要则设置为"-1"
	 * @param bottom
	 *            TextView的下面位置Drawable的资源ID，不需要则设置为"-1"
	 * @param padding
	 *            Drawable跟TextView内容的间距，单位为"dp"
	 */
	public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom, int padding) {
		Drawable leftDrawable = getTextViewDrawable(context, left);
		Drawable topDrawable = getTextViewDrawable(context, top);
		Drawable rightDrawable = getTextViewDrawable(context, right);
		Drawable bottomDrawable = getTextViewDrawable(context, bottom);

		// Each side is resolved on its own, so a null drawable leaves that side empty; the padding
		// is converted from dp to pixels.
		textView.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
		textView.setCompoundDrawablePadding(NordetraUtil.dip2px(context, padding));
	}

	/**
	 * 在锚定View下方显示PopupWindow.
	 * 
	 * @param context
	 *            上下文
	 * @param anchor
	 *            锚定View
	 * @param width
	 *            水平偏移（菜单宽度为锚定View宽度减去两倍该值）
	 * @param height
	 *            纵向偏移
	 * @param adapter
	 *            列表适配器
	 * @param listener
	 *            列表点击事件
	 * @return PopupWindow, null表示PopupWindow创建失败
	 */
	public static PopupWindow showMenuDown(Context context, View anchor, int width, int height, BaseAdapter adapter,
			OnItemClickListener listener) {
		try {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			ListView listView = new ListView(context);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(null);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setVerticalScrollBarEnabled(false);
			layout.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			// Width is the anchor width minus twice the offset. Example: a 400-pixel anchor with
			// an offset of 20 gives a 360-pixel popup, centred under the anchor once shifted 20 to
			// the right. Before layout getWidth() is 0.
			PopupWindow popup = new PopupWindow(layout, anchor.getWidth() - width * 2, LayoutParams.WRAP_CONTENT, true);

			popup.setFocusable(true);
			popup.setOutsideTouchable(true);

			// 点击弹出框部分以外的区域自动关闭。
			popup.setBackgroundDrawable(new BitmapDrawable());
			if (null != listView) {
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setAdapter(adapter);
				listView.setFocusable(true);
				listView.setOnItemClickListener(listener);
			}

			// Offsets are measured from the anchor's bottom-left corner, so the list opens just
			// below it.
			popup.showAsDropDown(anchor, width, height);
			return popup;
		} catch (Exception e) {
			LogTool.e(TAG, e);
			return null;
		}
	}

	/**
	 * 在锚定View下方的给定位置显示菜单
	 * 
	 * @param context
	 *            上下文
	 * @param anchor
	 *            锚定View
	 * @param width
	 *            水平偏移（菜单宽度为锚定View宽度减去两倍该值）
	 * @param offsetHeight
	 *            纵向偏移
	 * @param height
	 *            菜单高度
	 * @param adapter
	 *            列表适配器
	 * @param listener
	 *            列表点击事件
	 * @return PopupWindow, null表示PopupWindow创建失败
	 */
	public static PopupWindow showMenuDown(Context context, View anchor, int width, int offsetHeight, int height, BaseAdapter adapter,
			OnItemClickListener listener) {
		try {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			ListView listView = new ListView(context);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(null);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setVerticalScrollBarEnabled(false);
			layout.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			PopupWindow popup = new PopupWindow(layout, anchor.getWidth() - width * 2, LayoutParams.WRAP_CONTENT, true);

			popup.setFocusable(true);
			popup.setOutsideTouchable(true);

			// 点击弹出框部分以外的区域自动关闭。
			popup.setBackgroundDrawable(new BitmapDrawable());
			if (null != listView) {
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setAdapter(adapter);
				listView.setFocusable(true);
				listView.setOnItemClickListener(listener);
			}

			int[] location = getViewLocation(anchor);
			// Example: an anchor at screen (100, 300) and 50 pixels tall, with offsets 10 and 5,
			// puts the popup's top-left at (110, 355).
			int y = location[1] + anchor.getMeasuredHeight();

			// 设置菜单高度
			popup.setHeight(height);
			// NO_GRAVITY makes x and y absolute screen coordinates; the anchor here only supplies
			// the window to attach to.
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + width, y + offsetHeight);
			return popup;
		} catch (Exception e) {
			LogTool.e(TAG, e);
			return null;
		}
	}

	/**
	 * 显示菜单(在上方显示)
	 * 
	 * @param context
	 *            上下文
	 * @param anchor
	 *            锚定View
	 * @param width
	 *            水平偏移（菜单宽度为锚定View宽度减去两倍该值）
	 * @param offsetHeight
	 *            纵向偏移
	 * @param height
	 *            菜单高度
	 * @param adapter
	 *            列表适配器
	 * @param listener
	 *            列表点击事件
	 * @return PopupWindow, null表示PopupWindow创建失败
	 */
	public static PopupWindow showMenuUp(Context context, View anchor, int width, int offsetHeight, int height, BaseAdapter adapter,
			OnItemClickListener listener) {
		try {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			ListView listView = new ListView(context);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(null);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setVerticalScrollBarEnabled(false);
			layout.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			PopupWindow popup = new PopupWindow(layout, anchor.getWidth() - width * 2, LayoutParams.WRAP_CONTENT, true);

			popup.setFocusable(true);
			popup.setOutsideTouchable(true);

			// 点击弹出框部分以外的区域自动关闭。
			popup.setBackgroundDrawable(new BitmapDrawable());
			if (null != listView) {
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setAdapter(adapter);
				listView.setFocusable(true);
				listView.setOnItemClickListener(listener);
			}

			int[] location = getViewLocation(anchor);
			// Subtracting the height lines the popup's bottom up with the anchor's top. Example:
			// an anchor top at 600 with height 240 and offset -10 gives y = 350.
			int y = location[1] - height;

			// 设置菜单高度
			popup.setHeight(height);
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + width, y + offsetHeight);
			return popup;
		} catch (Exception e) {
			LogTool.e(TAG, e);
			return null;
		}
	}
}
