/*
 * Lets the user pick the weekdays a schedule repeats on, using a one-byte mask that comes in and
 * goes out under the extra "cycleDate". The seven rows start checked according to the incoming
 * mask. On leaving by back, the adapter's current mask is returned with result code 20 and the
 * screen closes.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.WeekAdapter;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

/**
 * 选择周期
 */
public class SelectCycleWeeksActivity extends BaseActivity {
    @InjectView(R.id.week_list)
    ListView weekList;
    private WeekAdapter weekAdapter;
    private final String TAG = SelectCycleWeeksActivity.class.getSimpleName();

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_timing));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Toolbar back returns the selection just as the hardware back key does, so both
                // ways out deliver the mask.
                returnSelectedCycle();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cycle_weeks);
        ButterKnife.inject(this);


        // When the extra is missing the mask is 0, so every row starts unchecked.
        byte cycleDate = getIntent().getByteExtra("cycleDate", (byte) 0);
        L.logInfo("cycleDate", "==>>>" + XlinkUtils.formatByte(cycleDate));
        weekAdapter = new WeekAdapter(this, cycleDate, UIUtils.getStringArray(R.array.week));
        weekList.setAdapter(weekAdapter);
        // Row i starts checked when XlinkUtils.isBitSet reports bit i of the incoming mask as set,
        // for i from 0 to 6.
        for (int i = 0; i < 7; i++) {
            weekAdapter.setChecked(i, XlinkUtils.isBitSet(cycleDate, i));
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        // Only the first back event is intercepted, so key repeats while back is held do not
        // return the result again; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnSelectedCycle();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The mask is read from the adapter at the moment of leaving, so it reflects every toggle made
     * on the screen, and result code 20 tells the caller it carries a mask.
     */
    private void returnSelectedCycle() {
        Intent intent = new Intent();
        intent.putExtra("cycleDate", weekAdapter.getRepeatMask());
        Log.i("data", weekAdapter.getRepeatMask() + "");
        L.logInfo("cycleDate", "==>>>" + XlinkUtils.formatByte(weekAdapter.getRepeatMask()));
        setResult(20, intent);
        finish();
    }
}
