/*
 * Runs the home screen end to end against the test base's server and alarm hosts: tab switching,
 * the exit prompt on back, alarm messages and their unread badge, the host list with online status
 * and per-host control, and renaming and deleting hosts. Each test starts from the @Before state
 * of one logged-in account with one connected host, drives views directly and then waits on polled
 * conditions, because results arrive asynchronously. Private helpers read rows straight from list
 * adapters and search view trees by text, so no assertion depends on the list having laid out its
 * children.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.RenameDialog;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home tabs, messages, host list, rename, delete. */
public class HomeJobsTest extends JobTestBase {

    /**
     * Resolved from resources when each test instance is built; a host with no name of its own is
     * listed under this text.
     */
    private final String defaultName = UIUtils.getString(R.string.host_name_default);

    /**
     * Drops the cached NotifyManage instance and the host list before logging in, so each test
     * starts with exactly one host; openHome relies on this when it waits for a count of 1.
     */
    @Before
    public void loggedInWithHost() throws Exception {
        NotifyManage.getInstance().clearInstance();
        HostManage.getInstance().clearAll();
        signUpAndLogIn("13600000002", "secret12");
        addConnectedHost(1234);
    }

    @Test
    public void tabsSwitchAndBackAsksToExit() throws Exception {
        // Raised before the activity opens, so the badge must already show an unread message on
        // first display.
        raiseAndWait("0101", "1131");
        HomeActivity home = openHome(defaultName);
        assertEquals(View.VISIBLE, home.findViewById(R.id.unread_msg_number).getVisibility());

        // Device comes last so the loop ends back on the first tab; each click must leave exactly
        // one of the tagged fragments visible, and that tag's fragment must be the only visible
        // one.
        int[] tabs = {R.id.lay_msg, R.id.lay_alarm, R.id.lay_mine, R.id.lay_device};
        String[] shown = {"f1", "f2", "f3", "f0"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(getMainLooper()).idle();
            for (String tag : shown) {
                Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
                assertEquals(tag.equals(shown[i]), fragment != null && fragment.isVisible());
            }
        }

        // Back on the home screen must not close it but raise the confirm dialog carrying the exit
        // text.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit_app_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void messagesNewestFirstAndReadOneByOne() throws Exception {
        HomeActivity home = openHome(defaultName);
        home.findViewById(R.id.lay_msg).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layNoMsg).getVisibility());
        // The empty-list placeholder is checked before any event, then two events are raised on
        // different channels.
        String first = raiseAndWait("0101", "1131");
        // Waits until the clock's yyMMddHHmmss string moves past the first event's time, so the
        // second event gets a later, distinct timestamp and the newest-first order can be
        // observed.
        waitFor(() -> !new SimpleDateFormat("yyMMddHHmmss").format(new Date()).equals(first));
        String second = raiseAndWait("0000", "3401");
        ListView list = (ListView) home.findViewById(R.id.lvMsg);
        assertEquals(View.VISIBLE, list.getVisibility());

        View newest = row(list, 0);
        assertEquals(defaultName, text(newest, R.id.tvDeviceName));
        assertEquals(PCManage.getInstance().getName("0000"), text(newest, R.id.tvDeviceType));
        assertEquals(PCManage.getInstance().getEventName("3401"), text(newest, R.id.tvMsgInfo));
        // The stored time is 12 digits taken two at a time, so "240101090000" must be displayed as
        // "24-01-01 09:00:00".
        assertEquals(second.replaceAll("(..)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6"), text(newest, R.id.time));
        View older = row(list, 1);
        assertEquals(PCManage.getInstance().getName("0101"), text(older, R.id.tvDeviceType));
        assertEquals(PCManage.getInstance().getEventName("1131"), text(older, R.id.tvMsgInfo));
        assertEquals(home.getString(R.string.txt_i_know), text(older, R.id.btnRead));

        // The older message is marked first; row is re-read afterwards because each call builds a
        // fresh view from the adapter's current data.
        older.findViewById(R.id.btnRead).performClick();
        assertEquals(home.getString(R.string.txt_msg_read), text(row(list, 1), R.id.btnRead));
        shadowOf(getMainLooper()).idle();
        // One message is still unread, so the badge stays; only marking the second hides it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.unread_msg_number).getVisibility());
        row(list, 0).findViewById(R.id.btnRead).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.unread_msg_number).getVisibility());
    }

    @Test
    public void unreadCountComesBackFromTheNotifyTable() {
        NotifyManage notify = NotifyManage.getInstance();
        // Both entries start unread, so the unread count begins at 2.
        notify.addHistory(new HistoryInfo(HOST_ID, "a", "{}", "240101080000", 0));
        notify.addHistory(new HistoryInfo(HOST_ID, "b", "{}", "240101090000", 0));
        // Marking the same entry twice must lower the count only once, from 2 to 1.
        notify.markRead(notify.getHistory().get(1));
        notify.markRead(notify.getHistory().get(1));
        assertEquals(1, notify.getUnreadCount());
        assertEquals(1, notify.getHistory().get(1).getRead());
        // clearInstance discards only the cached instance; the next getInstance reloads the stored
        // history, which must keep the newest-first order and each entry's read flag.
        notify.clearInstance();

        NotifyManage reloaded = NotifyManage.getInstance();
        assertEquals(1, reloaded.getUnreadCount());
        assertEquals("240101090000", reloaded.getHistory().get(0).getTime());
        assertEquals(0, reloaded.getHistory().get(0).getRead());
        assertEquals(1, reloaded.getHistory().get(1).getRead());
    }

    @Test
    public void hostListShowsServerHostsOnlineAndEachTapControlsItsHost() throws Exception {
        // The second host is registered the same way as the first, so the list must hold two rows,
        // both with the default name.
        startSecondHost();
        addConnectedHost(SECOND_MAC, 4321);
        HomeActivity home = relaunch();
        ListView list = (ListView) home.findViewById(R.id.lvDevice);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && defaultName.equals(text(row(list, 0), R.id.name)) && defaultName.equals(text(row(list, 1), R.id.name)));
        assertEquals(View.GONE, home.findViewById(R.id.lay_no_device).getVisibility());
        Set<String> controlled = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            assertEquals(home.getString(R.string.txt_online), text(row(list, i), R.id.status));
            // Each tap must start the control screen with that row's Host in the "host" extra;
            // collecting the MAC addresses in a set proves the two rows lead to different hosts.
            list.performItemClick(row(list, i), i, 0);
            Intent intent = shadowOf(home).getNextStartedActivity();
            controlled.add(((Host) intent.getSerializableExtra("host")).getMacAddress());
            // The control screen is built from the captured intent, and arming must be confirmed
            // by the status text before the next row is tried.
            DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
            control.findViewById(R.id.layArmHome).performClick();
            waitFor(() -> control.getString(R.string.txt_arm_home).equals(text(control.getWindow().getDecorView(), R.id.tv_arm_status)));
        }
        assertEquals(new HashSet<>(Arrays.asList(HOST_MAC, SECOND_MAC)), controlled);

        // With the second host stopped, a new home screen must mark only that host offline; rows
        // are matched by the adapter item's MAC because their order is not fixed.
        secondHost.stop();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.lvDevice);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            boolean stopped = SECOND_MAC.equals(((Host) shown.getAdapter().getItem(i)).getMacAddress());
            assertEquals(again.getString(stopped ? R.string.txt_offline : R.string.txt_online), text(row(shown, i), R.id.status));
        }
    }

    @Test
    public void renamedHostKeepsItsNameOnTheServer() throws Exception {
        HomeActivity home = openHome(defaultName);
        EditText field = rename(home);
        assertEquals(defaultName, field.getText().toString());
        // The field starts with the current name; confirming "Garage" must show the success tip
        // and update the first row.
        field.setText("Garage");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> find(home.getWindow().getDecorView(), home.getString(R.string.tips_rename_success)) != null);
        assertEquals("Garage", text(row((ListView) home.findViewById(R.id.lvDevice), 0), R.id.name));

        // A fresh activity waiting for "Garage" shows that the new name survives beyond the first
        // screen's list.
        HomeActivity again = openHome("Garage");
        assertEquals("Garage", rename(again).getText().toString());
    }

    @Test
    public void renameIgnoresAnEmptyNameAndShowsNetworkError() throws Exception {
        HomeActivity home = openHome(defaultName);
        // A name made only of spaces is refused: the rename dialog stays the latest dialog and the
        // stored name keeps its default.
        rename(home).setText("  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
        assertEquals(defaultName, HostManage.getInstance().getHostByDeviceId(HOST_ID).getName());

        // With the server stopped, confirming a valid name must show the network error tip and
        // close the dialog; the server is started again before the test ends.
        server.stop();
        rename(home).setText("Garage");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> find(home.getWindow().getDecorView(), home.getString(R.string.net_err_hint)) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.start();
    }

    @Test
    public void deletedHostLeavesListAndServer() throws Exception {
        HomeActivity home = openHome(defaultName);
        ((SwipeMenuListView) home.findViewById(R.id.lvDevice)).performMenuItemClick(0, 1);
        // Menu item 1 of row 0 opens a confirmation whose message carries the host's name; the
        // button is found by its text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(find(confirm.getWindow().getDecorView(), home.getString(R.string.msg_delete_host, defaultName)) != null);
        find(confirm.getWindow().getDecorView(), home.getString(R.string.definite_text)).performClick();

        // After deletion the list is hidden, the placeholder shown, the host gone from HostManage,
        // the alarm tab empty, and a new activity also shows no host.
        waitFor(() -> home.findViewById(R.id.lay_no_device).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.lvDevice).getVisibility());
        assertNull(HostManage.getInstance().getHostByDeviceId(HOST_ID));
        home.findViewById(R.id.lay_alarm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_no_alarm).getVisibility());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.lay_no_device).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logoutWhileAnAddedHostsNameLoads() throws Exception {
        HomeActivity home = openHome(defaultName);
        // Visiting the mine tab and coming back puts the device tab's toolbar on screen, so the
        // add action can be invoked from its menu.
        home.findViewById(R.id.lay_mine).performClick();
        home.findViewById(R.id.lay_device).performClick();
        shadowOf(getMainLooper()).idle();
        ((Toolbar) home.findViewById(R.id.topBar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        // The add screen's result is delivered with request code 24 and the host id under
        // Constant.addDeviceKey; logging out straight after must still finish the activity.
        shadowOf(home).receiveResult(add, 24, new Intent().putExtra(Constant.addDeviceKey, HOST_ID));
        home.findViewById(R.id.lay_mine).performClick();
        home.findViewById(R.id.btnLogout).performClick();
        // Waits real time before draining the main looper, so callbacks posted during that window
        // run too.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** Returns the stored event's time. */
    private String raiseAndWait(String channel, String event) throws Exception {
        // The history size is captured before raising, so the wait ends only when a new entry is
        // stored; index 0 is then the newest entry.
        int count = NotifyManage.getInstance().getHistory().size();
        alarmHost.raiseEvent(channel, event);
        waitFor(() -> NotifyManage.getInstance().getHistory().size() > count);
        return NotifyManage.getInstance().getHistory().get(0).getTime();
    }

    /**
     * Waits until the list holds exactly one row showing hostName, which makes the returned screen
     * ready for row and menu clicks.
     */
    private HomeActivity openHome(String hostName) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.lvDevice);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && hostName.equals(text(row(list, 0), R.id.name)));
        return home;
    }

    /** Swipe menu item 0 of the first host: the rename dialog's field. */
    private static EditText rename(HomeActivity home) {
        ((SwipeMenuListView) home.findViewById(R.id.lvDevice)).performMenuItemClick(0, 0);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etName);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data each time.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the argument, or
     * null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
