/*
 * Runs full command round trips. An AlarmHostStandIn is started, found by an XLink scan on its
 * product id, given the access key and connected, then registered with HostManage as the selected
 * host. Each test sends one command through KCmdManage and waits for the local broadcast its reply
 * produces. Broadcasts are collected per action, keeping only the latest intent, and await removes
 * what it returns, so a second wait on the same action needs a fresh broadcast. setUp must reach
 * the connected state before any test sends.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import alarmhost.AlarmHostStandIn;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.bean.ArmHistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Commands sent with KCmdManage go over the XLink stand-in to the alarm-host stand-in, and its
 * replies come back as the broadcasts the screens listen for.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHostRoundTripTest {

    private static final String PRODUCT = "a3f1c2d4e5b60718293a4b5c6d7e8f90";
    /**
     * The same key is set on the Host bean and passed to XLink's access-key and connect calls.
     */
    private static final int KEY = 123456789;
    /** Its second byte is 0x7e, so escaping moves the message id of every frame to this host. */
    private static final int DEVICE_ID = 0x7e03e9;

    private AlarmHostStandIn alarmHost;
    private Host host;
    /**
     * Keeps the latest intent per action; a repeat broadcast overwrites one that has not been
     * awaited yet.
     */
    private final Map<String, Intent> received = new ConcurrentHashMap<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.put(intent.getAction(), intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        alarmHost = new AlarmHostStandIn(PRODUCT, "ACCF23A1B2C3", DEVICE_ID);
        alarmHost.start();
        IntentFilter filter = new IntentFilter();
        // Only these seven actions are captured, so a test waiting for any other action would time
        // out.
        for (String action : new String[]{Constant.generalStatusAction, Constant.delaySetStatusAction, Constant.deviceDefenceStatusAction,
                Constant.devicePushStatusAction, Constant.securityStatusAction, Constant.armHistoryStatusAction, Constant.innerAlarmStatusAction}) {
            filter.addAction(action);
        }
        MyApp.registerLocalReceiver(receiver, filter);
        XlinkAgent.getInstance().start();
        final XDevice[] found = new XDevice[1];
        XlinkAgent.getInstance().scanDeviceByProductId(PRODUCT, new ScanDeviceListener() {
            @Override
            public void onGotDeviceByScan(XDevice device) {
                found[0] = device;
            }
        });
        for (int i = 0; i < 100 && found[0] == null; i++) idle();
        assertNotNull(found[0]);
        host = new Host(found[0]);
        host.setAccessKey(KEY);
        HostManage.getInstance().addHost(host);
        HostManage.getInstance().setSelectedHost(host);
        // The key is set on the device before connectDevice uses it; neither call is given a
        // listener.
        XlinkAgent.getInstance().setDeviceAccessKey(found[0], KEY, null);
        XlinkAgent.getInstance().connectDevice(found[0], KEY, null);
        // Waits until the Host reports state 0 after connecting, the state the tests start from.
        for (int i = 0; i < 100 && host.getState() != 0; i++) idle();
        assertEquals(0, host.getState());
    }

    @After
    public void tearDown() {
        MyApp.unregisterLocalReceiver(receiver);
        XlinkAgent.getInstance().stop();
        alarmHost.stop();
    }

    @Test
    public void armDelaySetIsReadBack() throws Exception {
        KCmdManage.getInstance().sendSetArmDelay(host, 7, null);
        HostParseInfo general = (HostParseInfo) await(Constant.generalStatusAction).getSerializableExtra(Constant.extraData);
        // The general reply names the command it answers as a signed byte, so -123 is 0x85. A
        // result of 0 is expected for the accepted setting.
        assertEquals(-123, general.getGeneralId());
        assertEquals(0, general.getGeneralResult());

        KCmdManage.getInstance().sendQueryDelays(host, null);
        HostParseInfo delay = (HostParseInfo) await(Constant.delaySetStatusAction).getSerializableExtra(Constant.extraData);
        assertEquals(7, delay.getArmDelay());
    }

    @Test
    public void armingIsPushedAndKeptInTheHistory() throws Exception {
        KCmdManage.getInstance().sendArmHomeOff(host, null);
        HostParseInfo result = (HostParseInfo) await(Constant.deviceDefenceStatusAction).getSerializableExtra(Constant.extraData);
        // The operation result reports defence status 3 and success flag 0. A push from the host's
        // own device id carries event 3401, and the later status query reports 1.
        assertEquals(3, result.getDefenceStatus());
        assertEquals(0, result.getIsDefenceOK());
        HostParseInfo push = (HostParseInfo) await(Constant.devicePushStatusAction).getSerializableExtra(Constant.extraData);
        assertEquals(DEVICE_ID, push.getFromId());
        assertTrue(push.getPushValue().contains("3401"));

        KCmdManage.getInstance().sendQuerySystemStatus(host, null);
        HostParseInfo status = (HostParseInfo) await(Constant.securityStatusAction).getSerializableExtra(Constant.extraData);
        assertEquals(1, status.getDefenceStatus());

        // An answered frame is not sent again: resends would arm again and log more events.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Exactly one record, with event 0x34 0x01 matching the code pushed above, must be in the
        // history.
        KCmdManage.getInstance().sendQueryAlarmHistory(host, 1, 5, null);
        List<ArmHistoryInfo> history = (List<ArmHistoryInfo>) await(Constant.armHistoryStatusAction).getSerializableExtra(Constant.extraData);
        assertEquals(1, history.size());
        assertArrayEquals(new byte[]{0x34, 0x01}, history.get(0).getEventCode());
    }

    @Test
    public void sirenVolumeSetAloneIsReadBack() throws Exception {
        KCmdManage.getInstance().sendSetInnerAlarmVolume(host, 3, null);
        assertEquals(0, ((HostParseInfo) await(Constant.generalStatusAction).getSerializableExtra(Constant.extraData)).getGeneralResult());
        KCmdManage.getInstance().sendQueryInnerAlarm(host, null);
        assertEquals(3, ((HostParseInfo) await(Constant.innerAlarmStatusAction).getSerializableExtra(Constant.extraData)).getVolArm());
    }

    @Test
    public void aSendErrorReachesTheListenerOfTheDefaultTimingArms() {
        // With the agent stopped, the send fails at once. Nothing is idled, so the listener must
        // already have received -4 when sendDefaultTimingArms returns.
        XlinkAgent.getInstance().stop();
        final int[] result = {0};
        KCmdManage.getInstance().sendDefaultTimingArms(host, code -> result[0] = code);
        assertEquals(-4, result[0]);
    }

    @Test
    public void pipeResultsForNoStoredTaskStillSetTheHostsState() {
        // A fresh SendTask holds no task for message id -1. The codes are fed in order ending with
        // 0, and the host must read state 0 afterwards.
        for (int code : new int[]{1, 5, -100, 0}) {
            new SendTask().sendPipeListener.onSendLocalPipeData(host.getXDevice(), code, -1);
        }
        assertEquals(0, host.getState());
    }

    /** Runs the main looper until the action has been broadcast (at most 2 s). */
    private Intent await(String action) throws InterruptedException {
        // Allows at most 100 rounds, about two seconds. Removing the intent keeps it from
        // satisfying a later wait for the same action.
        for (int i = 0; i < 100 && !received.containsKey(action); i++) idle();
        Intent intent = received.remove(action);
        assertNotNull(action, intent);
        return intent;
    }

    private static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        Thread.sleep(20);
    }
}
