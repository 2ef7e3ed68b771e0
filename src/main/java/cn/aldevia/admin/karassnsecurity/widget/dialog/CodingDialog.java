/*
 * Builds its view in code, a message above a large seconds counter, and ties a CountDownTimer to
 * the dialog's life. show starts the timer, dismiss cancels it, and only a timer that runs out
 * calls the time-out listener. The timer field is cleared whenever a count ends or is cancelled.
 */
package cn.aldevia.admin.karassnsecurity.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

/**
 * Shown while the host waits for the button on the new part to be pressed. Counts down from
 * CODING_SECONDS; at zero it closes and calls the time-out listener. Closing it earlier stops the
 * count without a call.
 */
public class CodingDialog extends Dialog {

    private static final int CODING_SECONDS = 30;
    private final TextView countView;
    private CountDownTimer timer;
    private OnTimeOutListener timeOutListener;

    public interface OnTimeOutListener {
        void onTimeOut();
    }

    public CodingDialog(Context context) {
        super(context, R.style.Dialog);
        int padding = UIUtils.dp2px(20);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        layout.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(context);
        messageView.setText(R.string.tips_coding_press_device);
        messageView.setTextColor(UIUtils.getColor(R.color.black));
        messageView.setTextSize(16);
        layout.addView(messageView);

        countView = new TextView(context);
        countView.setTextColor(UIUtils.getColor(R.color.colorContext));
        countView.setTextSize(24);
        countView.setPadding(0, padding, 0, 0);
        layout.addView(countView);

        setContentView(layout);
        // A tap outside does not close the dialog, so a stray touch cannot end the wait.
        setCanceledOnTouchOutside(false);
    }

    public void setOnTimeOutListener(OnTimeOutListener listener) {
        this.timeOutListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Calling show again while counting restarts the full 30 seconds instead of running two
        // timers.
        if (timer != null) {
            timer.cancel();
        }
        countView.setText(CODING_SECONDS + getContext().getString(R.string.second_text));
        timer = new CountDownTimer(CODING_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 29001 ms still reads 30.
                countView.setText((millisUntilFinished + 999) / 1000 + getContext().getString(R.string.second_text));
            }

            @Override
            public void onFinish() {
                // Cleared before dismiss so that the overridden dismiss finds no timer to cancel.
                // The listener then runs with the dialog already closed.
                timer = null;
                dismiss();
                if (timeOutListener != null) {
                    timeOutListener.onTimeOut();
                }
            }
        };
        timer.start();
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            // Cleared so that a later show starts with a fresh timer.
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }
}
