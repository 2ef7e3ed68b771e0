/*
 * Drives the programme screens opened from the control screen's programme tab and checks what the
 * host saves by closing each screen and opening it again. `openProgrammeTab` logs in, adds a host
 * and shows the control screen with the programme tab selected. The helpers `open`, `screen`,
 * `back`, `returnTo` and `close` move through the screens and hand results back down by hand.
 * `crouton`, `toast` and `coding` wait for what a screen shows. Every controller built is kept in
 * `screens` and destroyed after the test, except those a test already closed.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;
import cn.aldevia.admin.karassnsecurity.widget.WheelView;
import cn.aldevia.admin.karassnsecurity.widget.dialog.CodingDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The programme screens, opened from the control screen's programme tab, against the alarm-host stand-in. */
public class ProgrammeJobsTest extends JobTestBase {

    /**
     * Open controllers in opening order; close removes an entry, so closeScreens never destroys a
     * screen twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The control screen, open for the whole test, from which each programme screen is started.
     */
    private DeviceControlActivity control;

    @Before
    public void openProgrammeTab() throws Exception {
        signUpAndLogIn("13300000001", "pass1234");
        Intent intent = new Intent(MyApp.getInstance(), DeviceControlActivity.class);
        // addConnectedHost returns the host it added, which the screen receives in the "host"
        // extra.
        intent.putExtra("host", addConnectedHost(24681357));
        control = show(Robolectric.buildActivity(DeviceControlActivity.class, intent));
        control.findViewById(R.id.btnProgramme).performClick();
    }

    /** Closes the screens this test opened, as the user leaves them. */
    @After
    public void closeScreens() {
        // Newest first; only screens still in the list are destroyed, since close takes out the
        // ones already gone.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    private <T extends Activity> T show(ActivityController<T> screen) {
        // Recorded before setup, so the screen is destroyed after the test even if setup fails.
        screens.add(screen);
        return screen.setup().get();
    }

    /** The screen the given one started last. */
    private <T extends Activity> T screen(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and checks that it is for the expected
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent));
    }

    /** The screen a programme row opens, once the host has answered the queries it sends. */
    private <T extends Activity> T open(Activity from, int row, Class<T> type) throws Exception {
        from.findViewById(row).performClick();
        T screen = screen(from, type);
        // The latest dialog right after setup is the screen's loading dialog, whose closing means
        // the host has answered.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return screen;
    }

    private static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.titleBar)).getMenu().performIdentifierAction(item, 0);
    }

    /** The user leaves the screen. */
    private void close(Activity screen) {
        // Matches the screen by identity; does nothing if the screen is not in the list.
        for (ActivityController<?> opened : screens) {
            if (opened.get() == screen) {
                screens.remove(opened);
                opened.pause().stop().destroy();
                // Returns right after the removal, since going on with the loop would walk a list
                // changed under it.
                return;
            }
        }
    }

    /** The screen has finished: what it returns reaches the one below, and it goes. */
    private void returnTo(Activity screen, Activity below) {
        // The screen must already be finishing, as after back or a delete.
        assertTrue(screen.isFinishing());
        // The screen's own intent stands for the request, and its result code and data go to the
        // screen below.
        shadowOf(below).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        close(screen);
    }

    /** The user presses back. */
    private void back(Activity screen, Activity below) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(screen, below);
    }

    private static View row(Activity screen, int list, int position) {
        ListView listView = (ListView) screen.findViewById(list);
        // getView with no view to reuse builds a new row for the position, so rows beyond those on
        // screen can be read or tapped too.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; null if none.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        // The loop only runs for view groups, so a plain view that does not match ends in null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the crouton, then lets it go by. */
    private static void crouton(Activity screen, int text) throws Exception {
        // The crouton is found as a view in the screen's decor view showing that text.
        waitFor(() -> find(screen.getWindow().getDecorView(), screen.getString(text)) != null);
        // Five seconds on the main looper let the crouton go, so a later check cannot match this
        // one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void toast(int text) throws Exception {
        waitFor(() -> MyApp.getInstance().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean coding() {
        // True only while the latest dialog is a CodingDialog that is still showing.
        return ShadowDialog.getLatestDialog() instanceof CodingDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The add item, then the coding dialog the host's answer opens. */
    private static void startCoding(Activity screen) throws Exception {
        // The add item asks the host to start coding; the dialog opens only after the host agrees.
        menu(screen, R.id.action_add);
        waitFor(ProgrammeJobsTest::coding);
    }

    @Test
    public void armAtTimeSchedulesAreEditedSavedAndReadBack() throws Exception {
        ArmAtTimeActivity arm = open(control, R.id.rlArmAtTime, ArmAtTimeActivity.class);
        // The first schedule starts at 00:00.
        assertEquals("00:00", text(row(arm, R.id.lv_timingarm_list, 0), R.id.tv_arm_time));

        shadowOf((ListView) arm.findViewById(R.id.lv_timingarm_list)).performItemClick(0);
        TimingArmEditActivity edit = screen(arm, TimingArmEditActivity.class);
        edit.findViewById(R.id.lay_arm).performClick();
        View pop = shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.wv_select)).setCurrentItem(7);
        ((WheelView) pop.findViewById(R.id.wv_select_minute)).setCurrentItem(30);
        pop.findViewById(R.id.tv_done).performClick();
        edit.findViewById(R.id.lay_cycle).performClick();
        SelectCycleWeeksActivity weeks = screen(edit, SelectCycleWeeksActivity.class);
        // Rows 1 and 6 of the week list are toggled on, which the saved schedule shows as two day
        // labels.
        row(weeks, R.id.week_list, 1).findViewById(R.id.lay).performClick();
        row(weeks, R.id.week_list, 6).findViewById(R.id.lay).performClick();
        // Each back hands its result one screen down: the weeks to the edit screen, then the edit
        // screen to the schedule list.
        back(weeks, edit);
        back(edit, arm);
        // The second schedule's switch is turned on here and read back open later.
        row(arm, R.id.lv_timingarm_list, 1).findViewById(R.id.cb_switch).performClick();
        menu(arm, R.id.action_save);
        // The toast appears only once the host has taken the save.
        toast(R.string.tips_save_success);
        close(arm);

        // A new screen must read everything back from the host.
        ArmAtTimeActivity again = open(control, R.id.rlArmAtTime, ArmAtTimeActivity.class);
        View first = row(again, R.id.lv_timingarm_list, 0);
        // Arm time, disarm time and the chosen days are joined with spaces into one string.
        assertEquals("07:30 00:00 周一 周六", text(first, R.id.tv_arm_time) + " " + text(first, R.id.tv_disarm_time) + " " + text(first, R.id.tv_cycle_date));
        assertTrue(((SwitchButton) row(again, R.id.lv_timingarm_list, 1).findViewById(R.id.cb_switch)).isOpen());
    }

    /** The names of the checked areas. */
    private static String checkedAreas(Activity home) {
        // Reads the first 16 rows; a checked row adds its name and a space, and trim drops the
        // last space, so no checked rows give "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            View area = row(home, R.id.lvArmArea, i);
            if (((CheckBox) area.findViewById(R.id.cb)).isChecked()) names.append(text(area, R.id.txt)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void homeArmAreasAreSavedAndReadBack() throws Exception {
        control.findViewById(R.id.rlArmingList).performClick();
        CatalogArmActivity catalog = screen(control, CatalogArmActivity.class);
        HomeArmActivity home = open(catalog, R.id.lay_arm_home, HomeArmActivity.class);
        // No areas are checked at first.
        assertEquals("", checkedAreas(home));
        // Rows 1 and 10 are checked, shown later as the second and eleventh areas.
        row(home, R.id.lvArmArea, 1).findViewById(R.id.lay).performClick();
        row(home, R.id.lvArmArea, 10).findViewById(R.id.lay).performClick();
        menu(home, R.id.action_save);
        toast(R.string.tips_save_success);
        close(home);

        assertEquals("防区2 防区11", checkedAreas(open(catalog, R.id.lay_arm_home, HomeArmActivity.class)));
        // The arm-home-off list is separate: the areas saved above do not appear in it.
        HomeArmActivity other = open(catalog, R.id.lay_arm_home_off, HomeArmActivity.class);
        assertEquals("", checkedAreas(other));
        // That screen has no menu items, so it cannot be saved.
        assertEquals(0, ((Toolbar) other.findViewById(R.id.titleBar)).getMenu().size());
    }

    @Test
    public void detectorIsCodedRenamedAndDeleted() throws Exception {
        DetectorManageActivity manage = open(control, R.id.rlDetectorManage, DetectorManageActivity.class);
        // The empty-list view shows while no detector is paired.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.lay_no_detector).getVisibility());
        startCoding(manage);
        // false marks the pressed device as a detector; true, below, marks a remote.
        alarmHost.pressDevice(false, 0x0A0B0C);
        crouton(manage, R.string.tips_coding_success);
        // The coding dialog is gone once pairing succeeds.
        assertFalse(coding());
        waitFor(() -> manage.findViewById(R.id.lay_no_detector).getVisibility() == View.GONE);
        // A new detector gets a default name followed by its two-digit number.
        assertEquals("探测器 01", text(row(manage, R.id.lvDetectors, 0), R.id.tvName));

        shadowOf((ListView) manage.findViewById(R.id.lvDetectors)).performItemClick(0);
        EditDetectorViewActivity edit = screen(manage, EditDetectorViewActivity.class);
        edit.findViewById(R.id.layRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etName)).setText("客厅窗户门磁探测器");
        rename.findViewById(R.id.dialog_confirm).performClick();
        // The name comes back one character shorter than typed, cut to the length the name may
        // take, and is shown with the number.
        assertEquals("客厅窗户门磁探测 01", text(edit.getWindow().getDecorView(), R.id.tvDetectorName));
        // Type item 5 is chosen; the reopened list shows it as the fifth entry of
        // R.array.type_device.
        shadowOf((ListView) edit.findViewById(R.id.lvDetectorTypes)).performItemClick(5);
        menu(edit, R.id.action_save);
        toast(R.string.tips_save_success);
        // The list picks up the new name from the edit screen's result.
        back(edit, manage);
        assertEquals("客厅窗户门磁探测 01", text(row(manage, R.id.lvDetectors, 0), R.id.tvName));
        close(manage);

        DetectorManageActivity again = open(control, R.id.rlDetectorManage, DetectorManageActivity.class);
        View detector = row(again, R.id.lvDetectors, 0);
        String fire = again.getResources().getStringArray(R.array.type_device)[5];
        assertEquals("客厅窗户门磁探测 01 " + fire, text(detector, R.id.tvName) + " " + text(detector, R.id.tvType));
        shadowOf((ListView) again.findViewById(R.id.lvDetectors)).performItemClick(0);
        EditDetectorViewActivity delete = screen(again, EditDetectorViewActivity.class);
        delete.findViewById(R.id.btnDelete).performClick();
        // The confirm dialog's button is found by its text and pressed.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete.getString(R.string.definite_text)).performClick();
        waitFor(delete::isFinishing);
        // Deleting finishes the edit screen; its result reaches the list, which then has no rows.
        returnTo(delete, again);
        assertEquals(0, count(again, R.id.lvDetectors));
    }

    @Test
    public void remoteIsCodedRenamedAndDeleted() throws Exception {
        RemoteCtrManageActivity manage = open(control, R.id.rlControlManage, RemoteCtrManageActivity.class);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.lay_no_remote).getVisibility());
        startCoding(manage);
        // true marks a remote, so this screen accepts it.
        alarmHost.pressDevice(true, 0x0102);
        crouton(manage, R.string.tips_coding_success);
        waitFor(() -> manage.findViewById(R.id.lay_no_remote).getVisibility() == View.GONE);
        assertEquals("遥控器 01", text(row(manage, R.id.lvDetectors, 0), R.id.tvName));

        shadowOf((ListView) manage.findViewById(R.id.lvDetectors)).performItemClick(0);
        EditRemoteViewActivity edit = screen(manage, EditRemoteViewActivity.class);
        edit.findViewById(R.id.layRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = (EditText) rename.findViewById(R.id.etName);
        // A part of a longer text goes in cut to the 16-byte limit.
        field.getText().append("-Front door keyfob", 1, 18);
        assertEquals("Front door keyfo", field.getText().toString());
        field.setText("Keyfob");
        rename.findViewById(R.id.dialog_confirm).performClick();
        menu(edit, R.id.action_save);
        toast(R.string.tips_save_success);
        back(edit, manage);
        // The confirmed name is shown with the remote's two-digit number.
        assertEquals("Keyfob 01", text(row(manage, R.id.lvDetectors, 0), R.id.tvName));
        close(manage);

        RemoteCtrManageActivity again = open(control, R.id.rlControlManage, RemoteCtrManageActivity.class);
        assertEquals("Keyfob 01", text(row(again, R.id.lvDetectors, 0), R.id.tvName));
        shadowOf((ListView) again.findViewById(R.id.lvDetectors)).performItemClick(0);
        EditRemoteViewActivity delete = screen(again, EditRemoteViewActivity.class);
        delete.findViewById(R.id.btnDelete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete.getString(R.string.definite_text)).performClick();
        waitFor(delete::isFinishing);
        returnTo(delete, again);
        assertEquals(0, count(again, R.id.lvDetectors));
    }

    /** Detectors 1..count paired earlier, addresses 0x0A00nn, as the app saves them on the host. */
    private static void detectorsOnHost(int count) {
        for (int i = 1; i <= count; i++) {
            DetectorDeviceInfo detector = new DetectorDeviceInfo();
            detector.setAreaId((byte) i);
            detector.setAddress(new byte[]{0x0A, 0, (byte) i});
            detector.setFlag((byte) 1);
            detector.setType(new byte[]{0x11, 0});
            detector.setName("D" + i);
            KCmdManage.getInstance().sendDetectorInfo(HostManage.getInstance().getSelectedHost(), detector, null);
        }
    }

    @Test
    public void codingFailuresAndTimeOutsAreShown() throws Exception {
        detectorsOnHost(1);
        DetectorManageActivity detectors = open(control, R.id.rlDetectorManage, DetectorManageActivity.class);
        startCoding(detectors);
        // 0x0A0001 is detector 1's address from detectorsOnHost(1), so the host reports it as
        // already coded.
        alarmHost.pressDevice(false, 0x0A0001);
        crouton(detectors, R.string.tips_coding_had_coded);
        // Any coding failure closes the coding dialog.
        assertFalse(coding());
        startCoding(detectors);
        // A remote pressed while the detector screen is coding is refused.
        alarmHost.pressDevice(true, 0x0102);
        crouton(detectors, R.string.tips_coding_remote_device);
        startCoding(detectors);
        // Thirty seconds on the main looper with nothing pressed end the coding.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(coding());
        crouton(detectors, R.string.tips_coding_time_out);
        // This property is set only for the add inside the try and cleared in finally, so it
        // cannot leak into later tests.
        System.setProperty("alarmhost.coding.ms", "1000");
        try {
            menu(detectors, R.id.action_add);
            // That add ends in the same time-out crouton.
            crouton(detectors, R.string.tips_coding_time_out);
        } finally {
            System.clearProperty("alarmhost.coding.ms");
        }
        // Still only the detector added before the screen opened.
        assertEquals(1, count(detectors, R.id.lvDetectors));
        // Leaving the screen while coding takes the host out of coding: a detector pressed later is not paired.
        startCoding(detectors);
        close(detectors);

        RemoteCtrManageActivity remotes = open(control, R.id.rlControlManage, RemoteCtrManageActivity.class);
        // Pressed while nothing is coding, so this detector is not paired.
        alarmHost.pressDevice(false, 0x0A0B0D);
        startCoding(remotes);
        alarmHost.pressDevice(false, 0x0A0B0C);
        // A detector pressed while the remote screen is coding is refused.
        crouton(remotes, R.string.tips_coding_detector_device);
        assertEquals(View.VISIBLE, remotes.findViewById(R.id.lay_no_remote).getVisibility());
        close(remotes);
        // Still one detector: neither the press after leaving coding on the detector screen nor
        // the press before coding here paired anything.
        assertEquals(1, count(open(control, R.id.rlDetectorManage, DetectorManageActivity.class), R.id.lvDetectors));
    }

    @Test
    public void fullListsTakeNoMoreDevices() throws Exception {
        // Sixteen detectors and eight remotes fill both lists on the host.
        detectorsOnHost(16);
        for (int i = 1; i <= 8; i++) {
            DeviceInfo remote = new DeviceInfo();
            remote.setAreaId((byte) i);
            remote.setAddress(new byte[]{1, (byte) i});
            remote.setFlag((byte) 1);
            remote.setName("R" + i);
            KCmdManage.getInstance().sendDeviceInfo(HostManage.getInstance().getSelectedHost(), remote, null);
        }
        DetectorManageActivity detectors = open(control, R.id.rlDetectorManage, DetectorManageActivity.class);
        // Waits until all 16 rows have loaded.
        waitFor(() -> count(detectors, R.id.lvDetectors) == 16);
        // The last row shows detector 16's name and number.
        assertEquals("D16 16", text(row(detectors, R.id.lvDetectors, 15), R.id.tvName));
        menu(detectors, R.id.action_add);
        // With the list full, add shows a crouton and no coding starts.
        crouton(detectors, R.string.tips_detector_full);
        assertFalse(coding());
        close(detectors);

        RemoteCtrManageActivity remotes = open(control, R.id.rlControlManage, RemoteCtrManageActivity.class);
        // Remote numbers are shown with two digits, so remote 8 reads 08.
        assertEquals("R8 08", text(row(remotes, R.id.lvDetectors, 7), R.id.tvName));
        menu(remotes, R.id.action_add);
        crouton(remotes, R.string.tips_remote_full);
        assertFalse(coding());
    }
}
