/*
 * Shows a bottom popup with one wheel and reports the selected index on confirm. The constructor
 * sets up the popup window, wires cancel and done to onClick and makes the wheel cyclic, but sets
 * no adapter, so callers supply the items through setAdapter. The host Activity window is dimmed
 * while the popup is open and restored on dismiss, so the context must be an Activity.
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
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.WheelAdapter;

public class PopSelectWind extends PopupWindow implements View.OnClickListener{

    private Context context;
    private final WheelView wheel;
    private final TextView titleView;
    OnSelectDoneListener doneListener = null;

    public PopSelectWind(Context mContext){
        context = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popselect_wind_layout, null);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setTouchable(true);
        this.setAnimationStyle(R.style.timepopwindow_anim_style);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_canel);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_done = (TextView) view.findViewById(R.id.tv_done);

        tv_cancel.setOnClickListener(this);
        tv_done.setOnClickListener(this);

        wheel = (WheelView) view.findViewById(R.id.wv_select);
        // Cyclic by default, and setCyclic can turn it off; unlike the other pickers, no value
        // colour is applied here.
        wheel.setCyclic(true);

    }

    /**
     * 设置是否循环滚动
     * @param mCyclic
     */
    public void setCyclic(boolean mCyclic){
        wheel.setCyclic(mCyclic);
    }

    /**
     * 设置默认选中项
     * @param index
     */
    public void setCurrentItem(int index){
        // An index into the current adapter's items; onSelectDone reports an index of the same
        // kind.
        wheel.setCurrentItem(index);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setTitle(int resId){
        titleView.setText(resId);
    }

    public void setVisibleItems(int count){
        wheel.setVisibleItems(count);
    }

    public void setAdapter(WheelAdapter adapter){
        wheel.setAdapter(adapter);
    }

    public void setLabel(String label){
        wheel.setLabel(label);
    }

    public void showPopup(View parent){
        if (this.isShowing()) {
            this.dismiss();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            // Dims the host window to 0.4 opacity before showing; dismiss restores it.
            setBackgroundAlpha(0.4f);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void dismiss() {
        // Undoes the dimming on every path that calls dismiss, including cancel and done.
        setBackgroundAlpha(1.0f);
        super.dismiss();
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Changing alpha on the returned params takes effect only once setAttributes applies them
        // to the Activity window.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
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
                // The popup is already closed by this point; dismissing does not move the wheel,
                // so its current index is still the confirmed one.
                if (doneListener != null) {
                    doneListener.onSelectDone(wheel.getCurrentItem());
                }
                break;
        }
    }

    public void setOnSelectDoneListener(OnSelectDoneListener doneListener) {
        this.doneListener = doneListener;
    }
    public interface OnSelectDoneListener {
        /**
         * position is an index within the adapter set through setAdapter.
         */
        void onSelectDone(int position);
    }
}
