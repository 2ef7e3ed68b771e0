/*
 * Application object that holds the login state and routes traffic from the XLink agent into the
 * app. onCreate must run first: it sets the static instance and broadcast manager, reloads appId,
 * appKey and access token through SharedPreferencesUtil, then sets up the image loader and the
 * agent and registers itself as the agent's listener. Agent callbacks arrive off the main thread
 * and are posted to mainHandler. Raw pipe data goes to ReceivePacketManage, while a pipe event
 * string becomes a PushBean whose JSON is saved as history, broadcast locally and optionally shown
 * in PushDialogActivity.
 */
package cn.aldevia.admin.karassnsecurity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.activity.PushDialogActivity;
import cn.aldevia.admin.karassnsecurity.activity.login.LoginActivity;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.bean.PushBean;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;
import cn.aldevia.admin.karassnsecurity.manager.ReceivePacketManage;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

/**
 * 应用入口：保存登录信息、本地广播，并接收 XLink 代理送来的主机数据和事件
 */
public class MyApp extends Application implements XlinkNetListener {

    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static MyApp instance;
    public static SharedPreferences preferences;
    /**
     * Used by the static broadcast helpers, which therefore work only after onCreate; these
     * broadcasts stay inside this process.
     */
    private static LocalBroadcastManager broadcastManager;

    /**
     * Agent callbacks come on the agent's own threads; posting through this handler makes packet
     * dispatch, history writes and host state changes run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int appId;
    private String appKey;
    private String accessToken;
    /**
     * Only stored and returned here; it is whatever the last setCurrentActivity call passed.
     */
    private Activity currentActivity;
    /**
     * The tone playAlarm started, or null; stopRingtone stops and clears it, so at most one tone
     * from this class plays at a time.
     */
    private Ringtone ringtone;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // A stored appId of 0 or an empty key leaves the app logged out, as isLoggedIn judges it.
        appId = SharedPreferencesUtil.getInt(Constant.appId, 0);
        appKey = SharedPreferencesUtil.getString(Constant.appKey, "");
        accessToken = SharedPreferencesUtil.getString(Constant.accessTokenKey, "");

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The agent is initialised before it is configured and before this listener is added.
        XlinkAgent.init(this);
        XlinkAgent.getInstance().setCloudServer(getString(R.string.server_url));
        XlinkAgent.getInstance().addXlinkListener(this);
    }

    public static void sendLocalBroadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        broadcastManager.registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        broadcastManager.unregisterReceiver(receiver);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Setting the key logs in at once with the current appId, so call setAppId first; setAppId
     * alone never logs in.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
        relogin();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Held in memory only; HttpManage reads it for each authenticated request and
     * RefreshTokenService replaces it after each refresh.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The access token plays no part: a non-zero appId and a non-empty key are enough.
     */
    public boolean isLoggedIn() {
        return appId != 0 && appKey != null && !"".equals(appKey);
    }

    /**
     * 用当前的 appId 和授权码重新登录 XLink 云端
     */
    public void relogin() {
        // Without credentials this does nothing.
        if (isLoggedIn()) {
            XlinkAgent.getInstance().login(appId, appKey);
        }
    }

    /**
     * 清除登录信息；传入 Activity 时打开登录页
     */
    public void logout(Activity activity) {
        // Memory and storage are both cleared, so the next onCreate also starts logged out.
        appId = 0;
        appKey = "";
        accessToken = "";
        SharedPreferencesUtil.putInt(Constant.appId, 0);
        SharedPreferencesUtil.putString(Constant.appKey, "");
        SharedPreferencesUtil.putString(Constant.accessTokenKey, "");
        XlinkAgent.getInstance().logout();
        // With a null activity only the credentials are cleared and no screen changes.
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * 播放设置中选择的铃声，未选择时用系统默认报警铃声
     */
    public void playAlarm() {
        // Stopping first keeps a second alarm from playing on top of the first.
        stopRingtone();
        String ring = SharedPreferencesUtil.getString(Constant.ringKey, "");
        // The stored value is a ringtone URI string; an empty string, which is also the default,
        // selects the system alarm tone.
        Uri uri = "".equals(ring) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(ring);
        ringtone = RingtoneManager.getRingtone(this, uri);
        // RingtoneManager.getRingtone can return null for a URI it cannot open; then nothing plays
        // and ringtone stays null.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Receivers of deviceChangedAction read the MAC under deviceMac and the state under status.
     */
    public void sendDeviceStateBroadcast(String mac, int state) {
        Intent intent = new Intent(Constant.deviceChangedAction);
        intent.putExtra(Constant.deviceMac, mac);
        intent.putExtra(Constant.status, state);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onRecvPipeData(XDevice xDevice, byte flags, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The byte array is handed on as received, without a copy.
                ReceivePacketManage.getInstance().dispatchRawData(data);
            }
        });
    }

    /**
     * 主机上报的事件，内容为 "通道,事件码,yyMMddHHmmss"
     */
    @Override
    public void onRecvPipeSyncData(final XDevice xDevice, byte flags, byte[] data) {
        // Decoded with the platform default charset and split on the agent thread: "5,17,"
        // followed by a 12-digit time gives channel "5", event "17" and the time string.
        final String[] event = new String(data).split(",");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onHostEvent(xDevice, event[0], event[1], event[2]);
            }
        });
    }

    /**
     * Runs on the main thread, posted by onRecvPipeSyncData.
     */
    private void onHostEvent(XDevice xDevice, String channel, String event, String time) {
        Host host = HostManage.getInstance().getHost(xDevice);
        PushBean pushBean = new PushBean();
        // The name from HostManage is preferred; the agent's device name is used for hosts
        // HostManage does not know.
        pushBean.setTitle(host != null ? host.getName() : xDevice.getDeviceName());
        // extra, url and imageUrl carry channel, event code and time; XlinkUtils.parseContent
        // reads them back from these same fields, so both sides must change together.
        pushBean.setExtra(channel);
        pushBean.setUrl(event);
        pushBean.setImageUrl(time);
        pushBean.setContent(PCManage.getInstance().getCombinedName(channel, event));
        // This one JSON string is both the history content and the broadcast payload.
        String pushValue = new Gson().toJson(pushBean);

        HistoryInfo history = new HistoryInfo(xDevice.getDeviceId(), pushBean.getTitle(), pushValue, time, 0);
        NotifyManage.getInstance().addHistory(history);

        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setFromId(xDevice.getDeviceId());
        hostParseInfo.setPushValue(pushValue);
        // Receivers of devicePushStatusAction get the device id and the same JSON in a
        // HostParseInfo under extraData.
        Intent intent = new Intent(Constant.devicePushStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        sendLocalBroadcast(intent);

        // pushOpenKey defaults to true, so the dialog shows unless the setting was stored as
        // false.
        if (SharedPreferencesUtil.getBoolean(Constant.pushOpenKey, true)) {
            Intent dialogIntent = new Intent(this, PushDialogActivity.class);
            dialogIntent.putExtra("history", history);
            // Required because the activity is started from the application context rather than
            // from an activity.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        }
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, final int state) {
        // The host is looked up on the agent thread; devices HostManage does not know are ignored.
        final Host host = HostManage.getInstance().getHost(xDevice);
        if (host != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // State 0 is kept as 0; any other value is stored as -1.
                    host.setState(state == 0 ? 0 : -1);
                }
            });
        }
    }
}
