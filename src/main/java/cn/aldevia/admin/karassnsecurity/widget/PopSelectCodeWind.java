/*
 * Shows a bottom popup with eight wheels for picking an eight-position code and reports the eight
 * selected indices on confirm. The constructor inflates the layout, configures the popup window
 * and wires cancel and done to onClick. Each setter either sends one value to all eight wheels or
 * takes eight arguments, one per wheel in order. showPopup dims the host window before showing and
 * dismiss restores full opacity, so the context passed in must be an Activity.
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
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.WheelAdapter;

public class PopSelectCodeWind extends PopupWindow implements View.OnClickListener{

    /**
     * Kept for setBackgroundAlpha, which casts it to Activity.
     */
    private Context context;
    private final WheelView oneWheel;
    private final WheelView twoWheel;
    private final WheelView threeWheel;
    private final WheelView fourWheel;
    private final WheelView fiveWheel;
    private final WheelView sixWheel;
    private final WheelView sevenWheel;
    private final WheelView eightWheel;
    private final TextView titleView;
    /**
     * Package-private and null until setOnSelectDoneListener is called; while null, done only
     * closes the popup.
     */
    OnSelectDoneListener doneListener = null;

    public PopSelectCodeWind(Context mContext){

        context = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_code_layout, null);
        // Together with setFocusable(true) and the background drawable set below, this lets a
        // touch outside the popup or the back key close it.
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setTouchable(true);
        this.setAnimationStyle(R.style.timepopwindow_anim_style);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_done = (TextView) view.findViewById(R.id.tv_done);

        oneWheel = (WheelView) view.findViewById(R.id.oneWheel);
        twoWheel = (WheelView) view.findViewById(R.id.twoWheel);
        threeWheel = (WheelView) view.findViewById(R.id.threeWheel);
        fourWheel = (WheelView) view.findViewById(R.id.fourWheel);
        fiveWheel = (WheelView) view.findViewById(R.id.fiveWheel);
        sixWheel = (WheelView) view.findViewById(R.id.sixWheel);
        sevenWheel = (WheelView) view.findViewById(R.id.sevenWheel);
        eightWheel = (WheelView) view.findViewById(R.id.eightWheel);

        // All wheels start with the same value colour; a later setValueColor call overrides it.
        setValueColor(UIUtils.getColor(R.color.colorContext));

        tv_cancel.setOnClickListener(this);
        tv_done.setOnClickListener(this);
    }

    public void setValueColor(int color){
        oneWheel.setValueColor(color);
        twoWheel.setValueColor(color);
        threeWheel.setValueColor(color);
        fourWheel.setValueColor(color);
        fiveWheel.setValueColor(color);
        sixWheel.setValueColor(color);
        sevenWheel.setValueColor(color);
        eightWheel.setValueColor(color);
    }

    public void setCyclic(boolean mCyclic){
        oneWheel.setCyclic(mCyclic);
        twoWheel.setCyclic(mCyclic);
        threeWheel.setCyclic(mCyclic);
        fourWheel.setCyclic(mCyclic);
        fiveWheel.setCyclic(mCyclic);
        sixWheel.setCyclic(mCyclic);
        sevenWheel.setCyclic(mCyclic);
        eightWheel.setCyclic(mCyclic);
    }

    /**
     * Each argument is the index for one wheel, in order from one to eight; which text an index
     * shows depends on the adapter.
     */
    public void setCurrentItems(int item1, int item2, int item3,int item4,int item5,int item6,int item7,int item8){
        oneWheel.setCurrentItem(item1);
        twoWheel.setCurrentItem(item2);
        threeWheel.setCurrentItem(item3);
        fourWheel.setCurrentItem(item4);
        fiveWheel.setCurrentItem(item5);
        sixWheel.setCurrentItem(item6);
        sevenWheel.setCurrentItem(item7);
        eightWheel.setCurrentItem(item8);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setTitle(int resId){
        titleView.setText(resId);
    }

    public void setVisibleItems(int count){
        oneWheel.setVisibleItems(count);
        twoWheel.setVisibleItems(count);
        threeWheel.setVisibleItems(count);
        fourWheel.setVisibleItems(count);
        fiveWheel.setVisibleItems(count);
        sixWheel.setVisibleItems(count);
        sevenWheel.setVisibleItems(count);
        eightWheel.setVisibleItems(count);
    }


    /**
     * One adapter instance is shared by all eight wheels, so every position offers the same list
     * of items.
     */
    public void setAdapter(WheelAdapter adapter){
        oneWheel.setAdapter(adapter);
        twoWheel.setAdapter(adapter);
        threeWheel.setAdapter(adapter);
        fourWheel.setAdapter(adapter);
        fiveWheel.setAdapter(adapter);
        sixWheel.setAdapter(adapter);
        sevenWheel.setAdapter(adapter);
        eightWheel.setAdapter(adapter);
    }

    /**
     * Labels are per wheel, in the same order as setCurrentItems.
     */
    public void setLabels(String label1, String label2, String label3,String label4, String label5, String label6,String label7, String label8){
        oneWheel.setLabel(label1);
        twoWheel.setLabel(label2);
        threeWheel.setLabel(label3);
        fourWheel.setLabel(label4);
        fiveWheel.setLabel(label5);
        sixWheel.setLabel(label6);
        sevenWheel.setLabel(label7);
        eightWheel.setLabel(label8);
    }


    /**
     * Anchors the popup to the bottom of the parent's window with no offset; if it is already
     * showing, it is dismissed first and then shown again.
     */
    public void showPopup(View parent){
        if (this.isShowing()) {
            this.dismiss();
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            // Dims the host Activity window to 0.4 opacity while the popup is open.
            setBackgroundAlpha(0.4f);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        // Restores opacity before closing, on every path that calls dismiss, including cancel,
        // done and touches outside, undoing the dimming from showPopup.
        setBackgroundAlpha(1f);
        super.dismiss();
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Changing alpha on the returned params takes effect only once setAttributes applies them
        // to the whole Activity window.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_done:
                // Dismisses before notifying; dismissing leaves the wheels where they are, so the
                // indices read afterwards are those shown at confirm.
                dismiss();
                if (doneListener != null) {
                    doneListener.onSelectDone(oneWheel.getCurrentItem(),twoWheel.getCurrentItem(),threeWheel.getCurrentItem(),
                            fourWheel.getCurrentItem(),fiveWheel.getCurrentItem(),sixWheel.getCurrentItem(),sevenWheel.getCurrentItem(),eightWheel.getCurrentItem());
                }
                break;
        }
    }

    public void setOnSelectDoneListener(OnSelectDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /**
     * Receives the eight wheel indices in wheel order, the same order setCurrentItems and
     * setLabels use.
     */
    public interface OnSelectDoneListener {
        void onSelectDone(int item1, int item2, int item3,int item4, int item5, int item6,int item7, int item8);
    }

}
