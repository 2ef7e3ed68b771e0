/*
 * Finds a newly configured device on the local network and brings it into the app. initData starts
 * a loading animation, a scan one second later that repeats every 4.5 seconds, and a 60-second
 * timer that shows the fail page. When a scanned device's MAC matches the activity's macAddress,
 * scanning stops, the device's access key is used or a new one is written, and the device is
 * subscribed with retries. A successful subscription records the host in HostManage, selects it,
 * starts a background name lookup and shows the success page. The handler, the counters and
 * isSubscribed carry over between these callbacks.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.manager.DeviceManage;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.security.SecureRandom;
import java.util.Map;

import org.apache.http.Header;

public class AddHostScanFragment extends BaseFragment {

    @InjectView(R.id.ivWifiLoading)
    ImageView ivWifiLoading;

    /**
     * Created in initData and shared by the scan loop, the timeout, and the removals in
     * onDestroyView and onDestroy.
     */
    private Handler handler;
    /**
     * Counts failed subscription callbacks: failures one to five resubscribe, and the sixth ends
     * the attempt with the fail page.
     */
    private int subscribeFailCount;
    private final static int MAX_SUBSCRIBE_RETRY = 6;
    private boolean isSubscribed;

    /**
     * Holds the key generated for a device that reports a negative access key. It stays -1 until
     * then, and every resend in setAccessKeyOnDevice reuses it unchanged.
     */
    private int randomAccessKey = -1;
    private boolean isScanning;
    /**
     * Counts failed name lookups across fetchDeviceName retries; no retry is made after the third
     * error.
     */
    private int extraAttrErrorCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_addhost_load, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    protected void initView(View v) {

    }

    @Override
    protected void initData() {
        // The drawable set here must be an AnimationDrawable for the cast on the next line to
        // succeed.
        ivWifiLoading.setImageResource(R.drawable.wifi_load_anim);
        AnimationDrawable wifiAnimationDrawable = (AnimationDrawable) ivWifiLoading.getDrawable();
        wifiAnimationDrawable.start();
        handler = new Handler();
        // The first scan fires after 1 s and scanRunnable then re-posts itself every 4.5 s, so
        // before the 60 s timeout it runs 14 times (t = 1, 5.5, 10, ... 59.5).
        handler.postDelayed(scanRunnable, 1000);
        // Shows the fail page after 60 s unless a key or subscription path removes it first.
        handler.postDelayed(timeoutRunnable, 60000);
        // BaseFragment calls initData for every view it creates, so each new view starts with
        // fresh counters.
        subscribeFailCount = 0;
        extraAttrErrorCount = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Only the scan loop is cancelled here; the timeout runnable checks for a null activity
        // before acting.
        handler.removeCallbacks(scanRunnable);
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The next run is scheduled before scanning, so the loop keeps going even when
                // scanDevices throws and the exception is caught below.
                handler.postDelayed(this, 4500);
                L.logInfo("scan runnable", "===>>>>");
                scanDevices();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // getActivity() returns null once the fragment is detached, so a late timeout does
            // nothing then.
            if (getBaseActivity() != null) {
                getBaseActivity().showFailFragment();
            }
        }
    };

    private void scanDevices() {
        L.logInfo("scan", "000000");
        // Scans for devices with the activity's MK3229_ID product id, and results arrive through
        // scanListener. A negative return means the call failed at once.
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(getBaseActivity().MK3229_ID,scanListener);
        L.logInfo("scan", "ret==" + ret);
        if (ret < 0) {
            switch (ret) {
                // A -4 result restarts the agent when the network is available. Other negative
                // codes are only left for the next scheduled scan.
                case -4:
                    if (XlinkUtils.isNetworkAvailable()) {
                        XlinkAgent.getInstance().start();
                    }
                    break;
                default:
                    break;
            }
        } else {
            L.logInfo("scan", "扫描成功");
        }
    }

    private ScanDeviceListener scanListener = new ScanDeviceListener() {
        @Override
        public void onGotDeviceByScan(XDevice device) {
            // Runs for every device the scan reports. Only a device whose MAC equals the
            // activity's macAddress moves the flow on, and both addresses must be non-null before
            // they are compared.
            final Host host = new Host(device);
            MyLog.e("发现设备:" + device.getMacAddress(), "");
            L.logInfo("ScanDeviceListener", "发现设备");
            AddHostBaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                if (host.getMacAddress() == null) {
                    L.logInfo("ScanDeviceListener", "mac null");
                } else if (getBaseActivity().macAddress == null) {
                    L.logInfo("ScanDeviceListener", "macAddr null");
                } else {
                    if (getBaseActivity().macAddress.equals(host.getMacAddress())) {
                        // A match stops the 4.5 s loop and marks the device as found on the
                        // activity.
                        handler.removeCallbacks(scanRunnable);
                        getBaseActivity().isDeviceFound = true;
                        L.logInfo("ScanDeviceListener", "mac相等");
                        // stop scanning by clearing the listener
                        XlinkAgent.getInstance().scanDeviceByProductId(getBaseActivity().MK3229_ID , null);
                        // A negative key means the device has none yet, so a new key is written
                        // first. nextInt(800000000) gives 0..799999999, and adding 100000000 makes
                        // the range 100000000..899999999. The timeout stays armed until the
                        // subscription result arrives.
                        if (device.getAccessKey() < 0) {
                            L.logInfo("ScanDeviceListener", "AccessKey() < 0");
                            randomAccessKey = new SecureRandom().nextInt(800000000) + 100000000;
                            setAccessKeyOnDevice(device, host);
                        } else {
                            L.logInfo("ScanDeviceListener", "AccessKey() > 0");
                            // A key already on the device is reused, and the timeout is cancelled
                            // right away, before the subscription result is known.
                            host.setAccessKey(device.getAccessKey());
                            subscribeHost(host);
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    } else {
                        L.logInfo("ScanDeviceListener", "mac不相等");
                        // Any other device clears isDeviceFound, and the loop keeps scanning.
                        getBaseActivity().isDeviceFound = false;
                    }
                }
            }
        }
    };

    /**
     * Status 0 subscribes with randomAccessKey, and -100 resends the same key with no retry count
     * while the fragment is still in its activity. Any other status does nothing, so the timeout
     * shows the fail page.
     */
    private void setAccessKeyOnDevice(final XDevice xDevice, final Host host) {

        XlinkAgent.getInstance().setDeviceAccessKey(xDevice, randomAccessKey, new SetDeviceAccessKeyListener() {
            @Override
            public void onSetLocalDeviceAccessKey(XDevice device, int status, int accessKey) {
                L.logInfo("ScanDeviceListener", "onSetLocalDeviceAccessKey code==" + status);
                if (status == 0) {
                    // The host takes the key this fragment generated, not the callback's accessKey
                    // argument.
                    host.setAccessKey(randomAccessKey);
                    subscribeHost(host);
                } else if (status == -100 && getBaseActivity() != null) {
                    setAccessKeyOnDevice(xDevice, host);
                }
            }
        });
    }

    /**
     * Subscribes with the host's XDevice and key. On failure the listener calls this method again
     * at once, so each failed callback starts a new subscribeDevice call until the sixth failure.
     */
    private void subscribeHost(final Host host) {
        L.logInfo("subDevice", "开始订阅设备");
        L.logInfo("subDevice Host.toString", host.toString());
        int status = XlinkAgent.getInstance().subscribeDevice(
                host.getXDevice(), host.getAccessKey(), new SubscribeDeviceListener() {
                    @Override
                    public void onSubscribeDevice(XDevice device, int status) {
                        // Callbacks that arrive after the fragment is detached are ignored
                        // entirely, including the retry.
                        if (getBaseActivity() != null) {
                            L.logInfo("subDevice", "code===>>>" + status);
                            if (status == 0) {
                                L.logInfo("subDevice", "订阅设备成功");
                                getBaseActivity().isNetworkConfigured = true;
                                DeviceManage.getInstance().refreshDevices();
                                // The lookup is by device id. An unknown device gets the default
                                // name and is added to HostManage. For a known device, only this
                                // new Host object gets the default name, and only when its own
                                // name is empty; the stored host is not touched here.
                                Host existedHost = HostManage.getInstance().getHostByDeviceId(host.getXDevice().getDeviceId());
                                if (existedHost == null) {
                                    host.setName(getString(R.string.host_name_default));
                                    HostManage.getInstance().addHost(host);
                                } else {
                                    if (TextUtils.isEmpty(host.getName())) {
                                        host.setName(getString(R.string.host_name_default));
                                    }
                                }
                                // The device id is stored on the activity. The name lookup runs in
                                // the background and may later rename the stored host.
                                getBaseActivity().deviceId = host.getXDevice().getDeviceId();
                                fetchDeviceName(host.getXDevice().getProductId(), host.getXDevice().getDeviceId());
                                host.setState(0);
                                // The newly built Host, not the one stored in HostManage, becomes
                                // the selected host.
                                HostManage.getInstance().setSelectedHost(host);
                                handler.removeCallbacks(timeoutRunnable);
                                // show the success page only once
                                if (!isSubscribed) {
                                    isSubscribed = true;
                                    getBaseActivity().showSuccessFragment();
                                }

                            } else {
                                L.logInfo("subDevice", "订阅设备失败");
                                subscribeFailCount++;
                                // Example: failures 1 to 5 resubscribe immediately with no delay.
                                // The sixth sets isNetworkConfigured, shows the fail page and
                                // cancels the timeout.
                                if (subscribeFailCount >= MAX_SUBSCRIBE_RETRY) {
                                    getBaseActivity().isNetworkConfigured = true;
                                    getBaseActivity().showFailFragment();
                                    handler.removeCallbacks(timeoutRunnable);
                                } else {
                                    subscribeHost(host);
                                }
                            }
                        }
                    }
                });
        // Logs only the immediate return value of subscribeDevice; the outcome arrives later
        // through onSubscribeDevice.
        L.logInfo("subDevice", "status==" + status);
    }

    /**
     * Fetches the device's extra attributes over HTTP to learn its name. Each error retries
     * immediately, and all retries share extraAttrErrorCount.
     */
    private void fetchDeviceName(final String productKey, final int deviceId) {

        HttpManage.getInstance().getDeviceExtraAttr(productKey, deviceId, new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                handleExtraAttr(statusCode, response);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                L.logInfo("getDeviceExtraAttr", "error.code==" + error.getCode());
                extraAttrErrorCount++;
                // Errors 1 and 2 trigger another request; from the third error on, no further
                // request is made.
                if (extraAttrErrorCount < 3) {
                    fetchDeviceName(productKey, deviceId);
                }
            }

            public void handleExtraAttr(int statusCode, Map<String, String> response) {
                L.logInfo("getDeviceExtraAttr", "code==" + statusCode);
                // Only an HTTP OK applies the name. The name is written to the host stored in
                // HostManage under deviceId, if one exists.
                if (statusCode == HttpConstant.httpOk) {
                    String nickname = response.get("name");
                    L.logInfo("getDeviceExtraAttr", "nick_name==" + nickname);
                    Host host = HostManage.getInstance().getHostByDeviceId(deviceId);
                    if (host != null) {
                        host.setName(nickname);
                    }
                    L.logInfo(productKey + "==" + deviceId + "==" + nickname);
                }
            }
        });
    }


    /**
     * Returns null when the fragment is not attached; the cast fails if the hosting activity is
     * not an AddHostBaseActivity.
     */
    private AddHostBaseActivity getBaseActivity() {
        return (AddHostBaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the scan loop again; removeCallbacks has no effect if it was already removed in
        // onDestroyView.
        handler.removeCallbacks(scanRunnable);
    }
}
