/*
 * Gives each Robolectric job test a fresh world. Before each test it starts a local account server
 * on the port of the app's configured server URL, one alarm host and the XLink agent. After each
 * test it stops them and unregisters every local broadcast receiver. Helpers replay what earlier
 * visits would have left behind: a kept login, a host that was scanned, keyed, subscribed and
 * connected, and a relaunch through the splash screen. Most steps are asynchronous, so each helper
 * starts a call and then pumps the main looper with waitFor until a callback fills a shared slot.
 */
package cn.aldevia.admin.karassnsecurity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import accountserver.AccountServer;
import alarmhost.AlarmHostStandIn;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.activity.SplashActivity;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the account server and the alarm host stand-ins on loopback for a job test, and gives
 * the steps that a user's earlier visits leave behind: an account, a login, a subscribed host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * The main host announces this MAC, and addConnectedHost(int) picks the host out of scan
     * results by matching it.
     */
    protected static final String HOST_MAC = "ACCF23A1B2C3";
    protected static final int HOST_ID = 1001;
    protected static final String SECOND_MAC = "ACCF23D4E5F6";
    protected AccountServer server;
    protected AlarmHostStandIn alarmHost;
    /** A second host at another address, once startSecondHost ran. */
    protected AlarmHostStandIn secondHost;

    @Before
    public void startStandIns() throws Exception {
        // The server listens on the same port the app's configured server URL names, so the app's
        // requests to that port reach it.
        server = new AccountServer(new URL(MyApp.getInstance().getString(R.string.server_url)).getPort());
        server.start();
        alarmHost = new AlarmHostStandIn(MyApp.getInstance().getString(R.string.product_id), HOST_MAC, HOST_ID);
        alarmHost.start();
        XlinkAgent.getInstance().start();
        // The crouton queue is static: one left showing by an earlier test would hold back new ones.
        Crouton.cancelAllCroutons();
    }

    @After
    public void stopStandIns() throws Exception {
        XlinkAgent.getInstance().stop();
        alarmHost.stop();
        if (secondHost != null) {
            secondHost.stop();
            // The scan list is cleared only when startSecondHost set it, so the next test scans
            // its default addresses again.
            System.clearProperty("xlink.scan.host");
        }
        server.stop();
        // The local broadcast manager is process-wide: the screens a test leaves open must not
        // hear the broadcasts of later tests.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(MyApp.getInstance());
        // LocalBroadcastManager offers no public way to list its receivers, so the private
        // mReceivers map is read by reflection; its keys are the registered receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // The keys are copied to an array first, because unregisterReceiver removes entries from
        // the same map during the loop.
        for (Object receiver : ((Map<?, ?>) receivers.get(broadcasts)).keySet().toArray()) {
            broadcasts.unregisterReceiver((BroadcastReceiver) receiver);
        }
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds of a 20 ms sleep give the 5 s limit, plus whatever time idling takes.
        for (int i = 0; i < 250; i++) {
            // Runs the queued main-thread tasks, so callbacks posted to the main thread can make
            // the condition true.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The six-digit code of the last text message to phone, as the user reads it. */
    protected String smsCode(String phone) {
        List<String> sms = server.messagesTo(phone);
        // Takes the first six-digit run in the newest message: for "code 123456, valid 5 min" it
        // returns 123456. With no message at all, get(-1) throws before any match is tried.
        Matcher m = Pattern.compile("\\d{6}").matcher(sms.get(sms.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    /** Registers a phone account and logs in as LoginActivity keeps a login. */
    protected void signUpAndLogIn(String phone, String pwd) throws Exception {
        // One slot holds either the response or the error. Each waitFor ends as soon as any
        // callback fills it, so the slot is reset to null before the next request.
        final Object[] result = new Object[1];
        HttpManage.ResultCallback<String> done = new HttpManage.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String response) {
                result[0] = response;
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                result[0] = error;
            }
        };
        HttpManage.getInstance().obtainVerifyCode(phone, done);
        waitFor(() -> result[0] != null);
        result[0] = null;
        HttpManage.getInstance().registerUserByMobile(phone, "nick", smsCode(phone), pwd, done);
        waitFor(() -> result[0] != null);
        result[0] = null;
        HttpManage.getInstance().login(phone, pwd, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object response) {
                result[0] = response;
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        Map<String, String> map = (Map<String, String>) result[0];
        // The same values go both to preferences and to MyApp, so the kept login and the running
        // app's state agree.
        SharedPreferencesUtil.putString(Constant.loginUsernameKey, phone);
        SharedPreferencesUtil.putString(Constant.loginPasswordKey, pwd);
        SharedPreferencesUtil.putString(Constant.accessTokenKey, map.get("access_token"));
        SharedPreferencesUtil.putInt(Constant.appId, Integer.parseInt(map.get("user_id")));
        SharedPreferencesUtil.putString(Constant.appKey, map.get("authorize"));
        MyApp.getInstance().setAccessToken(map.get("access_token"));
        MyApp.getInstance().setAppId(Integer.parseInt(map.get("user_id")));
        MyApp.getInstance().setAppKey(map.get("authorize"));
    }

    /** Starts a second alarm host at 127.0.0.2, which the scan list names too. */
    protected void startSecondHost() throws Exception {
        // Both loopback addresses are listed, so scans reach the main host as well as the new one.
        System.setProperty("xlink.scan.host", "127.0.0.1,127.0.0.2");
        secondHost = new AlarmHostStandIn(MyApp.getInstance().getString(R.string.product_id), SECOND_MAC, 1002, "127.0.0.2");
        secondHost.start();
    }

    protected Host addConnectedHost(int accessKey) throws Exception {
        return addConnectedHost(HOST_MAC, accessKey);
    }

    /**
     * The alarm host with that MAC found by a scan, keyed, subscribed by the logged-in user and
     * connected, as adding it left it; it is the selected host.
     */
    protected Host addConnectedHost(final String mac, int accessKey) throws Exception {
        final XDevice[] found = new XDevice[1];
        XlinkAgent.getInstance().scanDeviceByProductId(MyApp.getInstance().getString(R.string.product_id), new ScanDeviceListener() {
            @Override
            public void onGotDeviceByScan(XDevice device) {
                if (mac.equals(device.getMacAddress())) {
                    // Other devices found by the same scan are ignored.
                    found[0] = device;
                }
            }
        });
        waitFor(() -> found[0] != null);
        waitFor(() -> XlinkAgent.getInstance().isConnectedOuterNet());
        // Integer.MIN_VALUE marks that no subscribe result has arrived yet; every real code,
        // including the required 0, differs from it.
        final int[] subscribed = {Integer.MIN_VALUE};
        XlinkAgent.getInstance().setDeviceAccessKey(found[0], accessKey, null);
        XlinkAgent.getInstance().subscribeDevice(found[0], accessKey, (device, code) -> subscribed[0] = code);
        waitFor(() -> subscribed[0] != Integer.MIN_VALUE);
        assertEquals(0, subscribed[0]);
        // The Host is built only after a successful subscribe, with the same accessKey, and it is
        // added and selected before the connect starts.
        final Host host = new Host(found[0]);
        host.setAccessKey(accessKey);
        HostManage.getInstance().addHost(host);
        HostManage.getInstance().setSelectedHost(host);
        XlinkAgent.getInstance().connectDevice(found[0], accessKey, null);
        // Waits until the host reports state 0, which this base treats as connected.
        waitFor(() -> host.getState() == 0);
        return host;
    }

    /**
     * The app started again from the launcher with the kept login: a new process's XLink agent,
     * with nothing connected, SplashActivity and then Home, once the agent is logged in to the cloud.
     */
    protected static HomeActivity relaunch() throws Exception {
        // Stopping the agent and rerunning MyApp.onCreate leaves no connections, while preferences
        // still hold the login stored by signUpAndLogIn.
        XlinkAgent.getInstance().stop();
        MyApp.getInstance().onCreate();
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> XlinkAgent.getInstance().isConnectedOuterNet());
        // Advances the main looper's clock by 2 s, so work the splash posted with a delay runs
        // before its started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, HomeActivity.class);
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the following start;
        // if nothing was started, the null intent makes getComponent throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
