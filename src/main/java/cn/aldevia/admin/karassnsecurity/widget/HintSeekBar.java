/*
 * Adds no behaviour to SeekBar. The three constructors pass straight through, so the bar can be
 * created in code or inflated from a layout with attributes and a style.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar of TimeBarDialog (R.id.seekBar in dialog_custom_base).
 */
public class HintSeekBar extends SeekBar {

    public HintSeekBar(Context context) {
        super(context);
    }

    public HintSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
