/*
 * Lists the remote controllers paired with the selected host and lets the user pair a new one or
 * open one for editing. The list is filled from two query commands covering slots 1-4 and 5-8. The
 * replies come back as local broadcasts, and the view is redrawn only after both have arrived.
 * Adding a remote sends an enter-coding command with a free area id; later broadcasts from the
 * host open the coding dialog and report the outcome, and a success starts a fresh query. The menu
 * handler, the receiver and onDestroy share state through flags, and edits or deletions come back
 * through onActivityResult, where they are applied to the local list by row position.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.DeviceManageAdapter;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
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

/**
 * 遥控器管理
 */
public class RemoteCtrManageActivity extends BaseActivity {
    @InjectView(R.id.lvDetectors)
    ListView lvDetectors;
    @InjectView(R.id.lay_no_remote)
    TextView layNoRemote;

    /**
     * The same list object is handed to deviceAdapter, so it is changed in place (cleared,
     * appended, sorted, removed) and the adapter is notified; putting a new list here would detach
     * it from the adapter.
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    private DeviceManageAdapter deviceAdapter;
    /**
     * Index of the row last tapped, which onActivityResult uses to find the entry the edit screen
     * changed; it is -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    private CustomDialog customDialog;
    private String tipMessage;
    /**
     * Set when the host's notice reports coding mode and not reset anywhere in this class, so
     * onDestroy sends an exit command whenever coding mode was entered while the screen was open.
     */
    private boolean inCodingMode;
    private CodingDialog codingDialog;
    /**
     * The slot sent with sendEnterRemoteCoding. It stays 1 while the list is empty. Otherwise it is
     * taken from findFreeId over the current area ids with a bound of 16.
     */
    private int nextAreaId = 1;

    /**
     * At this count the add action only shows a tip; the value matches the eight slots that
     * requestDeviceList queries.
     */
    private final int maxRemoteCount = 8;

    /**
     * Ordering comes from DeviceInfo's own compareTo, and it is applied once both query replies
     * are in.
     */
    private Comparator<DeviceInfo> deviceComparator = new Comparator<DeviceInfo>() {


        @Override
        public int compare(final DeviceInfo deviceInfo, final DeviceInfo deviceInfo2) {
            return deviceInfo.compareTo(deviceInfo2);
        }
    };
    /**
     * Number of list replies since the last requestDeviceList; the screen is redrawn when it
     * reaches 2.
     */
    private int responseCount;
    /**
     * True from sending enter-coding until the first coding result; a result that arrives while
     * this is false closes the dialog and nothing more.
     */
    private boolean awaitingCodingResult;
    /**
     * Makes the first reply after a request clear the old list, so the second reply appends to it
     * instead of wiping out the first half.
     */
    private boolean resetListPending;

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_control_manage));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // With eight entries there is no free slot, so no command is sent.
                if (deviceList.size() >= maxRemoteCount) {
                    showCroutonResource(R.string.tips_remote_full);
                } else {
                    // Marks the next coding result as belonging to this request, since the
                    // receiver ignores results otherwise.
                    awaitingCodingResult = true;
                    if (deviceList.size() > 0) {
                        // The area ids in use are gathered so findFreeId can avoid them; for
                        // example, entries with ids 1, 2 and 4 make the call findFreeId([1, 2, 4],
                        // 16).
                        int[] areaIds = new int[deviceList.size()];
                        for (int i = 0; i < deviceList.size(); i++) {
                            DeviceInfo deviceInfo = deviceList.get(i);
                            areaIds[i] = deviceInfo.getAreaId();
                        }
                        nextAreaId = XlinkUtils.findFreeId(areaIds, 16);
                    }
                    // The coding dialog is not shown here. It opens when Constant.deviceIfCodingAction
                    // arrives.
                    KCmdManage.getInstance().sendEnterRemoteCoding(HostManage.getInstance().getSelectedHost(), nextAreaId, null);
                }

                // Returning true marks the menu click as handled, whatever item was pressed.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector_manage);
        ButterKnife.inject(this);

        codingDialog = new CodingDialog(this);
        // A timeout only shows a tip; awaitingCodingResult stays set, so a result that arrives
        // later is still reported.
        codingDialog.setOnTimeOutListener(new CodingDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                showCroutonResource(R.string.tips_coding_time_out);
            }
        });
        showLoading();
        deviceAdapter = new DeviceManageAdapter(this, deviceList);
        lvDetectors.setAdapter(deviceAdapter);
        lvDetectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The row is remembered so the returned edit can be applied to it; request code 5
                // is how onActivityResult recognises that result.
                selectedPosition = position;
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", deviceList.get(position));
                openActivityForResultWithBundle(EditRemoteViewActivity.class, bundle, 5);
            }
        });
        requestDeviceList();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the empty hint each time the screen comes back, for example after the edit
        // screen closes.
        updateEmptyState();
    }

    /**
     * Shows the list when it has entries and the no-remote text when it has none, so the two views
     * are never visible at the same time.
     */
    private void updateEmptyState() {
        if (deviceList.size() > 0) {
            lvDetectors.setVisibility(View.VISIBLE);
            layNoRemote.setVisibility(View.GONE);
        } else {
            lvDetectors.setVisibility(View.GONE);
            layNoRemote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one command for slots 1-4 and one for 5-8, then arms the reset flag and zeroes the
     * counter so the receiver rebuilds the list from exactly those two replies.
     */
    private void requestDeviceList() {
        L.logInfo("RemoteDevice", "get device");
        KCmdManage.getInstance().sendQueryRemotes(HostManage.getInstance().getSelectedHost(), 1, 4, null);
        KCmdManage.getInstance().sendQueryRemotes(HostManage.getInstance().getSelectedHost(), 5, 8, null);
        resetListPending = true;
        responseCount = 0;
    }

    /**
     * Handles three local broadcasts: remote-list replies, coding results and the host's
     * enter-coding notice.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(Constant.getRemoteDeviceStatusAction)) {
                List<DeviceInfo> list = (List<DeviceInfo>) intent.getExtras().getSerializable(Constant.extraData);
                // A reply with a null list is ignored and does not count toward the two expected
                // replies.
                if (list != null) {
                    if (resetListPending) {
                        deviceList.clear();
                        resetListPending = false;
                    }
                    for (DeviceInfo deviceInfo : list) {
                        // skip empty slots
                        if (deviceInfo.getAddress()[0] == 0 && deviceInfo.getAddress()[1] == 0 && deviceInfo.getFlag() == 0) {
                            continue;
                        } else {
                            // contains relies on DeviceInfo's equals, so an entry already present,
                            // for example from a repeated reply, is not added twice.
                            if (deviceList.contains(deviceInfo)) {
                                continue;
                            }
                            deviceList.add(deviceInfo);
                        }
                    }
                    responseCount++;
                    // both halves of the list (1-4 and 5-8) have arrived
                    if (responseCount == 2) {
                        hideLoading();
                        if (deviceList.size() != 0) {
                            // Sorting waits until both halves are in, so entries from slots 5-8
                            // are ordered together with those from 1-4.
                            Collections.sort(deviceList, deviceComparator);
                        }
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }

                }
            } else if (intent.getAction().equals(Constant.codingDetectorStatusAction)) {
                L.logInfo("remote", "BROADCAST_CODING_DEVICE_STATUS");
                // The dialog closes on any coding result, including one that was not awaited.
                codingDialog.dismiss();
                if (!awaitingCodingResult) {
                    return;
                }
                // The flag is cleared first, so a repeated result broadcast produces only one tip.
                awaitingCodingResult = false;

                HostParseInfo info = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);
                tipMessage = null;
                // Only results with code type 0x18 become tips; any other type, or a null payload,
                // leaves tipMessage null and shows nothing.
                if (info != null && info.getCodeType() == 0x18) {
                    switch (info.getCodeStatus()) {
                        case 0x01:
                            tipMessage = getString(R.string.tips_coding_success);
                            // On success the list is queried again after a delay of 1000 ms, and
                            // the new remote then appears through the normal two-reply path.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDeviceList();
                                }
                            }, 1000);
                            break;
                        case 0x02:
                            tipMessage = getString(R.string.tips_coding_had_coded);
                            break;
                        case 0x03:
                            tipMessage = getString(R.string.tips_coding_remote_device);
                            break;
                        case 0x04:
                            tipMessage = getString(R.string.tips_coding_detector_device);
                            break;
                        case 0x05:
                            tipMessage = getString(R.string.tips_coding_time_out);
                            break;
                        case 0x06:
                            tipMessage = getString(R.string.tips_coding_exit);
                            break;
                        case 0x07:
                            tipMessage = getString(R.string.tips_codding_not_allowed);
                            break;
                    }
                }
                // A status outside 0x01 to 0x07 also leaves tipMessage null, so nothing is shown.
                if (tipMessage != null) {
                    showCrouton(tipMessage);
                }
            } else if (intent.getAction().equals(Constant.deviceIfCodingAction)) {
                HostParseInfo info = (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
                if (info != null) {
                    int style = info.getEnterCodingStyle();
                    int key = info.getEnterCoding();
                    // Only this style and key pair marks coding mode. onDestroy relies on that
                    // mark to send sendExitCoding.
                    if (style == 17 && key == 0) {
                        inCodingMode = true;
                        // This check keeps a repeated notice from opening the dialog a second
                        // time.
                        if (!codingDialog.isShowing()) {
                            codingDialog.show();
                        }
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.getRemoteDeviceStatusAction);
        intentFilter.addAction(Constant.codingDetectorStatusAction);
        intentFilter.addAction(Constant.deviceIfCodingAction);
        // Registered through the app's local receiver, and onDestroy unregisters this same
        // instance.
        MyApp.registerLocalReceiver(receiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The toolbar handler in initContent treats a press on any of these items as the add
        // action.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If coding mode was entered, the host is told to leave it, and the receiver is removed
        // afterwards.
        if (inCodingMode) {
            KCmdManage.getInstance().sendExitCoding(HostManage.getInstance().getSelectedHost(), null);
        }
        MyApp.unregisterLocalReceiver(receiver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.logInfo("onActivity", "==>>" + requestCode);

        // Only the edit screen's result is handled: request code 5 from the row click, together
        // with result code 22.
        if (requestCode == 5 && resultCode == 22) {
            L.logInfo("onActivity", "==>>" + requestCode);
            // A delete flag removes the tapped row from the local list without querying the host
            // again; otherwise only the returned name is copied onto the existing entry.
            if (data.getExtras().getBoolean("delete_remote_device")) {
                // -1 means no row has been tapped, so there is nothing to remove.
                if (selectedPosition != -1) {
                    L.logInfo("onActivity", "==>>" + requestCode);
                    deviceList.remove(selectedPosition);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else {
                DeviceInfo device = (DeviceInfo) data.getExtras().getSerializable("remote_device");
                deviceList.get(selectedPosition).setName(device.getName());
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }
}
