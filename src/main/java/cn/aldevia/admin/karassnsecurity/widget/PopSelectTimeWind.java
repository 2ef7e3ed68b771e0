/*
 * Shows a bottom popup with an hour wheel and a minute wheel and reports the selected pair on
 * confirm. The constructor sets up the popup window, wires cancel and done to onClick, and gives
 * both wheels cyclic scrolling, seven visible rows and zero-padded numeric adapters. The setters
 * change both wheels together or take one value for each. The host Activity window is dimmed while
 * the popup is open, so the context must be an Activity.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.NumericWheelAdapter;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.WheelAdapter;

public class PopSelectTimeWind extends PopupWindow implements View.OnClickListener{

    private Context context;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private final TextView titleView;
    /**
     * Null until setOnSelectDoneListener is called; while null, done only closes the popup.
     */
    OnSelectDoneListener doneListener = null;

    public PopSelectTimeWind(Context mContext){

        context = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popselect_time_wind_layout, null);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);

        TextView canel = (TextView) view.findViewById(R.id.tv_canel);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView done = (TextView) view.findViewById(R.id.tv_done);
        canel.setOnClickListener(this);
        done.setOnClickListener(this);
        hourWheel = (WheelView) view.findViewById(R.id.wv_select);
        minuteWheel = (WheelView) view.findViewById(R.id.wv_select_minute);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        hourWheel.setVisibleItems(7);
        minuteWheel.setVisibleItems(7);

        // Hours run 0 to 23 and minutes 0 to 59, formatted with "%02d", so 7 is shown as 07.
        // Because both ranges start at 0, a wheel's index equals the value it shows.
        hourWheel.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
        minuteWheel.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
        // Resolves the colour through the content view's resources and applies it to both wheels.
        setValueColor(getContentView().getResources().getColor(R.color.colorContext));

    }

    /**
     * 设置是否循环滚动
     * @param mCyclic
     */
    public void setCyclic(boolean mCyclic){
        hourWheel.setCyclic(mCyclic);
        minuteWheel.setCyclic(mCyclic);
    }

    /**
     * 设置默认的时分
     * @param hour
     * @param minute
     */
    public void setCurrentItems(int hour, int minute){
        // Takes indices: with the default adapters, 9 and 5 select 09:05, but after setAdapters
        // the indices follow the new adapters.
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setVisibleItems(int count){
        hourWheel.setVisibleItems(count);
        minuteWheel.setVisibleItems(count);
    }

    public void setValueColor(int color){
        hourWheel.setValueColor(color);
        minuteWheel.setValueColor(color);
    }


    /**
     * Replacing the adapters changes what the indices passed to setCurrentItems and reported to
     * onSelectDone stand for.
     */
    public void setAdapters(WheelAdapter hourAdapter, WheelAdapter minuteAdapter){
        hourWheel.setAdapter(hourAdapter);
        minuteWheel.setAdapter(minuteAdapter);
    }

    public void setLabels(String hourLabel, String minuteLabel){
        hourWheel.setLabel(hourLabel);
        minuteWheel.setLabel(minuteLabel);
    }

    public void showPopup(View parent){
        if (this.isShowing()) {
            this.dismiss();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            // Dims the host window to 0.4 opacity while the popup is open; dismiss sets it back to
            // 1.
            setBackgroundAlpha(0.4f);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_canel:
                dismiss();
                break;
            case R.id.tv_done:
                //执行弹出框的点击事件
                dismiss();
                if (doneListener != null) {
                    // Reports wheel indices, which equal the hour and minute only while the
                    // default adapters are in place.
                    doneListener.onSelectDone(hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs on every close path that calls dismiss, undoing the dimming from showPopup.
        setBackgroundAlpha(1f);
        super.dismiss();
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
    public void setOnSelectDoneListener(OnSelectDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public interface OnSelectDoneListener {
        void onSelectDone(int hour, int minute);
    }

}
