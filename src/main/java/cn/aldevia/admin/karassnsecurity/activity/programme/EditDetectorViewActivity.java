/*
 * Edits one detector passed in as "device": the user renames it, picks its type from a
 * single-choice list, then saves or deletes it by sending host commands. Replies arrive as local
 * broadcasts. A successful save updates device, and a successful delete sets a flag and closes the
 * screen. The toolbar back, the hardware back key and a confirmed delete all leave through
 * finishWithResult, which hands device and the delete flag back to the caller with result code 23.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.ChoiceView;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.RenameDialog;

public class EditDetectorViewActivity extends BaseActivity {

    @InjectView(R.id.lvDetectorTypes)
    ListView lvDetectorTypes;
    @InjectView(R.id.tvDetectorName)
    TextView tvDetectorName;
    private RenameDialog renameDialog;
    /**
     * Position in typeNames. It stays -1 until it is set from the device's type code or by a tap.
     */
    private int selectedType = -1;
    private String[] typeNames;
    /**
     * The detector under edit. It changes only after a confirmed save and is what the caller gets
     * back.
     */
    private DetectorDeviceInfo device;
    private CustomDialog deleteDialog;
    /**
     * Becomes true only after the host reports a successful delete.
     */
    private boolean deleteRemoteDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector_edit);
        ButterKnife.inject(this);
        Bundle bundle = getIntent().getExtras();
        // The caller must put a DetectorDeviceInfo under "device"; its name and type seed the
        // screen.
        device = (DetectorDeviceInfo) bundle.getSerializable("device");
        tvDetectorName.setText(device.getName());
        lvDetectorTypes.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        typeNames = UIUtils.getStringArray(R.array.type_device);
        // Each row reuses a recycled ChoiceView when one is given and sets only its text; checking
        // follows the list's single-choice mode.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_single_choice, typeNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChoiceView view;
                if (convertView == null) {
                    view = new ChoiceView(EditDetectorViewActivity.this);
                } else {
                    view = (ChoiceView) convertView;
                }
                view.setText(getItem(position));
                return view;
            }
        };

        lvDetectorTypes.setAdapter(adapter);
        lvDetectorTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the choice; nothing is sent until the save menu item is
                // pressed.
                selectedType = position;
            }
        });
        // Runs after setAdapter so setItemChecked has rows to mark.
        selectTypeFromCode(device.getType());
        XlinkUtils.setListViewHeight(lvDetectorTypes);
        //register receiver once
        registerReceiver();
    }

    // maps a list position to the two-byte detector type code
    private byte[] typeCodeFromPosition(int position) {
        byte[] type = null;
        // For example, -1 returns null. A position past 7 that passes this check matches no case
        // and gets the two zero bytes of the new array.
        if (position < 0 || position > typeNames.length) {
            return type;
        }
        type = new byte[2];
        // Positions 0 to 7 give the same pairs that selectTypeFromCode checks; for example, 3
        // gives 0x11, 0x20.
        switch (position) {
            case 0:
                type[0] = 0x11;
                type[1] = 0x00;
                break;
            case 1:
                type[0] = 0x11;
                type[1] = 0x30;
                break;
            case 2:
                type[0] = 0x11;
                type[1] = 0x31;
                break;
            case 3:
                type[0] = 0x11;
                type[1] = 0x20;
                break;
            case 4:
                type[0] = 0x11;
                type[1] = 0x01;
                break;
            case 5:
                type[0] = 0x11;
                type[1] = 0x10;
                break;
            case 6:
                type[0] = 0x11;
                type[1] = 0x11;
                break;
            case 7:
                type[0] = 0x15;
                type[1] = 0x70;
                break;

        }
        return type;
    }

    /**
     * Maps a two-byte type code back to a list position, the reverse of typeCodeFromPosition. Unknown
     * codes fall back to position 0, so saving without a choice writes the first entry's code. A
     * null or short code leaves selectedType at -1 with nothing checked.
     */
    private void selectTypeFromCode(byte[] typeCode) {
        if (typeCode == null || typeCode.length < 2) {
            return;
        }
        byte type1 = typeCode[0];
        byte type2 = typeCode[1];
        if (type1 == 0x11 && type2 == 0x00) {
            selectedType = 0;
        } else if (type1 == 0x11 && type2 == 0x30) {
            selectedType = 1;
        } else if (type1 == 0x11 && type2 == 0x31) {
            selectedType = 2;
        } else if (type1 == 0x11 && type2 == 0x20) {
            selectedType = 3;
        } else if (type1 == 0x11 && type2 == 0x01) {
            selectedType = 4;
        } else if (type1 == 0x11 && type2 == 0x10) {
            selectedType = 5;
        } else if (type1 == 0x11 && type2 == 0x11) {
            selectedType = 6;
        } else if (type1 == 0x15 && type2 == 0x70) {
            selectedType = 7;
        }else {
            selectedType = 0;
        }
        // The fallback to 0 also checks the first row, so the list always shows a selection here.
        lvDetectorTypes.setItemChecked(selectedType, true);
    }

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_detector_edit));
        // Any menu item saves, because the listener does not check which one was pressed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Loading is hidden by the next Constant.generalStatusAction broadcast in the
                // receiver.
                showLoading();
                // Edits a clone, so device stays unchanged until a Constant.generalStatusAction reply with result 0
                // confirms the save.
                DetectorDeviceInfo modifiedDevice = (DetectorDeviceInfo) device.clone();
                String modifiedName = tvDetectorName.getText().toString().trim();
                // Keeps the text before the last space, which drops the area-id suffix that
                // renameDevice appends; for example, "Hall door 5" becomes "Hall door".
                modifiedDevice.setName(modifiedName.substring(0, modifiedName.lastIndexOf(" ")));
                // If no type was ever selected, selectedType is -1 and the type sent is null.
                byte[] typeCode = typeCodeFromPosition(selectedType);
                modifiedDevice.setType(typeCode);
                // The result returns as a Constant.generalStatusAction broadcast with id
                // cmdSetRecords, handled in the receiver.
                KCmdManage.getInstance().sendDetectorInfo(HostManage.getInstance().getSelectedHost(), modifiedDevice, null);
                return true;
            }
        });
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through finishWithResult so the caller still receives result 23.
                finishWithResult();
            }
        });
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.codingDeleteDetectorStatusAction);
        filter.addAction(Constant.generalStatusAction);
        MyApp.registerLocalReceiver(receiver, filter);
    }

    @OnClick(R.id.layRename)
    public void renameDevice() {
        // The dialog is created once and reused; its confirm listener is replaced on every call.
        if (renameDialog == null) {
            renameDialog = new RenameDialog(this);
        }
        renameDialog.setHint(tvDetectorName.getText().toString().trim());
        renameDialog.updateTips(16);
        renameDialog.setByteLimit(16);
        renameDialog.show();
        renameDialog.setOnConfirmListener(new RenameDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String input) {
                if (!TextUtils.isEmpty(input)) {
                    // Empty input leaves the name unchanged. Otherwise the area id, padded by
                    // XlinkUtils.padNumber to width 2, is appended after a space, and the save
                    // step strips it off again.
                    tvDetectorName.setText(input + " " + XlinkUtils.padNumber(device.getAreaId(), 2));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(receiver);
    }

    @OnClick(R.id.btnDelete)
    public void deleteDevice() {
        // A new dialog is built on each call and shown on the activity that MyApp reports as
        // current.
        deleteDialog = CustomDialog.createDialog(MyApp.getInstance().getCurrentActivity(), UIUtils.getString(R.string.txt_delete_parts),
                getString(R.string.msg_delete_device, tvDetectorName.getText().toString().trim()), getString(R.string.definite_text),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen closes only when Constant.codingDeleteDetectorStatusAction reports result 0; any other
                        // result shows a failure toast and stays.
                        KCmdManage.getInstance().sendDeleteDetector(HostManage.getInstance().getSelectedHost(), device.getAreaId(), null);
                        deleteDialog.dismiss();
                    }
                }, getString(R.string.cancel_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.codingDeleteDetectorStatusAction)) {
                HostParseInfo bean = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                // Result 0 sets the flag and returns device to the caller, which then removes the
                // tapped row.
                int resultDelete = bean.getResultDeleteRemoteDevice();
                if (resultDelete == 0) {
                    deleteRemoteDevice = true;
                    finishWithResult();
                } else {
                    showToast(UIUtils.getString(R.string.tips_del_parts_fail));
                }
            } else if (action.equals(Constant.generalStatusAction)) {
                // Loading is hidden on any Constant.generalStatusAction broadcast, including ones with other ids.
                hideLoading();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                // Replies with other ids only hide loading.
                if (hostParseInfo != null && hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetRecords) {
                    int resultId;
                    if (hostParseInfo.getGeneralResult() == 0) {
                        resultId = R.string.tips_save_success;
                        showToastResource(resultId);
                        // device takes the displayed name and the current selection, so
                        // finishWithResult hands these values to the caller.
                        device.setName(tvDetectorName.getText().toString().trim());
                        device.setType(typeCodeFromPosition(selectedType));
                    } else {
                        resultId = R.string.tips_save_fail;
                        showToastResource(resultId);
                    }
                }

            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //The hard key event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the caller still receives result 23 instead of a plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Stays false unless a delete reply had result 0, in which case the caller removes the row
        // instead of applying edits.
        intent.putExtra("delete_remote_device", deleteRemoteDevice);
        intent.putExtra("detector_device", device);
        // 23 is the only result code that DetectorManageActivity.onActivityResult acts on.
        setResult(23, intent);
        finish();
    }


}
