/*
 * Remote-control screen for one alarm host: it shows online state, Wi-Fi signal, arm mode, arm
 * time and volume, and sends arm, disarm, alarm and status-query commands through KCmdManage. The
 * host arrives through the arguments bundle. onActivityCreated sets the online look and registers
 * statusReceiver for five local broadcast actions, and onResume queries the device and restores
 * the cached arm time. statusReceiver turns each HostParseInfo broadcast into UI changes, mostly
 * through setArmStatus. Button presses only send commands; the UI changes when a matching
 * broadcast arrives. The shared flags alarmOn and hasWifiSignal carry state between broadcasts and
 * clicks.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.bean.PushBean;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

/**
 * 常规遥控器
 *
 */
public class RemoteControlFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads, so the host survives fragment
     * recreation.
     */
    private static final String ARGUMENT_KEY = "argument";
    /**
     * Remains null when the fragment was created without arguments. initState and every command
     * call use it.
     */
    private Host host;
    private boolean firstRun = true;

    @InjectView(R.id.tv_arm_status)
    TextView tvArmStatus;
    @InjectView(R.id.ivWifiSignal)
    ImageView ivWifiSignal;
    @InjectView(R.id.tvIsWifiOnline)
    TextView tvIsWifiOnline;
    @InjectView(R.id.tvArmTime)
    TextView tvArmTime;
    @InjectView(R.id.tvVol)
    TextView tvVol;
    @InjectView(R.id.tvArmOffHome)
    TextView tvArmOffHome;
    @InjectView(R.id.tvArmCancel)
    TextView tvArmCancel;
    @InjectView(R.id.tvArmHome)
    TextView tvArmHome;
    @InjectView(R.id.tvArm)
    TextView tvArm;
    @InjectView(R.id.tvArmStatusHint)
    TextView tvArmStatusHint;
    @InjectView(R.id.ivOnline)
    ImageView ivOnline;
    /**
     * Set true by defence result 4 and false by result 5 or by a disarm. It decides how the alarm
     * button is drawn and whether a layAlarm press sends alarm-off or alarm-on.
     */
    private boolean alarmOn;
    /**
     * Becomes true once a security status reports signal level 1, 2 or 3. setOnline(true) then
     * keeps that icon instead of drawing full signal, and going offline clears it.
     */
    private boolean hasWifiSignal;

    public static RemoteControlFragment newInstance(Host host) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_KEY, host);
        RemoteControlFragment fragment = new RemoteControlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            host = (Host) bundle.getSerializable(ARGUMENT_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root layout parameters are not applied from a parent, and
        // the view is not attached here.
        View view = inflater.inflate(R.layout.fragment_remote_control, null);
        // Must run before onActivityCreated, because initState immediately writes to the injected
        // views.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading indicator shown here is hidden only by a security status, defence status or
        // push broadcast. Any of these arrives after the queries sent in onResume or after a
        // command.
        initState();
        getDeviceActivity().showLoading();
    }

    private void initState() {
        // State 0 counts as online and every other value as offline, the same rule the
        // deviceChangedAction branch uses for its status extra.
        if (host.getState() == 0) {
            setOnline(true);
        } else {
            setOnline(false);
        }
        L.logInfo("receiveCode", "code=" + host.getXDevice().getMacAddress());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.deviceChangedAction);
        filter.addAction(Constant.securityStatusAction);
        filter.addAction(Constant.innerAlarmStatusAction);
        filter.addAction(Constant.deviceDefenceStatusAction);
        filter.addAction(Constant.devicePushStatusAction);
        // Registered once per onActivityCreated and unregistered only in onDestroy, so broadcasts
        // can arrive after onDestroyView has nulled the views.
        MyApp.registerLocalReceiver(statusReceiver, filter);
    }

    private void queryDeviceState() {
        KCmdManage.getInstance().sendQueryInnerAlarm(host, null);
        KCmdManage.getInstance().sendQuerySystemStatus(host, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        queryDeviceState();
        // The default of twelve zeros passes setArmTime's length check and shows "00/00 00:00".
        setArmTime(SharedPreferencesUtil.getString("arm_time", "000000000000"));
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string, one branch per action added in initState.
            if (intent.getAction().equals(Constant.securityStatusAction)) {
                //队列收到数据通知
                getDeviceActivity().hideLoading();
                HostParseInfo bean = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                // Only message id 0x04 updates the screen. A defence status outside 0 to 2 returns
                // before the signal, online text and arm time are touched.
                if (bean != null && bean.getMsgId() == 0x04) {
                    if (bean.getDefenceStatus() < 0 || bean.getDefenceStatus() > 2) {
                        return;
                    }
                    setArmStatus(bean.getDefenceStatus());

                    /**
                     * 1 信号好
                     * 2 信号中
                     * 3 信号弱
                     */
                    switch (bean.getWifiStatus()) {
                        case 1:
                            ivWifiSignal.setImageResource(R.mipmap.remote_wifi_signal3_ic);
                            hasWifiSignal = true;
                            break;
                        case 2:
                            ivWifiSignal.setImageResource(R.mipmap.remote_wifi_signal2_ic);
                            hasWifiSignal = true;
                            break;
                        case 3:
                            ivWifiSignal.setImageResource(R.mipmap.remote_wifi_signal1_ic);
                            hasWifiSignal = true;
                            break;
                    }
                    tvIsWifiOnline.setText(getString(R.string.txt_online));

                    /**
                     * 设防时间 1-2 月/日 3-4 公历时/分
                     */
                    byte[] time = bean.getDefenceTime();
                    // Only a six-byte array is used. Bytes 1 to 4 are shown as month/day
                    // hour:minute, and the whole array is cached under "arm_time" for onResume,
                    // which displays it only if the formatted string is twelve characters long.
                    if (time != null && time.length == 6) {
                        tvArmTime.setText(XlinkUtils.formatByte(time[1]) +
                                "/" + XlinkUtils.formatByte(time[2]) + " " + XlinkUtils.formatByte(time[3]) +
                                ":" + XlinkUtils.formatByte(time[4]));
                        SharedPreferencesUtil.putString("arm_time", XlinkUtils.formatBytes(time));
                    }
                }
                if (firstRun) {
                    firstRun = false;
                }
            }
            //音量
            else if (intent.getAction().equals(Constant.innerAlarmStatusAction)) {
                HostParseInfo bean = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                byte vol = bean.getVolArm();
                L.logInfo("innerRemote", vol + "");
                // Only values 0 to 3 index R.array.vol; any other value leaves the text unchanged.
                if (vol >= 0 && vol <= 3) {
                    tvVol.setText(UIUtils.getStringArray(R.array.vol)[vol]);
                }
            }
            //在线状态
            else if (intent.getAction().equals(Constant.deviceChangedAction)) {
                String mac = intent.getExtras().getString("device-mac");
                // Compares against the host selected in HostManage, not the host field. A missing
                // "status" extra defaults to -1 and so marks the host offline.
                if (mac != null && mac.equals(HostManage.getInstance().getSelectedHost().getMacAddress())) {
                    int status = intent.getIntExtra("status", -1);
                    if (status == 0) {
                        setOnline(true);
                    } else {
                        setOnline(false);
                    }
                }
            } else if (intent.getAction().equals(Constant.deviceDefenceStatusAction)) {
                getDeviceActivity().hideLoading();
                L.logInfo("tag", "dismiss");
                HostParseInfo msg = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                // A non-zero isDefenceOK changes nothing. Device codes map to UI statuses as
                // follows: 1 to 0, 2 to 2, 3 to 1, and 4 and 5 to 3 with alarmOn set true or false
                // first. Any other code is ignored.
                if (msg.getIsDefenceOK() == 0) {//设防成功
                    byte defenceStatus = msg.getDefenceStatus();
                    if (defenceStatus == 1) {
                        setArmStatus(0);
                    } else if (defenceStatus == 2) {
                        setArmStatus(2);
                    } else if (defenceStatus == 3) {
                        setArmStatus(1);
                    } else if (defenceStatus == 4) {
                        alarmOn = true;
                        setArmStatus(3);
                    } else if (defenceStatus == 5) {
                        alarmOn = false;
                        setArmStatus(3);
                    }
                }
            }
            //推送消息
            else if (intent.getAction().equals(Constant.devicePushStatusAction)) {
                getDeviceActivity().hideLoading();
                HostParseInfo decodeValue = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                // Only pushes whose fromId equals the selected host's device id are handled. All
                // others are ignored apart from hiding the loading indicator.
                if (HostManage.getInstance().getSelectedHost().getXDevice() != null && null != decodeValue && HostManage.getInstance().getSelectedHost().getXDevice().getDeviceId() == decodeValue.getFromId()) {
                    PushBean pushValue = XlinkUtils.parsePushBean(decodeValue.getPushValue());
                    // The parsed push carries the type code in its url field and the arm time in
                    // its imageUrl field. An unknown type still updates the arm time, provided
                    // both values are non-null.
                    String type = pushValue.getUrl();
                    String time = pushValue.getImageUrl();
                    if (type != null && time != null) {
                        L.logInfo("type==>>" + type);
                        switch (type) {
                            case "3401":
                                setArmStatus(1);
                                break;
                            case "3441":
                                setArmStatus(2);
                                break;
                            case "1401":
                                setArmStatus(0);
                                break;
                        }
                        setArmTime(time);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(statusReceiver);
    }

    private DeviceControlActivity getDeviceActivity() {
        // The cast assumes the hosting activity is DeviceControlActivity. getActivity returns null
        // while the fragment is not attached.
        return (DeviceControlActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields through the injector's reset.
        ButterKnife.reset(this);
    }

    @OnClick(value = {R.id.layArmHome, R.id.layArmOffHome, R.id.layArmCancel, R.id.layAlarm, R.id.laySignalCheck})
    public void onClick(View view) {
        // Each case only sends a command. Highlighting waits for the resulting defence status or
        // push broadcast.
        switch (view.getId()) {
            case R.id.layArmOffHome:
                KCmdManage.getInstance().sendArmHomeOff(host, null);
                break;
            case R.id.layArmCancel:
                KCmdManage.getInstance().sendDisarm(host, null);
                break;
            case R.id.layArmHome:
                KCmdManage.getInstance().sendArmHome(host, null);
                break;
            case R.id.layAlarm:
                // alarmOn picks between the two commands, so it must reflect the last defence
                // result.
                if (alarmOn) {
                    KCmdManage.getInstance().sendAlarmOff(host, null);
                } else {
                    KCmdManage.getInstance().sendAlarmOn(host, null);
                }
                break;
            case R.id.laySignalCheck:
                // Index 4 changes no UI; it only sends a system status query.
                setArmStatus(4);
                break;
        }
    }

    private void setArmTime(String time) {
        // Only twelve-character strings are shown: characters 2 to 9 become "MM/DD HH:mm", and
        // characters 0 to 1 and 10 to 11 are ignored. For example, "240315083000" becomes "03/15
        // 08:30".
        if (time.length() == 12) {
            tvArmTime.setText(time.substring(2, 4) + "/" + time.substring(4, 6) + " " + time.substring(6, 8) + ":" + time.substring(8, 10));
        }
    }

    /**
     * Online draws the lit device image and keeps a reported signal icon if one is known. Offline
     * always forces the zero-signal icon and clears hasWifiSignal.
     */
    private void setOnline(boolean isOnline) {
        if (isOnline) {
            if (!hasWifiSignal) {
                ivWifiSignal.setImageResource(R.mipmap.remote_wifi_signal3_ic);
            }
            ivOnline.setImageResource(R.mipmap.remote_device_light_pic);
            tvIsWifiOnline.setText(getString(R.string.txt_online));
        } else {
            ivWifiSignal.setImageResource(R.mipmap.remote_wifi_signal0_ic);
            ivOnline.setImageResource(R.mipmap.remote_device_grey_ic);
            tvIsWifiOnline.setText(getString(R.string.txt_offline));
            hasWifiSignal = false;
        }
    }

    /**
     * 设置移动布防开关
     */
    private void setArmStatus(int status) {
        // Statuses 0 to 2 highlight exactly one of the three arm buttons and grey the others.
        // Status 3 only redraws the alarm button, 4 sends a system status query, and any other
        // value does nothing.
        switch (status) {
            case 0://撤防
                tvArmOffHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_leave_arm_btn_normal), null, null);
                tvArmCancel.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_withdraw_arm_btn_press), null, null);
                tvArmHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_athome_arm_btn_normal), null, null);
                tvArmOffHome.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmCancel.setTextColor(UIUtils.getColor(R.color.colorContext));
                tvArmHome.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmStatus.setText(getString(R.string.txt_arm_cancel));
                tvArmStatusHint.setText(getString(R.string.txt_arm_cancel));
                // A disarm also turns off the alarm display. It clears alarmOn and re-enters this
                // method with status 3 to redraw the alarm button greyed.
                if (alarmOn) {
                    alarmOn = false;
                    setArmStatus(3);
                }
                break;
            case 1://留守布防
                tvArmOffHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_leave_arm_btn_press), null, null);
                tvArmCancel.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_withdraw_arm_btn_normal), null, null);
                tvArmHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_athome_arm_btn_normal), null, null);
                tvArmOffHome.setTextColor(UIUtils.getColor(R.color.colorContext));
                tvArmCancel.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmHome.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmStatus.setText(getString(R.string.txt_arm_home_off));
                tvArmStatusHint.setText(getString(R.string.txt_arm_home_off));
                break;
            case 2://在家布防
                tvArmOffHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_leave_arm_btn_normal), null, null);
                tvArmCancel.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_withdraw_arm_btn_normal), null, null);
                tvArmHome.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_athome_arm_btn_press), null, null);
                tvArmOffHome.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmCancel.setTextColor(UIUtils.getColor(R.color.grey_context));
                tvArmHome.setTextColor(UIUtils.getColor(R.color.colorContext));
                tvArmStatus.setText(getString(R.string.txt_arm_home));
                tvArmStatusHint.setText(getString(R.string.txt_arm_home));
                break;
            case 3://防拆监听
                // Reads alarmOn as callers left it, so they must update the flag before passing 3.
                if (alarmOn) {
                    tvArm.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_alarm_arm_btn_press), null, null);
                    tvArm.setTextColor(UIUtils.getColor(R.color.colorContext));
                } else {
                    tvArm.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.remote_alarm_arm_btn_normal), null, null);
                    tvArm.setTextColor(UIUtils.getColor(R.color.grey_context));
                }
                break;
            case 4://心跳
                KCmdManage.getInstance().sendQuerySystemStatus(host, null);
                break;
        }
    }
}
