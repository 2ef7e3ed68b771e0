/*
 * Shows and changes two delay values stored on the selected host, each shown in seconds. On
 * opening, the screen queries both delays and fills the two rows from the delaySetStatusAction
 * reply. Tapping a row records which one was chosen in delayMode, opens a TimeBarDialog, keeps the
 * picked value as pending and sends a set command. A generalStatusAction reply for
 * cmdSetParameters with result 0 then copies the pending value into the chosen row, so the text
 * changes only after the host confirms.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.PopSelectWind;
import cn.aldevia.admin.karassnsecurity.widget.TimeBarDialog;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.NumericWheelAdapter;

/**
 * 设置布防延时
 */
public class SettingDelayActivity extends BaseActivity {
    @InjectView(R.id.tv_arm_text)
    TextView tvArmText;
    @InjectView(R.id.tv_defence_text)
    TextView tvDefenceText;

    /**
     * These are the values of delayMode, which tells the confirmation handler which row a set
     * command was for; delayMode holds 0 until a row is tapped, and 0 matches neither MODE_DEFENCE
     * nor MODE_ARM.
     */
    private static final int MODE_NONE = -1;
    private static final int MODE_DEFENCE = 0x01;
    private static final int MODE_ARM = 0x02;
    private int delayMode;
    /**
     * These hold picked values awaiting confirmation; -1 means nothing has been picked, and a
     * confirmation then leaves the row unchanged.
     */
    private int pendingArmDelay = -1;
    private int pendingDefenceDelay = -1;

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_setting_delay));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting_delay);
        ButterKnife.inject(this);
        // The loading indicator is shown and the receiver registered before the query goes out, so
        // the reply has a listener to fill the rows and hide the indicator.
        setupWheelPicker();
        showLoading();
        registerReceiver();
        requestDelayInfo();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.delaySetStatusAction);
        intentFilter.addAction(Constant.generalStatusAction);
        MyApp.registerLocalReceiver(resultReceiver, intentFilter);
    }

    /**
     * Sets up a picker with seven visible rows, a seconds label and values from 0 to 90.
     */
    private void setupWheelPicker() {
        PopSelectWind popSelectWind = new PopSelectWind(this);
        popSelectWind.setVisibleItems(7);
        popSelectWind.setLabel(getString(R.string.second_text));
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 90);
        popSelectWind.setAdapter(numericWheelAdapter);
    }

    private void requestDelayInfo() {
        KCmdManage.getInstance().sendQueryDelays(HostManage.getInstance().getSelectedHost(), null);
    }

    /**
     * Dispatches clicks from the two delay rows by view id; a click from any other id does
     * nothing.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.lay_arm_delay:
                delayMode = MODE_ARM;
                showArmDelayDialog();
                break;
            case R.id.lay_defence_delay:
                delayMode = MODE_DEFENCE;
                showDefenceDelayDialog();
                break;
        }
    }

    /**
     * The picked value is sent with sendSetArmDelay. It is shown in the defence row once a success
     * result arrives.
     */
    private void showDefenceDelayDialog() {
        TimeBarDialog timeBarDialog = new TimeBarDialog(this);
        timeBarDialog.show();
        // Only this dialog gets a title, and it comes from home_arm_delay_text.
        timeBarDialog.setTitleText(UIUtils.getString(R.string.home_arm_delay_text));
        timeBarDialog.setOnSelectDoneListener(new TimeBarDialog.OnSelectDoneListener() {
            @Override
            public void onSelectDone(final int num) {
                pendingDefenceDelay = num;
                showLoading();
                KCmdManage.getInstance().sendSetArmDelay(HostManage.getInstance().getSelectedHost(), num, null);
            }
        });
    }

    /**
     * The picked value is sent with sendSetAlarmDelay. It is shown in the arm row once a success
     * result arrives.
     */
    private void showArmDelayDialog() {
        TimeBarDialog timeBarDialog = new TimeBarDialog(this);
        timeBarDialog.show();
        timeBarDialog.setOnSelectDoneListener(new TimeBarDialog.OnSelectDoneListener() {
            @Override
            public void onSelectDone(final int num) {
                pendingArmDelay = num;
                showLoading();
                KCmdManage.getInstance().sendSetAlarmDelay(HostManage.getInstance().getSelectedHost(), num, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onCreate registered.
        MyApp.unregisterLocalReceiver(resultReceiver);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // This is the reply to the query. Each row shows its host value after
            // XlinkUtils.toSeconds: the alarm delay goes into the arm row and the arm delay into
            // the defence row.
            if (intent.getAction().equals(Constant.delaySetStatusAction)) {
                hideLoading();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    tvArmText.setText(XlinkUtils.toSeconds(hostParseInfo.getAlarmDelay()) + "s");
                    tvDefenceText.setText(XlinkUtils.toSeconds(hostParseInfo.getArmDelay()) + "s");
                }
            } else if (intent.getAction().equals(Constant.generalStatusAction)) {
                // Any general status hides the loading indicator, even one for another command or
                // one that reports a failure.
                hideLoading();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    int generalId = hostParseInfo.getGeneralId();
                    int generalResult = hostParseInfo.getGeneralResult();
                    // Only a success (result 0) for the set-parameters command updates a row, and
                    // the pending value is shown exactly as picked, with no toSeconds conversion.
                    if (generalId == CmdConstant.CmdCode.cmdSetParameters && generalResult == 0) {
                        // delayMode picks the one row to update, and the other pending value, if
                        // there is one, stays as it was.
                        if (delayMode == MODE_ARM && pendingArmDelay != -1) {
                            tvArmText.setText(pendingArmDelay + "s");
                        }
                        if (delayMode == MODE_DEFENCE && pendingDefenceDelay != -1) {
                            tvDefenceText.setText(pendingDefenceDelay + "s");
                        }
                    }
                }
            }
        }
    };
}
