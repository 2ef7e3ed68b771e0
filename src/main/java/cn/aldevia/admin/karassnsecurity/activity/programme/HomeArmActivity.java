/*
 * Reads and edits the area switches for one of two arm types on the selected host. onCreate reads
 * the armType extra and uses it to pick both the query and the status action to listen for. It
 * fills a MultiArmAreaAdapter from the arm_areas string array, shows loading and registers
 * statusReceiver. Area-status replies set the switches through setCheckedFromArray. The save menu,
 * offered only for armType 0, calls sendArmCommand, which packs the checked states into one byte
 * per area and sends the set command. A general reply for cmdSetParameters then shows the save
 * result.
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
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.MultiArmAreaAdapter;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import java.util.HashMap;

/**
 * Shows the 16 arm areas as switches. armType 0 queries and saves the arm-home areas; armType 1
 * queries the arm-home-off areas.
 */
public class HomeArmActivity extends BaseActivity {

    @InjectView(R.id.lvArmArea)
    ListView lvArmArea;
    private MultiArmAreaAdapter armAreaAdapter;
    /**
     * Read from the "armType" extra. Any value other than 0 takes the home-off query in onCreate.
     */
    private int armType;

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every received broadcast hides loading first, including general replies to other
            // commands.
            hideLoading();
            if (intent.getAction().equals(Constant.armAreaStatusAction)) {
                //获取当前的布防状态
                L.logInfo(tag,"receiver");

                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    int armStatus[] = hostParseInfo.getArmAreaStatus();
                    // The array from getArmAreaStatus goes straight to the adapter, which sets the
                    // switches from it. The home-off branch below does the same.
                    armAreaAdapter.setCheckedFromArray(armStatus);

                }


            } else if (intent.getAction().equals(Constant.armAreaHomeoffStatusAction)){
                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);
                if (hostParseInfo != null) {
                    int armStatus[] = hostParseInfo.getArmAreaStatus();
                    //根据告警状态刷新开关
                    armAreaAdapter.setCheckedFromArray(armStatus);
                }


            }else if (intent.getAction().equals(Constant.generalStatusAction)){
                //结果包恢复--进入到这里
                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);
                if(hostParseInfo != null){
                    // Only a reply carrying cmdSetParameters is taken as the save result. Other
                    // general replies only hide loading.
                    if(hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetParameters){
                        if(hostParseInfo.getGeneralResult() == 0){
                            //保存成功
                            showToastResource(R.string.tips_save_success);
                        }else{
                            showToastResource(R.string.tips_save_fail);

                        }
                    }
                }

            }
        }
    };

    @Override
    public void initContent() {
        showTitle(getString(R.string.txt_arm_home));
        // The listener is set for every armType, but the save item exists only when armType is 0.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                //发送布防指令
                showLoading();
                // Loading stays up until statusReceiver gets a broadcast.
                sendArmCommand();


                return false;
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
        setContentView(R.layout.activity_home_arm);
        ButterKnife.inject(this);
        // getExtras() must not be null, so the caller has to pass the "armType" extra.
        armType = getIntent().getExtras().getInt("armType");
        if(armType == 0){
            showTitle(getString(R.string.txt_arm_home));
        }else if(armType == 1){
            showTitle(getString(R.string.txt_arm_home_off));
        }
        //区域状态
        armAreaAdapter = new MultiArmAreaAdapter(HomeArmActivity.this, UIUtils.getStringArray(R.array.arm_areas));
        lvArmArea.setAdapter(armAreaAdapter);
        IntentFilter intentFilter = new IntentFilter();

        // The query and the filter action are chosen together, so the receiver listens only for
        // the status kind that was asked for. Both branches also listen for general status.
        if(armType == 0){
            //发送指令
            KCmdManage.getInstance().sendQueryArmHomeAreas(HostManage.getInstance().getSelectedHost(), null);
            intentFilter.addAction(Constant.armAreaStatusAction);
        }else{
            KCmdManage.getInstance().sendQueryArmHomeOffAreas(HostManage.getInstance().getSelectedHost(),null);
            intentFilter.addAction(Constant.armAreaHomeoffStatusAction);
        }

        intentFilter.addAction(Constant.generalStatusAction);

        showLoading();
        MyApp.registerLocalReceiver(statusReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(statusReceiver);
    }

    private void sendArmCommand(){
        //首先获取状态--16个防区的状态
        HashMap<Integer, Boolean> armStatus = MultiArmAreaAdapter.getCheckedStates();
        // Nothing is sent unless there are exactly 16 entries. Keys are read as 0 to 15, so each
        // area must have an entry under its index.
        if (armStatus.size() == 16) {
            //从第一个防区开始算，false--0;true--1
            byte areaArmStatus[] = new byte[armStatus.size()];
            // The entry at index i becomes byte i. For example, with switches 0 and 2 on and the
            // rest off, the array is 01 00 01 00 followed by twelve 00 bytes.
            for (int i = 0; i < armStatus.size() ; i++) {
                if(armStatus.get(i)){
                    areaArmStatus[i] = 0x01;
                }else{
                    areaArmStatus[i] = 0x00;
                }
            }
            L.logInfo(tag,"" + XlinkUtils.bytesToHex(areaArmStatus));


            // armType picks the set command. statusReceiver takes a general reply carrying
            // cmdSetParameters as the result.
            if(armType == 0){
                //发送布防指令
                KCmdManage.getInstance().sendSetArmHomeAreas(HostManage.getInstance().getSelectedHost(),areaArmStatus,null);
            }else if(armType == 1) {
                //发送撤防指令
                KCmdManage.getInstance().sendSetArmHomeOffAreas(HostManage.getInstance().getSelectedHost(), areaArmStatus, null);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(armType == 0){
            //布防--才有保存
            getMenuInflater().inflate(R.menu.menu_save,menu);
        }

        return super.onCreateOptionsMenu(menu);
    }
}
