/*
 * Button that runs a 60-second CountDownTimer. startCountDown saves the idle text, disables the
 * button and rewrites its text once a second, and onFinish restores both. The timer field also
 * serves as the "counting" flag, which is why onFinish clears it.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import cn.aldevia.admin.karassnsecurity.R;

/**
 * Button for requesting a verification code. startCountDown disables it and shows the seconds
 * left; at zero the original text and the enabled state come back.
 */
public class CountDownButton extends Button {

    private static final int COUNT_DOWN_SECONDS = 60;
    private CharSequence normalText;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        // A restart while counting keeps the text from before the first start.
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        setEnabled(false);
        setText(COUNT_DOWN_SECONDS + getContext().getString(R.string.second_text));
        timer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up, so 59001 ms shows 60 and 1 ms shows 1; plain
                // division would show one second less.
                setText((millisUntilFinished + 999) / 1000 + getContext().getString(R.string.second_text));
            }

            @Override
            public void onFinish() {
                // Cleared so that the next start saves the button's text afresh.
                timer = null;
                setText(normalText);
                setEnabled(true);
            }
        };
        timer.start();
    }

}
