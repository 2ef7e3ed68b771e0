/*
 * Walks the add-host flow of AddHostBaseActivity. It covers the device-list menu through to the
 * new host listed on home, and a host that keeps its access key. It also covers the paths that
 * stop early: key requests left unanswered, no Wi-Fi, an empty password, and no host answering.
 * connectWifi sets the phone's reported network before the screen reads it, and link drives the
 * screen from its first step to the search. Screens started by the app are only recorded, so the
 * tests build them from the recorded intent and hand results back by hand.
 */
package cn.aldevia.admin.karassnsecurity.activity.addHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class AddHostTest extends JobTestBase {

    @Test
    public void addsAHostFromTheDeviceListMenu() throws Exception {
        signUpAndLogIn("13500000001", "secret1");
        connectWifi("Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home must show its empty device layout and have the outer network connected before a
        // host can be added.
        waitFor(() -> home.findViewById(R.id.lay_no_device).isShown() && XlinkAgent.getInstance().isConnectedOuterNet());
        home.findViewById(R.id.lay_alarm).performClick();
        // The alarm tab is opened once while there is no host, so the end of the test can check it
        // is brought up to date.
        home.findViewById(R.id.lay_device).performClick();
        shadowOf(getMainLooper()).idle();
        Toolbar bar = (Toolbar) home.findViewById(R.id.topBar);
        // The add item of the toolbar menu starts the add screen for a result.
        bar.getMenu().performIdentifierAction(R.id.action_add, 0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AddHostBaseActivity.class.getName(), started.intent.getComponent().getClassName());
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class, started.intent).setup().get();

        link(add, "pass1234");
        waitFor(() -> add.findViewById(R.id.btnComplete) != null);
        // The host received the network name and the password typed on the screen.
        assertArrayEquals(new String[]{"Home", "pass1234"}, alarmHost.wifi());
        add.findViewById(R.id.btnComplete).performClick();

        assertTrue(add.isFinishing());
        // The result is not delivered on its own, so the add screen's result code and intent are
        // passed back to home.
        shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView list = (ListView) home.findViewById(R.id.lvDevice);
        // The device list must hold exactly one row, showing the default host name.
        waitFor(() -> list.isShown() && list.getChildCount() == 1
                && home.getString(R.string.host_name_default).equals(text(list.getChildAt(0), R.id.name)));
        // The alarm tab, first seen with no host, lists the new one.
        home.findViewById(R.id.lay_alarm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ListView) home.findViewById(R.id.lvHost)).getAdapter().getCount());
    }

    @Test
    public void aHostWithAnAccessKeyKeepsIt() throws Exception {
        HostManage.getInstance().clearAll(); // no host on the phone yet, as after a fresh install
        signUpAndLogIn("13500000002", "secret1");
        // relogin brings up the SDK connection that the scan and the key change below use.
        MyApp.getInstance().relogin();
        XDevice[] found = new XDevice[1];
        XlinkAgent.getInstance().scanDeviceByProductId(MyApp.getInstance().getString(R.string.product_id), d -> found[0] = d);
        waitFor(() -> found[0] != null);
        int[] set = {-1};
        // An access key is set on the found device; a status of 0 in the callback is what the wait
        // treats as success.
        XlinkAgent.getInstance().setDeviceAccessKey(found[0], 123456789, (d, status, key) -> set[0] = status);
        waitFor(() -> set[0] == 0 && XlinkAgent.getInstance().isConnectedOuterNet());
        connectWifi("Home");
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class).setup().get();

        link(add, "pass1234");
        waitFor(() -> add.findViewById(R.id.btnComplete) != null);
        // After linking, the selected host carries the key set before, not a new one.
        assertEquals(123456789, HostManage.getInstance().getSelectedHost().getAccessKey());
    }

    @Test
    public void unansweredKeyRequestsStopWithTheFailPage() throws Exception {
        alarmHost.ignoreKeyRequests();
        connectWifi("Home");
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class).setup().get();
        link(add, "pass1234");
        waitFor(() -> alarmHost.keyRequests() > 0);
        // Advancing the clock 65 seconds lets the screen's timeout run while key requests stay
        // unanswered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(add.getString(R.string.lbl_retry), text(add.getWindow().getDecorView(), R.id.btnConnect));
        // The short sleeps give requests already underway time to arrive, so the count is stable
        // before it is compared.
        Thread.sleep(200);
        int sent = alarmHost.keyRequests();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(200);
        // No further key request arrives after the fail page, even 30 seconds of looper time
        // later.
        assertEquals(sent, alarmHost.keyRequests());
    }

    @Test
    public void withoutWifiOnlyClosing() {
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class).setup().get();
        // Without Wi-Fi, the first step leads to a page whose finish button only closes the
        // screen.
        add.findViewById(R.id.btn).performClick();
        shadowOf(getMainLooper()).idle();
        add.findViewById(R.id.btnFinish).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void anEmptyPasswordGoesNowhere() {
        connectWifi("Home");
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class).setup().get();
        add.findViewById(R.id.btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Home", text(add.getWindow().getDecorView(), R.id.tvWifiSSID));
        // With the password field empty, connect does nothing, and the field stays shown.
        add.findViewById(R.id.btnConnect).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(add.findViewById(R.id.etHostPsw).isShown());
    }

    @Test
    public void noHostAnsweringFailsAndRetryStartsOver() throws Exception {
        alarmHost.stop();
        connectWifi("Home");
        AddHostBaseActivity add = Robolectric.buildActivity(AddHostBaseActivity.class).setup().get();
        add.findViewById(R.id.btn).performClick();
        shadowOf(getMainLooper()).idle();
        ((TextView) add.findViewById(R.id.etHostPsw)).setText("pass1234");
        add.findViewById(R.id.btnConnect).performClick();
        shadowOf(getMainLooper()).idle();
        // 60 seconds with no host answering ends on the fail page, whose connect button reads
        // retry.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(add.getString(R.string.lbl_retry), text(add.getWindow().getDecorView(), R.id.btnConnect));
        add.findViewById(R.id.btnConnect).performClick();
        shadowOf(getMainLooper()).idle();
        // Retry starts over at the password step.
        assertTrue(add.findViewById(R.id.etHostPsw).isShown());
    }

    /** The phone on a Wi-Fi network as the system reports it: the active network and the SSID in quotes. */
    private static void connectWifi(String ssid) {
        Context app = MyApp.getInstance();
        // The active network is reported as connected Wi-Fi, which the screen reads before it asks
        // for the password.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The connection info holding the SSID is given to WifiManager, so the screen shows that
        // name.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** From the first screen through the Wi-Fi password to the connect step, and on to the scan when a host links. */
    private static void link(AddHostBaseActivity add, String password) throws Exception {
        add.findViewById(R.id.btn).performClick();
        shadowOf(getMainLooper()).idle();
        ((TextView) add.findViewById(R.id.etHostPsw)).setText(password);
        add.findViewById(R.id.btnConnect).performClick();
        // Connect starts the link; the wait ends when the status text reads searching.
        waitFor(() -> add.getString(R.string.lbl_searching).equals(text(add.getWindow().getDecorView(), R.id.tvConnecting)));
        // One more second lets the search step post its work.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A missing view gives null instead of an exception, so waits and asserts can run before
        // the view exists.
        return view == null ? null : view.getText().toString();
    }
}
