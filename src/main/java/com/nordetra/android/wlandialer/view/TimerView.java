/*
 * Drives a text view from a java.util.Timer whose thread posts message 1 every 1000 ms to a
 * Handler, so the text changes on the thread that built the view. In elapsed mode, each tick shows
 * elapsedMillis and then adds one second. In countdown mode, it shows the remaining seconds with a
 * suffix; at zero it cancels the timer and calls the OnTimeConsumedListener. stop marks the clock
 * with -1, which start turns back into 0, so a restart begins from zero unless setCurrentTime was
 * called in between.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.WlanUtils;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Text view showing either an elapsed-time clock or a countdown in seconds.
 */
public class TimerView extends AppCompatTextView {
    private Timer timer;                        //计时器对象
    private TimerTask timerTask;                //计时器任务
    private long elapsedMillis = 0;
    private int countdownSeconds = 0;
    private boolean countdownMode = false;       //计时模式还是倒计时模式
    private String countdownSuffix = "";                    //倒计时模式下时间后缀
    // Runs once per tick: advances the clock, or counts down and notifies the listener at zero
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (!countdownMode) {
                    // The text is formatted before the increment, so the first tick shows the
                    // starting value: from 0 it shows formatMillis(0) and leaves elapsedMillis at
                    // 1000, one second ahead of the display.
                    String text = WlanUtils.formatMillis(elapsedMillis);
                    elapsedMillis += 1000;
                    setText(text);
                } else {
                    // Example: startCountdown(3) shows 3, 2 and 1 on the first three ticks; the
                    // fourth tick finds 0 and ends the countdown without changing the text.
                    if (countdownSeconds == 0) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        if (timeConsumedListener != null) {
                            timeConsumedListener.onTimeConsumed();
                        }
                    } else {
                        String text = "" + countdownSeconds + countdownSuffix;
                        countdownSeconds--;
                        setText(text);
                    }
                }
                invalidate();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

    };

    public interface OnTimeConsumedListener {
        public void onTimeConsumed();
    }

    private OnTimeConsumedListener timeConsumedListener = null;

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            // Attributes are read by their index within R.styleable.TimerView: 0 is the text size
            // (default 14 px), 1 is the mode, and 2 is the text color (default opaque white),
            // which is only applied in elapsed mode. Only this constructor reads them; the other
            // constructors keep elapsed mode and an empty suffix.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimerView);

            float textSize = a.getDimensionPixelSize(0, 14);
            int textColor = a.getColor(2, 0xFFFFFFFF);
            countdownMode = a.getBoolean(1, false);

            if (!countdownMode) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                setTextColor(textColor);

            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            setGravity(Gravity.CENTER);

            if (countdownMode) {
                countdownSuffix = context.getString(R.string.retry_second);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Cancels any running timer first so only one timer posts ticks, and the first tick arrives at
     * once; a negative elapsedMillis, as stop leaves it, restarts from 0.
     */
    public void start() {
        try {
            if (elapsedMillis < 0) {
                elapsedMillis = 0;
            }

            //创建定时任务
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Sets the seconds left and ticks at once, so the full count shows immediately; the mode
     * itself comes only from the XML attribute.
     */
    public void startCountdown(int seconds) {
        try {
            countdownSeconds = seconds;
            //创建定时任务
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Besides cancelling the timer, it removes ticks already queued on the handler, so none of
     * them updates the text after stop returns; the -1 marks the clock as stopped for start.
     */
    public void stop() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            handler.removeMessages(1);
            elapsedMillis = -1;
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public long getCurrentTime() {
        return elapsedMillis;
    }

    public void setCurrentTime(long millisArg) {
        elapsedMillis = millisArg;
    }

    public void setOnTimeConsumedListener(OnTimeConsumedListener listener) {
        this.timeConsumedListener = listener;
    }
}
