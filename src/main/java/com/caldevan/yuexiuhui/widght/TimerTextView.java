/*
 * Send-code button: start disables the view and runs a one-second CountDownTimer that writes the
 * seconds left into its text. The timer re-enables the view at the end, and detaching cancels it.
 */
package com.caldevan.yuexiuhui.widght;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The send-code button: start() disables it and counts down 60 seconds on its text.
 */
public class TimerTextView extends AppCompatTextView {
    private static final long COUNT_MILLIS = 60 * 1000L;
    private CountDownTimer timer;

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setEnabled(false);
        timer = new CountDownTimer(COUNT_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,400 ms shows 60 and any remainder under a second still shows 1,
                // never 0.
                setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Cancelled so no tick or finish updates a view already off the window.
            timer.cancel();
        }
    }
}
