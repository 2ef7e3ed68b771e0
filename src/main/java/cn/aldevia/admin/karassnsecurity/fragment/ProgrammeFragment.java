/*
 * Shows the programme settings page for one Host passed in the fragment arguments. Most rows open
 * a settings activity, the wireless row is opened for a result that updates its status text, and
 * the backup-battery row sends a toggle command to the host. A local broadcast receiver,
 * registered in onActivityCreated and unregistered in onDestroyView, keeps the battery switch and
 * wireless text in step with status messages. A battery toggle is two-phase: toggleBackupBattery
 * marks the request pending, and the switch flips only when a general status broadcast confirms
 * success.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.AlarmWirelessActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.ArmAtTimeActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.CatalogArmActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.DetectorManageActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.InnerAlarmActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.RemoteCtrManageActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.SettingDelayActivity;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

public class ProgrammeFragment extends Fragment {

    @InjectView(R.id.rlAlarmIn)
    RelativeLayout rlAlarmIn;
    @InjectView(R.id.rlDelayDevice)
    RelativeLayout rlDelayDevice;
    @InjectView(R.id.rlArmAtTime)
    RelativeLayout rlArmAtTime;
    @InjectView(R.id.rlArmingList)
    RelativeLayout rlArmingList;
    @InjectView(R.id.rlBackupBattery)
    RelativeLayout rlBackupBattery;
    @InjectView(R.id.rlWirelessAlarm)
    RelativeLayout rlWirelessAlarm;
    @InjectView(R.id.rlDetectorManage)
    RelativeLayout rlDetectorManage;
    @InjectView(R.id.rlControlManage)
    RelativeLayout rlControlManage;
    @InjectView(R.id.switchBtnBattery)
    SwitchButton switchBtnBattery;
    @InjectView(R.id.tvWirelessStatus)
    TextView tvWirelessStatus;

    /**
     * Stays null when the fragment was created without arguments, and is passed to the command
     * sender as is.
     */
    private Host host;
    /**
     * These values are only compared for equality, never used as numbers.
     */
    private static final int PENDING_STATE = 5;
    private static final int IDLE_STATE = 0;
    /**
     * Set by toggleBackupBattery and cleared only by a successful cmdSetParameters reply in the
     * receiver.
     */
    private int pendingState = IDLE_STATE;
    private static final String ARGUMENT_KEY = "argument";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.logInfo("program", "onCreated");

        Bundle args = getArguments();
        if (args != null) {
            host = (Host) args.getSerializable(ARGUMENT_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.logInfo("program", "onCreateView");
        // Inflated without a parent; the returned view is attached by the fragment machinery, not
        // here.
        View rootView = inflater.inflate(R.layout.fragment_programme, null);
        // Must follow inflate so the fields and click listeners exist before the receiver is
        // registered and starts writing to them.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.logInfo("program", "onActivityCreated");
        // Registered after injection because onReceive writes to switchBtnBattery and
        // tvWirelessStatus.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.batteryStatusAction);
        filter.addAction(Constant.wirelessStatusAction);
        filter.addAction(Constant.generalStatusAction);
        MyApp.registerLocalReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.logInfo("program", "onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both setup steps so that a recreated view gets a fresh binding and a fresh
        // registration.
        ButterKnife.reset(this);
        MyApp.unregisterLocalReceiver(receiver);
    }

    @OnClick({R.id.rlAlarmIn, R.id.rlDelayDevice, R.id.rlArmAtTime, R.id.rlArmingList, R.id.rlBackupBattery,
            R.id.rlWirelessAlarm, R.id.rlDetectorManage, R.id.rlControlManage})
    public void onClick(View v) {
        // Most rows start a plain activity through the host activity. The battery row sends a
        // command instead, and the wireless row uses the fragment's own startActivityForResult so
        // the reply reaches onActivityResult below.
        switch (v.getId()) {
            case R.id.rlAlarmIn://设置报警输入
                getActivity().startActivity(new Intent(getActivity(), InnerAlarmActivity.class));
                break;
            case R.id.rlDelayDevice://设置延迟
                getActivity().startActivity(new Intent(getActivity(), SettingDelayActivity.class));
                break;
            case R.id.rlArmAtTime://定时布防
                getActivity().startActivity(new Intent(getActivity(), ArmAtTimeActivity.class));
                break;
            case R.id.rlArmingList://布防列表
                getActivity().startActivity(new Intent(getActivity(), CatalogArmActivity.class));
                break;
            case R.id.rlBackupBattery://后备电池开关
                toggleBackupBattery();
                break;
            case R.id.rlWirelessAlarm://无线报警模式设置
                Intent intent = new Intent(getActivity(), AlarmWirelessActivity.class);
                // Hands the currently displayed status text, trimmed, to the wireless settings
                // screen.
                intent.putExtra("wireless_status", tvWirelessStatus.getText().toString().trim());
                startActivityForResult(intent, 4);
                break;
            case R.id.rlDetectorManage://无线探测器管理
                getActivity().startActivity(new Intent(getActivity(), DetectorManageActivity.class));
                break;
            case R.id.rlControlManage:
                getActivity().startActivity(new Intent(getActivity(), RemoteCtrManageActivity.class));
                break;
        }
    }

    /**
     * Asks for the opposite of the state the switch reads and marks a toggle as pending.
     */
    private void toggleBackupBattery() {
        // The switch is not flipped here. For example, if the switch reads open, false is sent,
        // and the switch moves to closed only after the receiver sees a successful reply.
        pendingState = PENDING_STATE;
        // Loading is hidden by the next generalStatusAction broadcast, whatever its result.
        getControlActivity().showLoading();
        KCmdManage.getInstance().sendSetBackupBattery(host, !switchBtnBattery.isOpen(), null);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; only the three actions added to the filter in
            // onActivityCreated arrive here.
            if (intent.getAction().equals(Constant.batteryStatusAction)) {
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    L.logInfo("battery", "battery==" + hostParseInfo.getBattaryStatus());
                    // Battery status 0 maps to checked; any other value leaves the switch
                    // unchecked.
                    switchBtnBattery.setChecked(hostParseInfo.getBattaryStatus() == 0);
                }

            } else if (intent.getAction().equals(Constant.wirelessStatusAction)) {
                //无线报警状态返回
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    // Only the value 1 counts as open; every other value shows the closed text.
                    if (hostParseInfo.getWirelessIsOpen() == 1) {
                        //开启
                        tvWirelessStatus.setText(R.string.status_wireless_open);
                    } else {
                        //关闭
                        tvWirelessStatus.setText(R.string.status_wireless_close);
                    }
                }
            } else if (intent.getAction().equals(Constant.generalStatusAction)) {
                // Hidden before the null check, so the spinner goes away even when the broadcast
                // carries no data.
                getControlActivity().hideLoading();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    // A failed or unrelated reply leaves the switch as it is and keeps
                    // pendingState pending.
                    if (hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetParameters && hostParseInfo.getGeneralResult() == 0) {
                        if (pendingState == PENDING_STATE) {
                            switchBtnBattery.toggle();
                            pendingState = IDLE_STATE;
                        }
                    }
                }
            }
        }
    };

    /**
     * The cast requires the host activity to be a DeviceControlActivity; otherwise it throws
     * ClassCastException. It is returned as BaseActivity for showLoading and hideLoading.
     */
    private BaseActivity getControlActivity() {
        return (DeviceControlActivity) getActivity();

    }

    /**
     * Stores host under ARGUMENT_KEY, which onCreate reads back; fragment arguments are kept when
     * the framework recreates the fragment.
     */
    public static ProgrammeFragment newInstance(Host host) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_KEY, host);
        ProgrammeFragment fragment = new ProgrammeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 4 from the wireless row and result code 21. A missing
        // "wireless_status" extra defaults to false, which shows the closed text.
        if (requestCode == 4 && resultCode == 21) {
            boolean status = data.getBooleanExtra("wireless_status", false);
            if (status) {
                tvWirelessStatus.setText(R.string.status_wireless_open);
            } else {
                tvWirelessStatus.setText(R.string.status_wireless_close);
            }
        }
    }
 
}
