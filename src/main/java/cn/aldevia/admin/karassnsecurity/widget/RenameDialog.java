/*
 * Shows a modal name-entry dialog with a text field, a length tip and cancel/confirm buttons, and
 * hands the trimmed text to a caller-supplied listener. The constructor inflates the layout, wires
 * both buttons to one shared click listener and installs a default five-character limit. Callers
 * may then change the character limit with setMaxLength or switch to a GBK byte limit with
 * setByteLimit. Each of these replaces the field's whole filter array, so only the last one called
 * is in force.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;

import java.io.UnsupportedEncodingException;

public class RenameDialog extends Dialog {
    private Context context;
    private final LayoutInflater inflater;
    private final EditText editText;
    private final TextView tipsView;
    private final TextView cancelView;
    private final TextView confirmView;

    private OnConfirmListener confirmListener;
    private OnMyCancelListener cancelListener;

    /**
     * Byte budget read by gbkLengthFilter; it matters only after setByteLimit installs that
     * filter, and setByteLimit overwrites it.
     */
    private int maxByteLength = 100;

    public RenameDialog(Context context) {
        super(context, R.style.Dialog);

        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_rename, null);

        editText = (EditText) view.findViewById(R.id.etName);
        tipsView = (TextView) view.findViewById(R.id.tipsLengthInput);

        cancelView = (TextView) view.findViewById(R.id.dialog_cancel);
        confirmView = (TextView) view.findViewById(R.id.dialog_confirm);

        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        // Runs only when the dialog is canceled (back key or touch outside, enabled below);
        // dismiss() from either button does not reach it, so the cancel button never calls this
        // listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        setMaxLength(5);

        this.setCanceledOnTouchOutside(true);
        this.setContentView(view);
    }

    public void setHint(String hint) {
        // Clearing the text first makes the hint visible, since EditText shows a hint only while
        // empty.
        editText.setText("");
        editText.setHint(hint);
    }

    /**
     * Fills the field with the current name. The length filter in force at this point applies.
     */
    public void setDefaultName(String name) {
        editText.setText(name);
    }

    public void setMaxLength(int length) {
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        // The tip passes the limit through the tips_length_input format so it matches the filter;
        // setByteLimit does not refresh this text.
        tipsView.setText(MyApp.getInstance().getString(R.string.tips_length_input, length));
    }

    public void updateTips(int leftNum){
        tipsView.setText(MyApp.getInstance().getString(R.string.tips_length_input, leftNum));
    }

    public void setByteLimit(int byteNum) {
        this.maxByteLength = byteNum;
        editText.setFilters(new InputFilter[] {gbkLengthFilter});
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setOnMyCancelListener(OnMyCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    public interface OnMyCancelListener{
        void onCancel();
    }

    // Trims the new input until the whole text fits maxByteLength bytes in GBK
    private InputFilter gbkLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                      Spanned dest, int dstart, int dend) {
            boolean moreThanMax = true;
            CharSequence accepted = source.subSequence(start, end);
            int begin = 0;
            int finish = end - start;
            try{
                // Each pass rebuilds what the field would hold after the edit and, if its GBK
                // encoding is too long, drops the last character of the insert and tries again.
                // Example with maxByteLength 100: dest encodes to 98 bytes and the user types
                // "ab中"; ASCII takes one byte and the Chinese character two in GBK, so 102 bytes
                // fails, and the retry with "ab" gives 100 and is accepted.
                do {
                    SpannableStringBuilder input = new SpannableStringBuilder(dest);
                    input.replace(dstart, dend, accepted.subSequence(begin, finish));
                    if (input.toString().getBytes("GBK").length > maxByteLength) {
                        moreThanMax = true;
                        finish --;
                        accepted = accepted.subSequence(begin, finish);
                    } else {
                        moreThanMax = false;
                    }
                } while(moreThanMax);
            } catch (UnsupportedEncodingException e) {
                accepted = "Exception";
            }
            // Returning the possibly shortened text makes the framework insert it in place of
            // source[start, end).
            return accepted;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    RenameDialog.this.dismiss();
                    break;
                case R.id.dialog_confirm:
                    if(confirmListener != null) {
                        // The text is trimmed before it reaches the listener, so leading or
                        // trailing spaces never arrive; the listener runs before the dialog is
                        // dismissed.
                        confirmListener.onConfirm(editText.getText().toString().trim());
                    }
                    RenameDialog.this.dismiss();
                    break;
            }
        }
    };

}
