/*
 * Builds a dialog view in code: a vertical card with a title, a message and a horizontal bar that
 * gets one TextView per addButton call. The static factories create the dialog, fill it and add
 * buttons in order. Only createLoadingDialog shows what it returns, and that is a LoadingDialog
 * rather than this class. Each button either runs the caller's listener or, when that listener is
 * null, dismisses the dialog.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

/**
 * Title, message and a row of buttons, built through the static factories. A button given a null
 * listener only closes the dialog.
 */
public class CustomDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonBar;

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
        int padding = UIUtils.dp2px(16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_dialog);
        // The card is at least four fifths of the screen width, for example 864 px on a 1080 px
        // screen.
        layout.setMinimumWidth(UIUtils.getScreenWidth() * 4 / 5);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(UIUtils.getColor(R.color.black));
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, 0);
        layout.addView(titleView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(UIUtils.getColor(R.color.black));
        messageView.setTextSize(16);
        messageView.setPadding(padding, padding, padding, padding);
        layout.addView(messageView);

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(buttonBar);

        setContentView(layout);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // An empty or null title hides the view, so no blank padded line stays at the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * Buttons are laid out left to right in the order they are added, sharing the width.
     */
    public void addButton(String text, final View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(UIUtils.getColor(R.color.colorContext));
        button.setTextSize(16);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the dismiss, so it must close the dialog itself if it
                // should close.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // Width 0 with weight 1 splits the bar evenly: two buttons get half each, and one button
        // takes the full width. Each button is 48 dp tall.
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, UIUtils.dp2px(48), 1));
    }

    /**
     * Two-button dialog; not shown, the caller shows it.
     */
    public static CustomDialog createDialog(Context context, String title, String msg,
                                            String confirmText, View.OnClickListener confirmListener,
                                            String cancelText, View.OnClickListener cancelListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        // Confirm is added first, so it sits on the left and cancel sits on the right.
        dialog.addButton(confirmText, confirmListener);
        dialog.addButton(cancelText, cancelListener);
        return dialog;
    }

    /**
     * One "definite" button that closes the dialog.
     */
    public static CustomDialog createPromptDialog(Context context, String title, String msg, View.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        // With a null listener this button closes the dialog; a non-null listener runs instead of
        // closing it.
        dialog.addButton(context.getString(R.string.definite_text), listener);
        return dialog;
    }

    /**
     * Shown at once; the caller keeps it to dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Returned as a plain Dialog, so the caller only needs to dismiss it.
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }
}
