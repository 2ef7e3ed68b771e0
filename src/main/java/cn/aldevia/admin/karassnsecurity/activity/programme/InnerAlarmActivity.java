/*
 * Reads and sets two inner-alarm settings of the selected host, each chosen from a single-choice
 * list built from the vol and duration string arrays. onCreate shows loading, builds both lists
 * and registers alarmReceiver, then sends the query. A status reply selects the rows that match
 * the host's current values. The save menu sends the chosen positions once both lists have a
 * selection. When the host confirms the save, the receiver re-broadcasts the positions as an
 * inner-alarm status, which runs its status branch again and re-checks those rows.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.ChoiceView;

/**
 * 报警器 ---内置警号
 */
public class InnerAlarmActivity extends BaseActivity {
    @InjectView(R.id.lvVol)
    ListView lvVol;
    /**
     * Stays -1 until a row is picked, either by a tap or by a status reply. Save does nothing
     * while either position is -1.
     */
    private int volPosition = -1;

    @InjectView(R.id.lvDuration)
    ListView lvDuration;
    private int durationPosition = -1;
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.innerAlarmStatusAction)) {

                hideLoading();

                // The values in this HostParseInfo are used directly as row indices.
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                byte volArm = hostParseInfo.getVolArm();
                byte durationArm = hostParseInfo.getDurationArm();
                L.logInfo("InnerAlarmActivity", "volPositon==" + volArm);
                L.logInfo("InnerAlarmActivity", "durationArm==" + durationArm);
                // Only 0 to 3 both sets volPosition and checks the row; other values change
                // nothing.
                if (volArm >= 0 && volArm <= 3) {
                    volPosition = volArm;
                    lvVol.setItemChecked(volArm, true);
                }

                // Same rule as above for the duration list, with rows 0 to 5.
                if (durationArm >= 0 && durationArm <= 5) {
                    durationPosition = durationArm;
                    lvDuration.setItemChecked(durationArm, true);
                }


            } else if (intent.getAction().equals(Constant.generalStatusAction)) {

                hideLoading();

                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);
                // Only a reply carrying cmdSetParameters is taken as the save result. hideLoading
                // above runs for any general reply.
                if (hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetParameters) {
                    if (hostParseInfo.getGeneralResult() == 0) {
                        //保存成功
                        showToast(UIUtils.getString(R.string.tips_save_success));
                        //然后--更新当前的值
                        intent.setAction(Constant.innerAlarmStatusAction);
                        // The received intent is relabelled as an inner-alarm status and sent
                        // again with the current positions, so this receiver's status branch
                        // checks those rows again. For example, vol 2 and duration 4 check row 2
                        // and row 4. After a mute save the broadcast still carries
                        // durationPosition, not the 0 that was sent.
                        HostParseInfo hostInfo = new HostParseInfo();
                        hostInfo.setVolArm((byte)volPosition);
                        hostInfo.setDurationArm((byte)durationPosition);
                        L.logInfo("INNER",""+volPosition);
                        intent.putExtra(Constant.extraData,hostInfo);
                        MyApp.sendLocalBroadcast(intent);
                    } else {
                        showToast(UIUtils.getString(R.string.tips_save_fail));
                    }
                }
            }
        }
    };


    @Override
    public void initContent() {
        showTitle(getString(R.string.title_inner_alarm));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Both positions must be set; otherwise the tap shows no loading and sends
                // nothing. Returning true marks the click as handled.
                if (volPosition != -1 && durationPosition != -1) {
                    showLoading();
                    sendAlarmSetting();
                }


                return true;
            }
        });

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_alarm);
        ButterKnife.inject(this);
        //初始化数据
        showLoading();
        // The lists get their adapters before the receiver is registered, because a status reply
        // calls setItemChecked on them. The query goes last, so its reply finds the receiver in
        // place.
        initDurationList();
        initVolList();
        registerReceiver();
        KCmdManage.getInstance().sendQueryInnerAlarm(HostManage.getInstance().getSelectedHost(),null);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Constant.innerAlarmStatusAction);
        intentFilter.addAction(Constant.generalStatusAction);

        MyApp.registerLocalReceiver(alarmReceiver, intentFilter);
    }

    private void initVolList() {
        String[] volItems = UIUtils.getStringArray(R.array.vol);

        //设置list的格式
        lvVol.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // getView reuses a recycled ChoiceView or creates one, then sets the item text. The list's
        // single-choice mode tracks which row is checked.
        final ArrayAdapter volAdapter = new ArrayAdapter<String>(
                this,
                R.layout.item_single_choice, volItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChoiceView choiceView;
                if (convertView == null) {
                    choiceView = new ChoiceView(InnerAlarmActivity.this);
                } else {
                    choiceView = (ChoiceView) convertView;
                }
                choiceView.setText(getItem(position));
                return choiceView;
            }
        };
        lvVol.setAdapter(volAdapter);

        lvVol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A tap only records the index; the save menu sends it later.
                volPosition = i;

            }
        });

        XlinkUtils.setListViewHeight(lvVol);
    }

    private void initDurationList() {

        String[] durationItems = UIUtils.getStringArray(R.array.duration);

        //设置list的格式
        lvDuration.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Built the same way as the vol list, from the duration string array.
        final ArrayAdapter durationAdapter = new ArrayAdapter<String>(
                this,
                R.layout.item_single_choice, durationItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChoiceView choiceView;
                if (convertView == null) {
                    choiceView = new ChoiceView(InnerAlarmActivity.this);
                } else {
                    choiceView = (ChoiceView) convertView;
                }
                choiceView.setText(getItem(position));
                return choiceView;
            }
        };
        lvDuration.setAdapter(durationAdapter);

        lvDuration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                durationPosition = i;
            }
        });

        XlinkUtils.setListViewHeight(lvDuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApp.unregisterLocalReceiver(alarmReceiver);
    }

    /**
     * Repeats the -1 check made by the menu listener.
     */
    private void sendAlarmSetting() {
        if (volPosition != -1 && durationPosition != -1) {

            // Row 0 of lvVol sends 0 and 0, whatever duration is chosen. Other rows send both
            // indices as they are; for example, vol 2 with duration 4 sends (2, 4).
            if (volPosition == 0) {
                //静音
                KCmdManage.getInstance().sendSetInnerAlarm(HostManage.getInstance().getSelectedHost(),0,0,null);
                return;
            } else {
                //volPosition(0,1,2,3)
                L.logInfo("duration", "" + durationPosition);
                KCmdManage.getInstance().sendSetInnerAlarm(HostManage.getInstance().getSelectedHost(), volPosition, durationPosition, null);
                return;
            }

        }
    }

    /**
     * Unlike HomeArmActivity, the save item is offered in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
