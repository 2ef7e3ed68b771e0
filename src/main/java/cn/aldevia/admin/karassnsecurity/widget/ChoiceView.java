/*
 * Builds a list row in code: a TextView that takes all free width and a RadioButton pinned to the
 * right edge. The checked state lives only in the radio button. setChecked, isChecked and toggle
 * just forward to it, so whatever the ListView sets through Checkable is what the user sees.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

/**
 * Row of a single-choice ListView: a label and a radio button. The ListView checks the row
 * through Checkable, so the radio button itself takes no clicks or focus.
 */
public class ChoiceView extends LinearLayout implements Checkable {

    private final TextView textView;
    private final RadioButton radioButton;

    public ChoiceView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dp2px(15);
        setPadding(padding, 0, padding, 0);
        // Rows are at least 50 dp tall even for one line of text, and the padding is horizontal
        // only.
        setMinimumHeight(UIUtils.dp2px(50));

        textView = new TextView(context);
        textView.setTextColor(UIUtils.getColor(R.color.black));
        // Width 0 with weight 1 makes the label fill whatever space the radio button leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        radioButton = new RadioButton(context);
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
