/*
 * Checks two screens of the alarm tab against a host raised by alarmHost. WarnListActivity must
 * show the host's event log newest first, and AlarmListActivity must open area arming only for a
 * connected host. The setup clears the NotifyManage and HostManage singletons, whose state
 * outlives a single test, before logging in and adding one connected host. The tests raise events
 * and then wait on view or host state, because the answers arrive later, off the test's own call.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.programme.AlarmListActivity;
import cn.aldevia.admin.karassnsecurity.activity.programme.CatalogArmActivity;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Alarm history of a host, host list for area arming. */
public class AlarmHistoryJobsTest extends JobTestBase {

    /**
     * The connected host added before each test; the second test reads its state once alarmHost
     * stops.
     */
    private Host host;

    @Before
    public void loggedInWithHost() throws Exception {
        // Both managers are process-wide instances, so they are emptied first; a host or message
        // left by an earlier test would change the counts checked below.
        NotifyManage.getInstance().clearInstance();
        HostManage.getInstance().clearAll();
        signUpAndLogIn("13600000003", "secret12");
        host = addConnectedHost(1234);
    }

    @Test
    public void warnListShowsTheHostLogNewestFirst() throws Exception {
        // An empty log: the host answers with no records.
        WarnListActivity empty = Robolectric.buildActivity(WarnListActivity.class).setup().get();
        // With nothing raised yet, the screen ends in its no-alarm layout once the host's empty
        // answer arrives.
        waitFor(() -> empty.findViewById(R.id.lay_no_alarm).getVisibility() == View.VISIBLE);
        // The dialog shown last, presumably the one shown while the log loads, must be closed by
        // the time the empty answer is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Detector 1 was named earlier on the detector screen.
        DetectorDeviceInfo door = new DetectorDeviceInfo();
        // This detector is given a name, so that the rows for the events raised from 0101 show
        // Door instead of a name from PCManage.
        door.setAreaId((byte) 1);
        door.setAddress(new byte[]{1, 2, 3});
        door.setType(new byte[]{0, 1});
        door.setName("Door");
        KCmdManage.getInstance().sendDetectorInfo(host, door, null);
        alarmHost.raiseEvent("0101", "1131");
        String first = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        // The first event and the five below must differ in their stored second, so the wait runs
        // until the clock reaches the next second. Without it, all six could share one timestamp,
        // and the strict check at the end would fail.
        waitFor(() -> !new SimpleDateFormat("yyMMddHHmmss").format(new Date()).equals(first));
        // Raised in this order, these appear on the list reversed. The last one, from 0101, is the
        // first row, and the one raised above is the sixth.
        String[][] events = {{"0000", "3401"}, {"0001", "1401"}, {"0102", "1120"}, {"0000", "3441"}, {"0101", "1100"}};
        for (String[] event : events) {
            alarmHost.raiseEvent(event[0], event[1]);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String hostName = UIUtils.getString(R.string.host_name_default);
        // Home must have the host from the server under its default name before the alarm tab
        // lists it.
        waitFor(() -> HostManage.getInstance().getHostByDeviceId(HOST_ID) != null
                && hostName.equals(HostManage.getInstance().getHostByDeviceId(HOST_ID).getName()));
        home.findViewById(R.id.lay_alarm).performClick();
        // The tab switch posts work to the main looper, so it is run before the host list is read.
        shadowOf(getMainLooper()).idle();
        ListView hosts = (ListView) home.findViewById(R.id.lvHost);
        assertEquals(hostName, text(hosts.getAdapter().getView(0, null, hosts), R.id.name));
        // Tapping the single host opens its warn list; next returns the activity home started.
        hosts.performItemClick(hosts.getAdapter().getView(0, null, hosts), 0, 0);
        WarnListActivity warn = next(home, WarnListActivity.class);
        ListView list = (ListView) warn.findViewById(R.id.lvArmHistory);
        // Six rows are expected: the one event raised before the second changed plus the five
        // raised after it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, warn.findViewById(R.id.lay_no_alarm).getVisibility());
        // The expected rows, newest first: each row pairs the source name with the message text
        // for one raised event, in reverse order of raising.
        String[][] rows = {
                {"Door", warn.getString(R.string.txt_alarm_treat)},
                {PCManage.getInstance().getName("0000"), warn.getString(R.string.txt_arm_home)},
                {PCManage.getInstance().getName("0102"), warn.getString(R.string.txt_alarm_urgent)},
                {PCManage.getInstance().getName("0001"), warn.getString(R.string.txt_arm_cancel)},
                {PCManage.getInstance().getName("0000"), warn.getString(R.string.txt_arm_home_off)},
                {"Door", warn.getString(R.string.txt_alarm_around)}};
        // The times read as yy-MM-dd HH:mm:ss, and any year below 99 sorts under this string. So
        // the first row passes the order check, e.g. 23-05-01 10:00:00 compares below 99.
        String before = "99";
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(hostName, text(row, R.id.tvDeviceName));
            assertEquals(rows[i][0], text(row, R.id.tvType));
            assertEquals(rows[i][1], text(row, R.id.tvMsgInfo));
            String time = text(row, R.id.time);
            // Each time must match the display pattern and be no later than the row above it;
            // equal times are allowed, as the five later events can share one second.
            assertTrue(time.matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && time.compareTo(before) <= 0);
            before = time;
        }
        // After the loop, before holds the last row's time, which must be strictly earlier than
        // the first row's; this holds only because of the wait for the second to change.
        assertTrue(before.compareTo(text(list.getAdapter().getView(0, null, list), R.id.time)) < 0);
    }

    @Test
    public void alarmListOpensAreaArmingOfTheTappedConnectedHostOnly() throws Exception {
        // A second host is started and added as connected, so the list holds two rows.
        startSecondHost();
        addConnectedHost(SECOND_MAC, 4321);
        ActivityController<AlarmListActivity> controller = Robolectric.buildActivity(AlarmListActivity.class).setup();
        AlarmListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lvAlarmList);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter order of the two hosts is not fixed, so the position of HOST_MAC is looked
        // up rather than assumed.
        int first = HOST_MAC.equals(((Host) list.getAdapter().getItem(0)).getMacAddress()) ? 0 : 1;
        View row = list.getAdapter().getView(first, null, list);
        assertEquals(HOST_MAC, text(row, R.id.name));
        // A host that answers shows the online label in its status field.
        assertEquals(screen.getString(R.string.txt_online), text(row, R.id.status));
        list.performItemClick(row, first, 0);
        CatalogArmActivity arming = next(screen, CatalogArmActivity.class);
        // The arming screen is titled with the MAC of the tapped host.
        assertEquals(HOST_MAC, ((TextView) arming.findViewById(R.id.title)).getText().toString());
        // Back on the list, the host selected before is selected again.
        controller.pause().resume();
        assertEquals(SECOND_MAC, HostManage.getInstance().getSelectedHost().getMacAddress());

        alarmHost.stop();
        // Stopping alarmHost takes the first host offline; its state leaves 0 only after the loss
        // is noticed, hence the wait.
        waitFor(() -> host.getState() != 0);
        row = list.getAdapter().getView(first, null, list);
        // The row is built again, as a view built earlier keeps its old status.
        assertEquals(screen.getString(R.string.txt_offline), text(row, R.id.status));
        list.performItemClick(row, first, 0);
        // Tapping an offline host starts nothing, so no activity is recorded.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Reads the text of a TextView inside a row; the id must name a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
