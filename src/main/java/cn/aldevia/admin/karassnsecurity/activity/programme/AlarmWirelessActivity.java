/*
 * Lets the user turn the host's wireless alarm on or off and pick its eight-digit code. Each
 * change is sent to the selected host as a set command. It shows on screen only after a
 * general-status broadcast reports success for cmdSetParameters; pendingOp and pendingCode record
 * which change is waiting for that reply. A wireless-status broadcast, which answers the query
 * sent in onCreate, overwrites both the switch and the code with the host's values. Leaving
 * through the back button or the back key returns the switch state to the caller with result code
 * 21.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.PopSelectCodeWind;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;
import cn.aldevia.admin.karassnsecurity.widget.pickerView.lib.NumericWheelAdapter;

public class AlarmWirelessActivity extends BaseActivity {
    /**
     * Markers stored in pendingOp; they differ from each other and from its initial 0.
     */
    private final static int STATE_TOGGLE = 0x03;
    private final static int STATE_CODE = 0x05;
    @InjectView(R.id.alarm_settig_time_r)
    TextView alarmSettigTimeR;
    @InjectView(R.id.lay_alarm_open)
    RelativeLayout layAlarmOpen;
    @InjectView(R.id.tv_code)
    TextView tvCode;
    @InjectView(R.id.lay_alarm_code)
    RelativeLayout layAlarmCode;
    @InjectView(R.id.switchBtn)
    SwitchButton switchBtn;

    private int pendingStatus = 0;

    /**
     * Holds the kind of the last command sent. Each new command overwrites it, and the success
     * handler acts on whatever it holds when a reply arrives.
     */
    private int pendingOp = 0;

    private String pendingCode = "";

    private PopSelectCodeWind codeWindow;

    @Override
    public void initContent() {
        setTitleResource(R.string.title_wireless_alarm);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_alarm);

        ButterKnife.inject(this);
        showLoading();
        // getExtras() must not be null, so callers must start this screen with extras. The switch
        // shows open only when the string equals the localized open-status text, and the host's
        // own status replaces this value later.
        String wirelessStatus = getIntent().getExtras().getString("wireless_status");
        if (wirelessStatus != null && wirelessStatus.equals(getResources().getString(R.string.status_wireless_open)))
            switchBtn.setChecked(true);
        else
            switchBtn.setChecked(false);

        initCodeWindow();
        registerActionReceiver();
        // The answer arrives as wirelessStatusAction, which hides the loading indicator shown
        // above.
        KCmdManage.getInstance().sendQueryWireless(HostManage.getInstance().getSelectedHost(), null);
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.wirelessStatusAction);
        intentFilter.addAction(Constant.generalStatusAction);
        MyApp.registerLocalReceiver(receiver, intentFilter);
    }

    @OnClick(R.id.lay_alarm_open)
    public void openWirelessAlarm() {
        pendingOp = STATE_TOGGLE;
        // Sends the opposite of the current switch state, together with the code now shown; for
        // example, an open switch sends false. The switch itself flips only when the host
        // confirms.
        sendWirelessCommand(!switchBtn.isOpen(), tvCode.getText().toString().trim());
    }

    @OnClick(R.id.lay_alarm_code)
    public void openAlarmCode() {
        String code = tvCode.getText().toString().trim();
        // Sets each wheel to one digit of the shown code. A code shorter than eight characters, or
        // one with a non-digit, throws; the exception is caught and the popup still opens with the
        // wheels where they were.
        try {
            codeWindow.setCurrentItems(
                    Integer.parseInt(String.valueOf(code.charAt(0))), Integer.parseInt(String.valueOf(code.charAt(1))),
                    Integer.parseInt(String.valueOf(code.charAt(2))), Integer.parseInt(String.valueOf(code.charAt(3))),
                    Integer.parseInt(String.valueOf(code.charAt(4))), Integer.parseInt(String.valueOf(code.charAt(5))),
                    Integer.parseInt(String.valueOf(code.charAt(6))), Integer.parseInt(String.valueOf(code.charAt(7))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        codeWindow.showPopup(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initCodeWindow() {
        codeWindow = new PopSelectCodeWind(this);
        codeWindow.setTitle(getString(R.string.txt_alarm_code));
        codeWindow.setVisibleItems(4);
        codeWindow.setAdapter(new NumericWheelAdapter(0, 3));
        codeWindow.setCyclic(false);
        codeWindow.setOnSelectDoneListener(new PopSelectCodeWind.OnSelectDoneListener() {
            @Override
            public void onSelectDone(int digit1, int digit2, int digit3, int digit4, int digit5, int digit6, int digit7, int digit8) {
                pendingOp = STATE_CODE;
                // sendWirelessCommand ignores the code unless this joined string has exactly eight
                // characters.
                pendingCode = XlinkUtils.joinValues(digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8);
                sendWirelessCommand(switchBtn.isOpen(), pendingCode);
            }
        });
    }

    private void sendWirelessCommand(boolean status, String code) {
        // A code of any other length is dropped silently, with no loading indicator and no
        // command. Each character becomes one int; for example, "01230123" becomes
        // {0,1,2,3,0,1,2,3}, which intsToBytes turns into the byte array that is sent. A non-digit
        // character makes parseInt throw NumberFormatException, which is not caught here.
        if (code.length() == 8) {
            showLoading();
            int[] values = new int[8];
            for (int i = 0; i < code.length(); i++) {
                values[i] = Integer.parseInt(String.valueOf(code.charAt(i)));
                L.logInfo("cccc", values[i] + "");
            }
            byte[] codeBytes = XlinkUtils.intsToBytes(values);
            KCmdManage.getInstance().sendSetWireless(HostManage.getInstance().getSelectedHost(), status, codeBytes, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.wirelessStatusAction)) {
                hideLoading();
                HostParseInfo hostParse = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                if (hostParse != null) {
                    // The host's state replaces the local state. Spaces from formatCode are
                    // stripped so tvCode holds a plain digit string, which openAlarmCode and
                    // sendWirelessCommand read one character at a time.
                    switchBtn.setChecked(hostParse.getWirelessIsOpen() == 1);
                    tvCode.setText((XlinkUtils.formatCode(hostParse.getWirelessCode())).replace(" ", ""));
                }
            } else if (intent.getAction().equals(Constant.generalStatusAction)) {
                hideLoading();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                // Only a successful reply (result 0) to cmdSetParameters applies the pending
                // change. On any other reply the loading indicator just hides and the screen keeps
                // its old values.
                if (hostParseInfo != null && hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetParameters && hostParseInfo.getGeneralResult() == 0) {
                    if (pendingOp == STATE_TOGGLE) {
                        // Flipping the switch here matches what openWirelessAlarm sent, because it
                        // sent the negation of the state at that moment.
                        switchBtn.toggle();
                    }
                    if (pendingOp == STATE_CODE && !TextUtils.isEmpty(pendingCode)) {
                        tvCode.setText(pendingCode);
                    }
                }

            }
        }
    };

    /**
     * 返回上一个页面，传递参数
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("wireless_status", switchBtn.isOpen());
        // The caller gets the switch state as a boolean extra, under the same key that arrived
        // here as a string extra, and must check for result code 21.
        setResult(21, intent);
        finish();
    }



}
