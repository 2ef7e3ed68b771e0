/*
 * Edits one wireless remote passed in the "device" extra: the user can rename it, or delete it
 * from the selected host. rename() only changes the shown text. The save menu sends a cloned
 * DeviceInfo with the area-id suffix cut off, and the delete dialog sends a delete keyed by area
 * id. resultReceiver handles the local broadcasts that answer both commands: it hides the loading
 * indicator and updates remoteDeleted or deviceInfo. The back key, the toolbar back button and a
 * successful delete all finish through finishWithResult, so the caller gets the deleted flag and
 * the DeviceInfo, renamed if a rename was confirmed.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.RenameDialog;

public class EditRemoteViewActivity extends BaseActivity {

    @InjectView(R.id.tvRemoteName)
    TextView tvRemoteName;
    /**
     * Created on the first rename() call and reused after that.
     */
    private RenameDialog renameDialog;
    /**
     * The remote being edited. Its name changes only after the host confirms a rename, and it is
     * handed back to the caller in finishWithResult.
     */
    private DeviceInfo deviceInfo;
    /**
     * Set true only when the host confirms the deletion; returned as the "delete_remote_device"
     * extra.
     */
    private boolean remoteDeleted;
    /**
     * The full text of tvRemoteName when save was tapped, suffix included. It is copied into
     * deviceInfo only on a successful reply.
     */
    private String newName;
    private CustomDialog deleteDialog;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //此界面  做的无线遥控 的编辑
            if (intent.getAction().equals(Constant.codingDeleteRemoteStatusAction)) {

                hideLoading();

                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);
                // A result of 0 counts as success and closes the screen. A missing HostParseInfo
                // or a nonzero result shows the failure toast and keeps the screen open.
                if(null != hostParseInfo&&hostParseInfo.getResultDeleteRemoteDevice() == 0){
                    remoteDeleted = true;
                    finishWithResult();

                }else{
                    showToast(UIUtils.getString(R.string.tips_del_detector_fail));
                }


            } else if (intent.getAction().equals(Constant.generalStatusAction)) {

                //编辑无线遥控的命名--直接获取
                hideLoading();

                Bundle bundle = intent.getExtras();
                HostParseInfo hostParseInfo = (HostParseInfo) bundle.getSerializable(Constant.extraData);

                if (hostParseInfo != null) {
                    // Constant.generalStatusAction also carries replies to other commands; only general
                    // id -121 is treated as the reply to this rename.
                    if (hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetRecords) {
                        L.logInfo("edit", "123");
                        if (hostParseInfo.getGeneralResult() == 0) {
                            //显示修改成功
                            L.logInfo("edit", "456");
                            // deviceInfo keeps the full displayed text while the host got it
                            // without the suffix. For example, if the screen showed "Door 03", the
                            // host was sent "Door" and deviceInfo now holds "Door 03". The next
                            // save strips the suffix again.
                            deviceInfo.setName(newName);
                            showToastResource(R.string.tips_save_success);

                        } else {
                            showToastResource(R.string.tips_save_fail);
                        }
                    } else {
                        L.logInfo("edit", "789");

                    }
                }
            }
        }
    };


    @Override
    public void initContent() {
        showTitle(getString(R.string.title_edit_remote));

        // Handles the save item inflated in onCreateOptionsMenu. The rename is sent here and
        // confirmed later in resultReceiver.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                //发送详细指令
                newName = tvRemoteName.getText().toString().trim();

                //保存  点击
                showLoading();

                // Cloned so the name sent to the host can lose its suffix while deviceInfo stays
                // as it is until the reply. The cut at the last space needs text that contains a
                // space, which rename() produces as txt + " " + the padded area id.
                DeviceInfo deviceToSend = (DeviceInfo) deviceInfo.clone();
                //去掉最后面的一个空格和数字
                deviceToSend.setName(newName.substring(0,newName.lastIndexOf(" ")));//防区\遥控器

                KCmdManage.getInstance().sendDeviceInfo(HostManage.getInstance().getSelectedHost(),deviceToSend,null);

                return false;
            }
        });

        // The toolbar back button also goes through finishWithResult, so the caller gets the
        // result extras on this path too.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_remote);
        ButterKnife.inject(this);

        // The caller must put a DeviceInfo under "device"; the text view starts from its stored
        // name.
        deviceInfo = (DeviceInfo)getIntent().getExtras().getSerializable("device");

        tvRemoteName.setText(deviceInfo.getName());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.codingDeleteRemoteStatusAction);
        intentFilter.addAction(Constant.generalStatusAction);
        // Registered here and removed in onDestroy, so replies are handled only while this
        // activity exists.
        MyApp.registerLocalReceiver(resultReceiver,intentFilter);

    }

    @OnClick(R.id.layRename)
    public void rename() {
        // The dialog object is kept, but its tips, byte limit, hint and listener are set again on
        // every call.
        if(null == renameDialog){
            renameDialog = new RenameDialog(EditRemoteViewActivity.this);
        }
        renameDialog.updateTips(16);
        renameDialog.setByteLimit(16);
        renameDialog.setHint(tvRemoteName.getText().toString().trim());
        renameDialog.setOnConfirmListener(new RenameDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String txt) {

                // An empty entry leaves the name unchanged. A non-empty one only updates the
                // displayed text, with a space and XlinkUtils.padNumber(areaId, 2) appended.
                // Nothing reaches the host until save.
                if(!TextUtils.isEmpty(txt)){
                    tvRemoteName.setText(txt + " " + XlinkUtils.padNumber(deviceInfo.getAreaId(),2));
                }

            }
        });
        renameDialog.show();
    }

    @OnClick(R.id.btnDelete)
    public void deleteDevice(){

        // The message shows the current displayed name, suffix included. Confirm sends the delete;
        // cancel only dismisses the dialog.
        deleteDialog = CustomDialog.createDialog(MyApp.getInstance().getCurrentActivity(), UIUtils.getString(R.string.txt_delete_parts),
                getString(R.string.msg_delete_device,tvRemoteName.getText().toString().trim()), getString(R.string.definite_text),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion is keyed by the area id; the loading indicator stays up until
                        // resultReceiver gets Constant.codingDeleteRemoteStatusAction.
                        KCmdManage.getInstance().sendDeleteRemote(HostManage.getInstance().getSelectedHost(),deviceInfo.getAreaId(),null);
                        deleteDialog.dismiss();
                        showLoading();
                        return;

                    }
                },
                getString(R.string.cancel_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns the result extras instead of running the default finish. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApp.unregisterLocalReceiver(resultReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save,menu);
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Returns result code 22 with both extras. remoteDeleted stays false unless a deletion
     * succeeded.
     */
    private void finishWithResult(){
        Intent result = new Intent();
        result.putExtra("delete_remote_device", remoteDeleted);
        result.putExtra("remote_device", deviceInfo);
        EditRemoteViewActivity.this.setResult(22, result);
        finish();
    }
}
