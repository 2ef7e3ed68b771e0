/*
 * Shows the user's hosts in a swipeable list where each host can be renamed, deleted or opened,
 * adds new hosts through a separate screen, and keeps the list in step with the server. When the
 * activity is ready, the fragment wires up the toolbar and the list and shows the hosts stored
 * locally. It then asks the server for the subscribed devices, rebuilds the local HostManage store
 * from that reply, and requests each device's name. hostList is reread from HostManage on every
 * refresh, and the positions reported by list clicks index into it. Views are bound in
 * onCreateView and cleared in onDestroyView, which also removes the refresh receiver registered in
 * onActivityCreated.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.HostListAdapter;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.SubscribeDevice;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.manager.DeviceManage;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.RenameDialog;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenu;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenuCreator;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenuItem;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenuListView;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceFragment extends Fragment {

    private String tag = DeviceFragment.class.getSimpleName();
    /**
     * Created on the first refresh that finds at least one host and stays null while the list is
     * empty, which is why most callers check it before notifying.
     */
    private HostListAdapter hostAdapter;
    /**
     * Reassigned from HostManage.getAllHosts on each refreshHostList; the positions passed to the
     * swipe-menu and item-click callbacks index into this list.
     */
    private ArrayList<Host> hostList;

    /**
     * All four injected views become null after onDestroyView, so code that may run later, such as
     * refreshHostList, checks lvHostList before touching any view.
     */
    @InjectView(R.id.lvDevice)
    SwipeMenuListView lvHostList;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.topBar)
    Toolbar topBar;
    @InjectView(R.id.lay_no_device)
    RelativeLayout layNoDevice;
    /**
     * Kept in a field so the two button listeners can dismiss the same dialog that was created
     * with them.
     */
    private CustomDialog customDialog;
    /**
     * Created on first use and reused for every rename; its confirm listener is replaced on each
     * show, so it always acts on the position of the latest swipe.
     */
    private RenameDialog renameDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device, null);
        // Must run before onActivityCreated, which uses the bound toolbar, title and list straight
        // away.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载menu
        setHasOptionsMenu(true);
        // The toolbar's own title is blanked because the screen title is shown in the separate
        // title TextView.
        topBar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(topBar);
        title.setText(UIUtils.getString(R.string.title_device));
        // Every toolbar menu item opens the add-host screen; request code 7 is the value
        // onActivityResult checks for when that screen returns.
        topBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), AddHostBaseActivity.class);
                startActivityForResult(intent, 7);
                return true;
            }
        });

        for (Host host : HostManage.getInstance().getAllHosts()) {
            if (host != null) {
                L.logInfo("init_before" + host.toString());
            }
        }

        // The stored hosts are shown first so the screen is filled before the server replies;
        // fetchSubscribedDevices later replaces them and refreshes the list again.
        refreshHostList();
        fetchSubscribedDevices();
        // Sends the same subscription-list request a second time, but its reply is only logged and
        // changes nothing.
        requestSubscribeList();
        //配置菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "rename" item
                SwipeMenuItem renameItem = new SwipeMenuItem(getActivity());
                // set item background
                renameItem.setBackground(new ColorDrawable(Color.rgb(0x12, 0xA8, 0xEE)));
                renameItem.setBackgroundColorResource(R.color.colorContext);
                // set item width
                renameItem.setWidth(UIUtils.dp2px(90));
                // set item title
                renameItem.setTitle(UIUtils.getString(R.string.txt_reset_name));
                // set item title fontsize
                renameItem.setTitleSize(18);
                // set item title font color
                renameItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(renameItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE9, 0x25, 0x35)));

                // set item width
                deleteItem.setWidth(UIUtils.dp2px(90));
                // set item title
                deleteItem.setTitle(UIUtils.getString(R.string.txt_del));
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lvHostList.setMenuCreator(creator);
        lvHostList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index follows the order in which the creator added the items: 0 is rename and 1
                // is delete; any other index does nothing.
                switch (index) {
                    case 0:
                        //rename host
                        showRenameDialog(position);
                        break;
                    case 1:
                        // The confirmation text includes the name of the host at this position.
                        // Both buttons close the dialog, and only the confirm button goes on to
                        // call deleteHost.
                        customDialog = CustomDialog.createDialog(MyApp.getInstance().getCurrentActivity(),
                                UIUtils.getString(R.string.txt_delete_host),
                                getString(R.string.msg_delete_host,
                                        hostList.get(position).getName()),
                                getString(R.string.definite_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismiss();
                                        deleteHost(position);
                                    }
                                },
                                getString(R.string.cancel_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismiss();
                                    }
                                });
                        customDialog.show();
                        break;
                }
                return false;
            }
        });
        lvHostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen host is stored as the selected host in HostManage and is also put
                // into the intent under the key "host".
                HostManage.getInstance().setSelectedHost(hostList.get(position));
                Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
                intent.putExtra("host", hostList.get(position));
                startActivity(intent);
            }
        });

        // Registered here and unregistered in onDestroyView, so each view lifetime pairs one
        // registration with one removal.
        registerRefreshReceiver();
    }

    /**
     * Prefills the dialog with the host's current name and caps input at 6 characters; confirming
     * with an empty name does nothing.
     */
    private void showRenameDialog(final int position) {
        if (renameDialog == null) {
            renameDialog = new RenameDialog(getActivity());
        }
        renameDialog.setMaxLength(6);
        renameDialog.setDefaultName(hostList.get(position).getName());
        renameDialog.setOnConfirmListener(new RenameDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String name) {
                if (!TextUtils.isEmpty(name)) {
                    //重命名操作，请求服务器更新名字
                    ((HomeActivity)getActivity()).showLoading();
                    // The name is set on the list entry before the request is sent; on success the
                    // callback sets it again on the stored host it looks up by device id, and
                    // loading is hidden in both callbacks.
                    hostList.get(position).setName(name);
                    renameDeviceOnServer(hostList.get(position).getXDevice().getProductId(),
                            hostList.get(position).getXDevice().getDeviceId(), name);
                }
            }
        });
        renameDialog.show();
    }

    private void registerRefreshReceiver() {
        // Listens only for deviceChangedAction, on the app's local broadcast channel rather than a
        // system-wide one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.deviceChangedAction);
        MyApp.registerLocalReceiver(refreshReceiver, filter);
    }

    /**
     * Unsubscribes the host's device on the server. The local copy is removed only on an OK reply
     * or on errorCode4001034, which is handled exactly like success; any other error only logs and
     * leaves the list unchanged.
     */
    private void deleteHost(final int position) {
        HttpManage.getInstance().unsubscribe(MyApp.getInstance().getAppId(), hostList.get(position).getXDevice().getDeviceId(), new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                L.logInfo("delete", "code==" + code);
                if (code == HttpConstant.httpOk) {
                    // HostManage removes the host by its MAC address, then the entry is dropped
                    // from the local list by position before the views are refreshed.
                    HostManage.getInstance().removeHost(hostList.get(position).getMacAddress());
                    hostList.remove(position);
                    refreshHostList();
                    hostAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Header[] headers, final HttpManage.Error error) {
                L.logInfo("delete", "code==" + error.getCode());
                if (error.getCode() == HttpConstant.errorCode4001034) {
                    HostManage.getInstance().removeHost(hostList.get(position).getMacAddress());
                    hostList.remove(position);
                    refreshHostList();
                    hostAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更新本地主机列表，UI显示
     */
    private void refreshHostList() {
        hostList = HostManage.getInstance().getAllHosts();
        for (Host hostStatus : hostList) {
            L.logInfo("hostStatus", "status" + hostStatus.toString());
        }
        // With one or more hosts, the list is shown and the empty-state layout is hidden. With
        // zero hosts, for example after every host has been deleted, the list is hidden and the
        // no-device layout is shown instead.
        if (hostList.size() > 0) {
            // lvHostList is null once the views have been reset, so a refresh that arrives after
            // onDestroyView still rereads hostList but touches no view.
            if (lvHostList != null) {
                lvHostList.setVisibility(View.VISIBLE);
                layNoDevice.setVisibility(View.GONE);
                // The adapter is built around the list read on this first call; later calls only
                // notify it.
                if (hostAdapter == null) {
                    hostAdapter = new HostListAdapter(getActivity(), hostList);
                    lvHostList.setAdapter(hostAdapter);
                } else {
                    hostAdapter.notifyDataSetChanged();
                }
            }
        } else if (lvHostList != null) {
            lvHostList.setVisibility(View.GONE);
            layNoDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again, and rereads the list so that changes
        // made while it was hidden are shown.
        if (!hidden) {
            refreshHostList();
        }
    }

    /**
     * 向服务器获取设备的扩展字段信息，名称
     */
    private void fetchDeviceName(final String productId, final int deviceId) {
        // Reads the device's extra attributes and uses the "name" entry; the result object is cast
        // to a map of strings.
        HttpManage.getInstance().getDeviceExtraAttr(productId, deviceId, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                Map<String, String> extra = (Map<String, String>) result;
                L.logInfo("getDeviceExtraAttr", "code==" + code);
                // Skips the update when the fragment is no longer attached to an activity, or
                // when the host is gone by now.
                if (code == HttpConstant.httpOk && getHomeActivity() != null) {
                    String name = extra.get("name");
                    Host host = HostManage.getInstance().getHostByDeviceId(deviceId);
                    if (host == null) {
                        return;
                    }
                    // A missing or empty name falls back to the default host name string rather
                    // than keeping the previous name.
                    if (!TextUtils.isEmpty(name)) {
                        host.setName(name);
                        L.logInfo(productId + "==" + deviceId + "==" + name);
                    } else {
                        host.setName(UIUtils.getString(R.string.host_name_default));
                    }
                    // saveHost stores the changed name before the list is redrawn; if the adapter
                    // does not exist yet, only the store is updated.
                    HostManage.getInstance().saveHost(host);
                    if (hostAdapter != null) {
                        hostAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // On error the name stays as fetchSubscribedDevices or onActivityResult left it;
                // the failure is only logged.
                L.logInfo("getDeviceExtraAttr", "error.code==" + error.getCode());
            }
        });

    }

    /**
     * 将设备名称保存到服务器，请求结果，更新UI
     */
    private void renameDeviceOnServer(String productId, final int deviceId, final String name) {
        // getActivity is cast to HomeActivity in both callbacks, so this fragment expects to be
        // hosted by HomeActivity. On an OK reply, a success notice is shown and the new name is
        // applied to the stored host found by device id.
        HttpManage.getInstance().setDeviceExtraAttrNickName(productId, deviceId, name, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                ((HomeActivity) getActivity()).hideLoading();
                L.logInfo("setDeviceExtraAttrNickName", "code==" + code);
                if (code == HttpConstant.httpOk) {
                    ((HomeActivity) getActivity()).showAltCrouton(UIUtils.getString(R.string.tips_rename_success));
                    Host host = HostManage.getInstance().getHostByDeviceId(deviceId);
                    if (host != null) {
                        host.setName(name);
                        hostAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                L.logInfo("setDeviceExtraAttrNickName", "error.code==" + error.getCode());
                // Only errorCode5031001 and errorCode1001001 map to a hint; any other code shows
                // the notice with an empty message.
                String message = "";
                if (error.getCode() == HttpConstant.errorCode5031001) {
                    message = getString(R.string.service_err_hint);
                } else if (error.getCode() == HttpConstant.errorCode1001001) {
                    message = getString(R.string.net_err_hint);
                }
                ((HomeActivity) getActivity()).showCrouton(message);
                ((HomeActivity) getActivity()).hideLoading();
            }
        });

    }

    /**
     * 请求获取设备列表，服务器返回值
     */
    private void requestSubscribeList() {
        // Uses the app id and 0 as arguments, the same call that fetchSubscribedDevices makes.
        HttpManage.getInstance().getSubscribeList(MyApp.getInstance().getAppId(), 0, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                L.logInfo("sendGetDevice", String.valueOf(result));
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {

            }
        });
    }


    /**
     * 从服务器获取已经存在的设备，加入到本地
     */
    private void fetchSubscribedDevices() {
        // Turns each server record into an XDevice by building the JSON shape that
        // XlinkAgent.JsonToDevice reads: a protocol of 1 and a device object holding the MAC
        // address, id, product id, access key and version fields.
        HttpManage.getInstance().getSubscribeList(MyApp.getInstance().getAppId(), 0, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                List<SubscribeDevice> hosts = (List<SubscribeDevice>) result;
                L.logInfo("getdeviceError", "success code==" + code);
                List<Host> newHosts = new ArrayList<>();
                for (int i = 0; i < hosts.size(); i++) {
                    L.logInfo("getdeviceSuccess", hosts.toString() + "\n");
                    SubscribeDevice device = hosts.get(i);
                    int mcuHardVersion = device.getMcu_version();
                    int mucSoftVersion = device.getMcu_version();
                    String macAddress = device.getMac();
                    String productId = device.getProduct_id();
                    int deviceId = device.getId();
                    int accesskey = device.getAccess_key();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("protocol", 1);
                        JSONObject device_json = new JSONObject();
                        device_json.put("macAddress", macAddress);
                        device_json.put("deviceID", deviceId);
                        device_json.put("version", 2);
                        device_json.put("mcuHardVersion", mcuHardVersion);
                        device_json.put("mucSoftVersion", mucSoftVersion);
                        device_json.put("productID", productId);
                        device_json.put("accesskey", accesskey);
                        jsonObject.put("device", device_json);
                        XDevice xdevice = XlinkAgent.JsonToDevice(jsonObject);
                        Host host = new Host(xdevice);
                        // A name already stored locally for this device id is kept; otherwise a
                        // fixed default name is used until the fetchDeviceName reply arrives.
                        Host host_local = HostManage.getInstance().getHostByDeviceId(deviceId);
                        if (host_local != null && !TextUtils.isEmpty(host_local.getName())) {
                            host.setName(host_local.getName());
                        } else {
                            host.setName("KS-W1A");
                        }
                        // An online device gets state 0 and an offline one gets 110; for example,
                        // a record with is_online false is stored with state 110.
                        int state = device.isIs_online() ? 0 : 110;
                        host.setState(state);
                        host.setAccessKey(xdevice.getAccessKey());
                        DeviceManage.getInstance().refreshDevices();
                        newHosts.add(host);
                        // One name request is sent per device; its reply looks the host up by id
                        // in HostManage, which the loop below refills within this same callback.
                        fetchDeviceName(host.getXDevice().getProductId(), host.getXDevice().getDeviceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The store is cleared only after every record has been converted, then refilled,
                // so hosts that are missing from the reply disappear locally. An empty reply
                // leaves the store empty and brings up the no-device layout. Each added host is
                // also registered with XlinkAgent through initDevice.
                HostManage.getInstance().clearAll();
                for (Host host : newHosts) {
                    HostManage.getInstance().addHost(host);
                    XlinkAgent.getInstance().initDevice(host.getXDevice());
                }
                refreshHostList();
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                L.logInfo("getdeviceError", "error code==" + error.getCode());
            }
        });

    }

    /**
     * Returns null while the fragment is detached; fetchDeviceName relies on this to skip late
     * replies.
     */
    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.logInfo("deviceFragment onActivityResult");
        //当手动添加设备成功时，更新，需要进行设备名称更新
        if (requestCode == 7 && resultCode == 24) {
            int id = data.getExtras().getInt("add_devuce");
            if (id != -1) {
                Host host = HostManage.getInstance().getHostByDeviceId(id);
                // The added host must already be in HostManage; the name request and the list
                // refresh run only when it is found.
                if (host != null) {
                    fetchDeviceName(host.getXDevice().getProductId(), id);
                    refreshHostList();
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only notifies an existing adapter and does not reread hostList, so it redraws the host
     * objects the list already holds.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.deviceChangedAction)) {
                if (hostAdapter != null) {
                    hostAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, after which any view access must check for null, and then stops
        // the refresh receiver so it no longer reaches this fragment.
        ButterKnife.reset(this);
        MyApp.unregisterLocalReceiver(refreshReceiver);
    }
}
