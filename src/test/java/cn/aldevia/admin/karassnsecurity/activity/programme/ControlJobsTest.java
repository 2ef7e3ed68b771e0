/*
 * Drives the device control screen's remote and programme tabs and the programme screens they
 * open, as a user would, against `alarmHost`. Each test signs up, adds a connected host, and opens
 * the control screen with `openControl`. Every screen opened goes into `screens` so that
 * `closeScreens` can destroy it after the test. Many tests change a setting, destroy the screen
 * and open a new one, so the value shown afterwards must come back from the host.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.DeviceControlActivity;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;
import cn.aldevia.admin.karassnsecurity.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The control screen's two tabs and the programme screens, driven as a user does against
 * the alarm-host stand-in.
 */
public class ControlJobsTest extends JobTestBase {

    /**
     * Controller of the control screen opened last; tests destroy it to reopen the screen, or
     * recreate it.
     */
    private ActivityController<DeviceControlActivity> controller;
    /**
     * Every controller this test built, in opening order, so they can be torn down in reverse.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void hostAdded() throws Exception {
        // Runs before each test, so each test starts logged in with one connected, selected host.
        signUpAndLogIn("13400000021", "pass1234");
        addConnectedHost(13572468);
    }

    /** The control screen, opened as DeviceFragment's tap on the selected host opens it. */
    private DeviceControlActivity openControl() {
        // The selected host travels in the "host" extra, which is the only way the screen learns
        // which host to control.
        Intent intent = new Intent(MyApp.getInstance(), DeviceControlActivity.class);
        intent.putExtra("host", HostManage.getInstance().getSelectedHost());
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent);
        screens.add(controller);
        // setup() runs the screen up to resumed, so its queries to the host are already sent when
        // it returns.
        return controller.setup().get();
    }

    /** The screen that the given one started last, created and resumed (closed after the test). */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // screen started, not this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The programme tab's row tapped, and the screen it opens. */
    private <T extends Activity> T programme(DeviceControlActivity control, int row, Class<T> screen) {
        control.findViewById(R.id.btnProgramme).performClick();
        control.findViewById(row).performClick();
        return started(control, screen);
    }

    /** Screens left open would go on taking the next test's broadcasts. */
    @After
    public void closeScreens() {
        // Newest first, so a screen is destroyed before the one that opened it; screens a test
        // already destroyed itself are passed over.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return MyApp.getInstance().getString(id);
    }

    /** The siren volume's name as the screens list it. */
    private static String volume(int level) {
        // level is an index into R.array.vol; 0 is the first name.
        return MyApp.getInstance().getResources().getStringArray(R.array.vol)[level];
    }

    /** The loading dialog a screen shows until the host answers, once it is gone. */
    private static Dialog waitForLoadingGone() throws Exception {
        // Takes whichever dialog is latest at the call, so it must be called right after the
        // screen opens and before anything else shows a dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return loading;
    }

    /** The colour a view stands on: the first opaque colour background from the view up. */
    private static int behind(View view) {
        // Walks up the parents, passing over views with no colour background or with a fully
        // transparent one (alpha 0).
        while (!(view.getBackground() instanceof ColorDrawable) || Color.alpha(((ColorDrawable) view.getBackground()).getColor()) == 0) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return MyApp.getInstance().getResources().getColor(id);
    }

    @Test
    public void remoteControlShowsTheHostsStatusAndGoingOffline() throws Exception {
        DeviceControlActivity control = openControl();
        // The tab labels read on the strip behind them, the selected one in a colour of its own.
        TextView remote = (TextView) control.findViewById(R.id.btnControl);
        TextView programme = (TextView) control.findViewById(R.id.btnProgramme);
        // Each tab label's colour must differ from the colour it stands on, and the two labels
        // must differ from each other.
        assertNotEquals(behind(remote), remote.getCurrentTextColor());
        assertNotEquals(behind(programme), programme.getCurrentTextColor());
        assertNotEquals(remote.getCurrentTextColor(), programme.getCurrentTextColor());
        control.findViewById(R.id.layArmHome).performClick();
        // The arm time leaves the zero label only once the host has answered the arm-home request.
        waitFor(() -> !text(control, R.id.tvArmTime).equals(str(R.string.lbl_zero_arm_time)));
        String armTime = text(control, R.id.tvArmTime);
        // Destroying the screen means the next one can only learn the status from the host.
        controller.pause().stop().destroy();

        DeviceControlActivity again = openControl();
        // Status, arm time and volume (first level) must all come back from the host on the new
        // screen.
        waitFor(() -> text(again, R.id.tv_arm_status).equals(str(R.string.txt_arm_home))
                && text(again, R.id.tvArmTime).equals(armTime) && text(again, R.id.tvVol).equals(volume(0)));
        assertEquals(str(R.string.txt_online), text(again, R.id.tvIsWifiOnline));
        ImageView signal = (ImageView) again.findViewById(R.id.ivWifiSignal);
        // Online shows the fullest signal icon.
        assertEquals(R.mipmap.remote_wifi_signal3_ic, shadowOf(signal.getDrawable()).getCreatedFromResId());

        // With the host gone, the open screen has to notice on its own and switch to offline with
        // the empty signal icon.
        alarmHost.stop();
        waitFor(() -> text(again, R.id.tvIsWifiOnline).equals(str(R.string.txt_offline)));
        assertEquals(R.mipmap.remote_wifi_signal0_ic, shadowOf(signal.getDrawable()).getCreatedFromResId());

        // Turned, the screen keeps one fragment per tab.
        controller.recreate();
        // Null slots are filtered out before counting.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
    }

    @Test
    public void armOperationsShowTheHostsResultAndReadBack() throws Exception {
        DeviceControlActivity control = openControl();
        TextView alarm = (TextView) control.findViewById(R.id.tvArm);
        // Disarming home first gives a known state before the alarm step.
        control.findViewById(R.id.layArmOffHome).performClick();
        waitFor(() -> text(control, R.id.tv_arm_status).equals(str(R.string.txt_arm_home_off)));
        control.findViewById(R.id.layAlarm).performClick();
        // The alarm row's text turns colorContext once the host reports the alarm, and goes back
        // to grey_context after cancel.
        waitFor(() -> alarm.getCurrentTextColor() == color(R.color.colorContext));
        control.findViewById(R.id.layArmCancel).performClick();
        waitFor(() -> text(control, R.id.tv_arm_status).equals(str(R.string.txt_arm_cancel)));
        assertEquals(color(R.color.grey_context), alarm.getCurrentTextColor());
        control.findViewById(R.id.layArmHome).performClick();
        // The arm-home result is checked in the hint field; the status field is read on the
        // reopened screen.
        waitFor(() -> text(control, R.id.tvArmStatusHint).equals(str(R.string.txt_arm_home)));
        controller.pause().stop().destroy();

        DeviceControlActivity again = openControl();
        waitFor(() -> text(again, R.id.tv_arm_status).equals(str(R.string.txt_arm_home)));
    }

    @Test
    public void backupBatterySwitchFollowsTheHost() throws Exception {
        DeviceControlActivity control = openControl();
        control.findViewById(R.id.btnProgramme).performClick();
        SwitchButton battery = (SwitchButton) control.findViewById(R.id.switchBtnBattery);
        control.findViewById(R.id.rlBackupBattery).performClick();
        // The switch starts open, so one tap must close it once the host confirms.
        waitFor(() -> !battery.isOpen());
        controller.pause().stop().destroy();

        DeviceControlActivity again = openControl();
        again.findViewById(R.id.btnProgramme).performClick();
        SwitchButton read = (SwitchButton) again.findViewById(R.id.switchBtnBattery);
        // The new screen reads the closed state back from the host, and a further tap reopens it.
        waitFor(() -> !read.isOpen());
        again.findViewById(R.id.rlBackupBattery).performClick();
        waitFor(read::isOpen);
    }

    @Test
    public void wirelessAlarmSwitchAndCodeGoToTheHostAndBack() throws Exception {
        DeviceControlActivity control = openControl();
        control.findViewById(R.id.btnProgramme).performClick();
        control.findViewById(R.id.rlWirelessAlarm).performClick();
        // The intent is kept because the result is later handed back against it.
        Intent started = shadowOf(control).getNextStartedActivity();
        ActivityController<AlarmWirelessActivity> screen = Robolectric.buildActivity(AlarmWirelessActivity.class, started);
        screens.add(screen);
        AlarmWirelessActivity wireless = screen.setup().get();
        SwitchButton open = (SwitchButton) wireless.findViewById(R.id.switchBtn);
        // Taps made while the loading dialog still shows would come before the host's answer.
        waitForLoadingGone();
        wireless.findViewById(R.id.lay_alarm_open).performClick();
        waitFor(open::isOpen);

        wireless.findViewById(R.id.lay_alarm_code).performClick();
        View wheels = shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView();
        // Eight wheels, one per digit of the code, left to right.
        int[] ids = {R.id.oneWheel, R.id.twoWheel, R.id.threeWheel, R.id.fourWheel, R.id.fiveWheel, R.id.sixWheel, R.id.sevenWheel, R.id.eightWheel};
        int[] digits = {3, 2, 1, 0, 0, 1, 2, 3};
        for (int i = 0; i < ids.length; i++) {
            ((WheelView) wheels.findViewById(ids[i])).setCurrentItem(digits[i]);
        }
        wheels.findViewById(R.id.tv_done).performClick();
        waitFor(() -> text(wireless, R.id.tv_code).equals("32100123"));

        // Back makes the screen finish with result code 21, carrying what the control screen
        // needs.
        wireless.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(21, shadowOf(wireless).getResultCode());
        // The result is handed to the control screen by hand, which then shows the wireless alarm
        // as open.
        shadowOf(control).receiveResult(started, 21, shadowOf(wireless).getResultIntent());
        assertEquals(str(R.string.status_wireless_open), text(control, R.id.tvWirelessStatus));

        control.findViewById(R.id.rlWirelessAlarm).performClick();
        AlarmWirelessActivity again = started(control, AlarmWirelessActivity.class);
        // The reopened screen reads both the code and the switch back from the host.
        waitFor(() -> text(again, R.id.tv_code).equals("32100123"));
        assertTrue(((SwitchButton) again.findViewById(R.id.switchBtn)).isOpen());
    }

    @Test
    public void aWirelessCodeThatIsNotEightDigitsIsNotSent() throws Exception {
        AlarmWirelessActivity wireless = programme(openControl(), R.id.rlWirelessAlarm, AlarmWirelessActivity.class);
        Dialog loading = waitForLoadingGone();
        ((TextView) wireless.findViewById(R.id.tv_code)).setText("0123012");
        wireless.findViewById(R.id.lay_alarm_open).performClick();
        // The loading dialog stays hidden, showing that no request went to the host.
        assertFalse(loading.isShowing());
    }

    @Test
    public void innerAlarmSavesVolumeAndDuration() throws Exception {
        DeviceControlActivity control = openControl();
        InnerAlarmActivity inner = programme(control, R.id.rlAlarmIn, InnerAlarmActivity.class);
        ListView vol = (ListView) inner.findViewById(R.id.lvVol);
        ListView duration = (ListView) inner.findViewById(R.id.lvDuration);
        // Both lists start at their first item.
        waitFor(() -> vol.getCheckedItemPosition() == 0 && duration.getCheckedItemPosition() == 0);
        shadowOf(vol).performItemClick(3);
        shadowOf(duration).performItemClick(2);
        ((Toolbar) inner.findViewById(R.id.titleBar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> str(R.string.tips_save_success).equals(ShadowToast.getTextOfLatestToast()));
        // Saving also updates the volume shown on the control screen beneath.
        waitFor(() -> text(control, R.id.tvVol).equals(volume(3)));

        control.findViewById(R.id.rlAlarmIn).performClick();
        InnerAlarmActivity again = started(control, InnerAlarmActivity.class);
        ListView readVol = (ListView) again.findViewById(R.id.lvVol);
        ListView readDuration = (ListView) again.findViewById(R.id.lvDuration);
        // The new screen must check the saved volume (3) and duration (2).
        waitFor(() -> readVol.getCheckedItemPosition() == 3 && readDuration.getCheckedItemPosition() == 2);
    }

    @Test
    public void delaysAreReadChangedAndReadBack() throws Exception {
        DeviceControlActivity control = openControl();
        SettingDelayActivity delay = programme(control, R.id.rlDelayDevice, SettingDelayActivity.class);
        waitForLoadingGone();
        // The seek bar's progress is the delay in seconds, so 30 is shown as "30s".
        pickDelay(delay, R.id.lay_defence_delay, 30);
        waitFor(() -> text(delay, R.id.tv_defence_text).equals("30s"));
        pickDelay(delay, R.id.lay_arm_delay, 45);
        waitFor(() -> text(delay, R.id.tv_arm_text).equals("45s"));
        // Changing the arm delay must leave the defence delay as it was.
        assertEquals("30s", text(delay, R.id.tv_defence_text));

        control.findViewById(R.id.rlDelayDevice).performClick();
        SettingDelayActivity again = started(control, SettingDelayActivity.class);
        // Both delays must come back from the host on a new screen.
        waitFor(() -> text(again, R.id.tv_defence_text).equals("30s") && text(again, R.id.tv_arm_text).equals("45s"));
    }

    /**
     * The row opens a dialog with a seek bar; the latest dialog is taken to be that one.
     */
    private static void pickDelay(Activity screen, int row, int seconds) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(seconds);
        dialog.findViewById(R.id.tv_done).performClick();
    }
}
