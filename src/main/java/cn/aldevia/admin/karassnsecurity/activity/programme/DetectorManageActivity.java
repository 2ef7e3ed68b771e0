/*
 * Lists the detectors of the selected host and lets the user add one by coding or open one for
 * editing. requestDeviceList sends four range queries, and the receiver collects the replies,
 * skips all-zero entries and redraws only after the fourth reply. The menu item sends a coding
 * command. Host broadcasts then open the coding dialog, set coding mode and report the outcome,
 * and a successful coding reloads the list. A tapped row opens EditDetectorViewActivity, whose
 * result either removes that row or copies the edited name and type onto it; selectedIndex ties
 * the tap to that result.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.DetectorDeviceManageAdapter;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.dialog.CodingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetectorManageActivity extends BaseActivity {
    @InjectView(R.id.lvDetectors)
    ListView lvDetectors;
    @InjectView(R.id.lay_no_detector)
    TextView layNoDetector;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged before it shows.
     */
    private List<DetectorDeviceInfo> detectors = new ArrayList<>();
    private DetectorDeviceManageAdapter adapter;
    /**
     * Request code for the editor. onActivityResult acts only when it returns together with result
     * code 23, which EditDetectorViewActivity's finishWithResult always sets.
     */
    private static final int EDIT_DETECTOR_REQUEST = 6;
    //last selected index of the detectorList
    private int selectedIndex = -1;
    private CodingDialog codingDialog;
    private CustomDialog customDialog;
    /**
     * Set once the host confirms coding mode and never cleared in this class, so from then on
     * onDestroy sends an exit-coding command.
     */
    private boolean coding;
    /**
     * Area id passed to the coding command. It is recomputed from the current rows only when the
     * list is non-empty, so with no rows it keeps its last value, starting at 1.
     */
    private int nextAreaId = 1;
    /**
     * Cap on rows and the upper bound handed to XlinkUtils.findFreeId; it equals the 16 areas that
     * requestDeviceList queries.
     */
    private final int maxDetectors = 16;
    /**
     * Set by requestDeviceList and consumed by the first list reply, which empties detectors
     * before adding to it.
     */
    private boolean clearOnNextLoad;
    /**
     * Counts list replies since the last request; the fourth reply triggers the sort and the
     * redraw.
     */
    private int receivedCount;
    //edited detector device
    private DetectorDeviceInfo editedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector_manage);
        ButterKnife.inject(this);
        // The loading indicator stays until the first list reply hides it.
        showLoading();
        codingDialog = new CodingDialog(this);
        // On timeout the dialog only reports a message; no command is sent from here.
        codingDialog.setOnTimeOutListener(new CodingDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                showCroutonResource(R.string.tips_coding_time_out);
            }
        });

        adapter = new DetectorDeviceManageAdapter(this, detectors);
        lvDetectors.setAdapter(adapter);
        lvDetectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the editor's result is applied to this row. A list reload resets
                // it to -1, and then the result is ignored.
                selectedIndex = position;
                Bundle bundle = new Bundle();
                // The key "device" must match the one EditDetectorViewActivity reads from its
                // extras.
                bundle.putSerializable("device", detectors.get(position));
                openActivityForResultWithBundle(EditDetectorViewActivity.class, bundle, EDIT_DETECTOR_REQUEST);
            }
        });
        //send loading command when activity created
        requestDeviceList();

        // Listens for list, coding, save and coding-mode broadcasts until onDestroy unregisters
        // it.
        registerReceiver();
    }

    private void requestDeviceList() {
        // Requests the list in four ranges of four areas, 1–4 through 13–16, which covers
        // maxDetectors. The Constant.getDetectorStatusAction branch redraws only when receivedCount reaches 4, so the
        // number of calls here must match that count.
        KCmdManage.getInstance().sendQueryDetectors(HostManage.getInstance().getSelectedHost(), 1, 4, null);
        KCmdManage.getInstance().sendQueryDetectors(HostManage.getInstance().getSelectedHost(), 5, 8, null);
        KCmdManage.getInstance().sendQueryDetectors(HostManage.getInstance().getSelectedHost(), 9, 12, null);
        KCmdManage.getInstance().sendQueryDetectors(HostManage.getInstance().getSelectedHost(), 13, 16, null);
        // The first Constant.getDetectorStatusAction reply after this clears the old list. That way a reload after
        // successful coding replaces the rows instead of appending duplicates. The reply count
        // also restarts from zero.
        clearOnNextLoad = true;
        receivedCount = 0;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.codingDetectorStatusAction);
        filter.addAction(Constant.getDetectorStatusAction);
        filter.addAction(Constant.generalStatusAction);
        filter.addAction(Constant.deviceIfCodingAction);
        MyApp.registerLocalReceiver(receiver, filter);
    }

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_detector_manage));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener does not check which item was pressed, so any menu item starts coding.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A full list is refused before any command is sent.
                if (detectors.size() >= maxDetectors) {
                    showCroutonResource(R.string.tips_detector_full);
                    return true;
                }
                if (detectors.size() > 0) {
                    int[] areaIds = new int[detectors.size()];
                    for (int i = 0; i < detectors.size(); i++) {
                        areaIds[i] = detectors.get(i).getAreaId();
                    }
                    nextAreaId = XlinkUtils.findFreeId(areaIds, maxDetectors);
                }

                // The outcome of this command arrives later as broadcasts. Constant.deviceIfCodingAction opens the
                // coding dialog and Constant.codingDetectorStatusAction reports the coding status.
                KCmdManage.getInstance().sendEnterDetectorCoding(HostManage.getInstance().getSelectedHost(), nextAreaId, null);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_DETECTOR_REQUEST && resultCode == 23) {
            L.logInfo("onActivity", "==>>" + requestCode);
            // Removes the row at the position tapped before the editor opened, unless the list was
            // reloaded in between.
            if (data.getExtras().getBoolean("delete_remote_device")) {
                if (selectedIndex != -1) {
                    L.logInfo("onActivity", "==>>" + requestCode);
                    // Removing shifts the later rows up. Resetting the index means a second result
                    // cannot remove another row.
                    detectors.remove(selectedIndex);
                    selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // Kept in a field so a later Constant.generalStatusAction reply with id -121 can apply its type to the
            // same row.
            editedDevice = (DetectorDeviceInfo) data.getExtras().getSerializable("detector_device");
            if (selectedIndex != -1) {
                L.logInfo("onActivity", "==>>" + requestCode);
                detectors.get(selectedIndex).setName(editedDevice.getName());
                detectors.get(selectedIndex).setType(editedDevice.getType());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves coding mode on the host if this screen entered it.
        if (coding) {
            KCmdManage.getInstance().sendExitCoding(HostManage.getInstance().getSelectedHost(), null);
        }
        MyApp.unregisterLocalReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume no reply has arrived yet, so the empty text shows until the fourth
        // list reply calls this again.
        refreshEmptyState();
    }

    private void refreshEmptyState() {
        if (detectors.size() > 0) {
            lvDetectors.setVisibility(View.VISIBLE);
            layNoDetector.setVisibility(View.GONE);
        } else {
            lvDetectors.setVisibility(View.GONE);
            layNoDetector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sort order is whatever DetectorDeviceInfo.compareTo defines.
     */
    private Comparator<DetectorDeviceInfo> deviceComparator = new Comparator<DetectorDeviceInfo>() {

        @Override
        public int compare(DetectorDeviceInfo device1, DetectorDeviceInfo device2) {
            return device1.compareTo(device2);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // These are fields of the receiver; message is cleared for each coding status broadcast.
        public String message;
        public boolean hasError;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.codingDetectorStatusAction)) {
                // Every Constant.codingDetectorStatusAction broadcast closes the coding dialog, whatever its code type or
                // status.
                codingDialog.dismiss();
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                message = null;
                // Only code type 25 maps to messages. Any other type, a null payload or an unknown
                // status leaves message null, so nothing is shown beyond closing the dialog.
                if (hostParseInfo != null && hostParseInfo.getCodeType() == 25) {
                    switch (hostParseInfo.getCodeStatus()) {
                        case 6:
                            message = getString(R.string.tips_coding_exit);
                            hasError = true;
                            break;
                        case 3:
                            message = getString(R.string.tips_coding_remote_device);
                            hasError = true;
                            break;
                        case 4:
                            message = getString(R.string.tips_coding_detector_device);
                            hasError = true;
                            break;
                        case 5:
                            message = getString(R.string.tips_coding_time_out);
                            hasError = true;
                            break;
                        case 2:
                            message = getString(R.string.tips_coding_had_coded);
                            hasError = true;
                            break;
                        case 1:
                            L.logInfo("detectorManage", "coding ok");
                            message = getString(R.string.tips_coding_success);
                            // A successful coding reloads the whole list, and requestDeviceList's
                            // flag makes the first reply replace the old rows. The early return
                            // skips the shared message step because the message is shown on the
                            // next line.
                            requestDeviceList();
                            hasError = false;
                            showCrouton(message);
                            return;
                        case 7:
                            message = getString(R.string.tips_codding_not_allowed);//不允许新的编码
                            hasError = true;
                            break;
                        default:
                            break;
                    }
                }
                if (message != null) {
                    showCrouton(message);
                }
            } else if (action.equals(Constant.getDetectorStatusAction)) {
                L.logInfo(tag, "test 123");
                codingDialog.dismiss();
                hideLoading();
                // Each reply carries the entries of one of the four requested ranges.
                List<DetectorDeviceInfo> deviceInfos = (List<DetectorDeviceInfo>) intent.getExtras().getSerializable(Constant.extraData);
                if (clearOnNextLoad) {
                    clearOnNextLoad = false;
                    detectors.clear();
                    selectedIndex = -1;
                }
                for (DetectorDeviceInfo deviceInfo : deviceInfos) {
                    if (deviceInfo != null) {
                        byte[] address = deviceInfo.getAddress();
                        L.logInfo("TAG", XlinkUtils.bytesToHex(address));
                        L.logInfo("TAG", XlinkUtils.byteToHex(deviceInfo.getFlag()));
                        //only add matched devices
                        if (!(address[0] == 0 && address[1] == 0 && address[2] == 0 && deviceInfo.getFlag() == 0)) {
                            L.logInfo("TAG", "ADD");
                            detectors.add(deviceInfo);
                            L.logInfo("name", deviceInfo.getName() + "id==" + deviceInfo.getAreaId());
                        }
                    }
                }
                //only update UI after last notification received
                L.logInfo("TAG", "noti");
                receivedCount++;
                // Replies after the fourth still add rows but trigger no redraw until the next
                // request resets the count.
                if (receivedCount == 4) {
                    //sort device
                    if (detectors.size() != 0) {
                        Collections.sort(detectors, deviceComparator);
                    }
                    adapter.notifyDataSetChanged();
                    refreshEmptyState();
                }
            } else if (action.equals(Constant.generalStatusAction)) {
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                // editedDevice is null until the first editor result, so save replies before that
                // change nothing.
                if (hostParseInfo != null && hostParseInfo.getGeneralId() == CmdConstant.CmdCode.cmdSetRecords) {
                    int generalResult = hostParseInfo.getGeneralResult();
                    //apply the edited type if modification successful
                    if (generalResult == 0 && editedDevice != null && selectedIndex != -1) {
                        detectors.get(selectedIndex).setType(editedDevice.getType());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (action.equals(Constant.deviceIfCodingAction)) {
                HostParseInfo hostParseInfo = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                // Only this style and value marks coding mode, which onDestroy ends, and shows the
                // coding dialog. It is not shown again if it is already open.
                if (hostParseInfo != null && hostParseInfo.getEnterCodingStyle() == 19 && hostParseInfo.getEnterCoding() == 0) {
                    // Once set, coding stays true, so onDestroy ends coding mode even if coding
                    // has since finished.
                    coding = true;
                    if (!codingDialog.isShowing()) {
                        codingDialog.show();
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The inflated menu's item is handled by the toolbar listener set in initContent.
        return super.onCreateOptionsMenu(menu);
    }


}
