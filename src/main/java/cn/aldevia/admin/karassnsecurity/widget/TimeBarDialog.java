/*
 * Bottom-sliding dialog that lets the user pick a whole number on a seek bar, labelled with its
 * maximum in seconds, and reports the choice through OnSelectDoneListener. onCreateView inflates
 * the layout and stores the views; setMaxProgress, setTitleText and setProgress dereference those
 * fields, so they work only after onCreateView has run. setUiBeforeShow attaches the click
 * handlers: cancel just dismisses, while done dismisses and then reports the bar's progress.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.animation.SlideEnter.SlideBottomEnter;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.utils.CornerUtils;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget.base.BottomBaseDialog;

public class TimeBarDialog extends BottomBaseDialog<TimeBarDialog> {

    private TextView doneView;
    private TextView maxView;
    private TextView cancelView;
    private TextView titleView;
    private HintSeekBar seekBar;
    private LayoutAnimationController animController;

    /**
     * 完成选择时回调所选进度
     *
     */
    public interface OnSelectDoneListener {
        void onSelectDone(int progress);
    }

    /**
     * Null until setOnSelectDoneListener is called; the done handler checks for null before using
     * it.
     */
    OnSelectDoneListener doneListener = null;

    public TimeBarDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(1.0f);
        showAnim(new SlideBottomEnter());
        View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
        cancelView = (TextView) inflate.findViewById(R.id.tv_canel);
        titleView = (TextView) inflate.findViewById(R.id.tv_title);
        doneView = (TextView) inflate.findViewById(R.id.tv_done);
        maxView = (TextView) inflate.findViewById(R.id.tvMax);
        seekBar = (HintSeekBar) inflate.findViewById(R.id.seekBar);
        // Default range is 0..255, shown as "255s"; callers may change it afterwards.
        setMaxProgress(255);
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5.0f)));

        return inflate;
    }

    public void setMaxProgress(int max) {
        seekBar.setMax(max);
        // The label reads back getMax() rather than max, so it shows whatever value the bar
        // actually stored.
        maxView.setText("" + seekBar.getMax() + "s");
    }

    public void setTitleText(String title){
        titleView.setText(title);
    }

    public void setProgress(int progress){
        // Values above the current max are ignored rather than clamped; for example, 300 with max
        // 255 leaves the bar as it was.
        if(progress <= seekBar.getMax())
            seekBar.setProgress(progress);
    }

    @Override
    public void setUiBeforeShow() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(doneListener != null){
                    doneListener.onSelectDone(seekBar.getProgress());
                }
            }
        });
    }

    public void setOnSelectDoneListener(OnSelectDoneListener listener){
        this.doneListener = listener;
    }

}
