/*
 * Checks how a host event reaches the user: the alarm screen with the chosen ringtone, the
 * ringtone list read from the phone's audio, and the push switch that stops the alarm screen. The
 * setup clears the shared managers and makes every media file report a length. It then records
 * each MediaPlayer the app creates and raises the ring volume before logging in with one connected
 * host. Ringtone tests take the last recorded player as the one the app just made. MediaRows
 * answers the app's MediaStore queries from an in-memory table filled by addAudio.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;
import cn.aldevia.admin.karassnsecurity.service.ScanService;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Alarm push, ringtone choice, push switch. */
public class AlarmPushJobsTest extends JobTestBase {

    /**
     * Two paths that become rows of MediaRows, one on each volume; SIREN is also stored as the
     * chosen ringtone in two tests.
     */
    private static final String SIREN = "/storage/emulated/0/Music/siren.mp3";
    private static final String BEEP = "/system/media/audio/alarms/Beep.ogg";
    /**
     * Every player the app creates, in order of creation; the last entry is the one made most
     * recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void phoneWithSounds() throws Exception {
        NotifyManage.getInstance().clearInstance();
        HostManage.getInstance().clearAll();
        // The phone's audio files play, and its ring volume is up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Runs for each new MediaPlayer, so players fills as the app makes them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) MyApp.getInstance().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        signUpAndLogIn("13600000001", "secret12");
        addConnectedHost(1234);
    }

    @Test
    public void hostEventOpensTheAlarmScreenRingingTheChosenTone() throws Exception {
        SharedPreferencesUtil.putString(Constant.ringKey, SIREN);
        // Home after a start from the launcher: the event comes through the cloud, nothing is connected.
        HomeActivity home = withNamedHost(relaunch());
        alarmHost.raiseEvent("0101", "1131");
        // The alarm arrives from elsewhere, so the test waits until home has recorded the activity
        // it starts.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(View.VISIBLE, home.findViewById(R.id.unread_msg_number).getVisibility());
        // Taking the intent removes it, so the later peek sees only the intent for the second
        // alarm.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<PushDialogActivity> alarm = Robolectric.buildActivity(PushDialogActivity.class, intent).setup();
        String name = UIUtils.getString(R.string.host_name_default);
        assertEquals(name, text(alarm.get(), R.id.tvTitle));
        assertEquals(name, text(alarm.get(), R.id.tvName));
        assertEquals(PCManage.getInstance().getCombinedName("0101", "1131"), text(alarm.get(), R.id.tvContent));
        String time = NotifyManage.getInstance().getHistory().get(0).getTime();
        // The stored time holds twelve digits, which the screen shows as six pairs; e.g.
        // 123456789012 becomes 12-34-56 78:90:12.
        assertEquals(time.replaceAll("(..)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6"), text(alarm.get(), R.id.tvTime));
        // The last player created is the one the alarm screen uses for the ring.
        MediaPlayer ring = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(SIREN), shadowOf(ring).getDataSource());
        assertTrue(ring.isPlaying());
        // A second alarm while the screen is shown replaces what it shows.
        alarmHost.raiseEvent("0102", "1110");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The second intent goes to the screen already shown through onNewIntent instead of
        // building a new one.
        alarm.newIntent(shadowOf(home).getNextStartedActivity());
        assertEquals(PCManage.getInstance().getCombinedName("0102", "1110"), text(alarm.get(), R.id.tvContent));

        alarm.get().findViewById(R.id.ivRight).performClick();
        assertTrue(alarm.get().isFinishing());
        // Pausing and stopping the finishing screen must stop the ring; until then it keeps
        // playing.
        alarm.pause().stop();
        assertFalse(shadowOf(ring).isReallyPlaying());
        // Both alarms stay unread, because closing the alarm screen does not mark them read.
        assertEquals(2, NotifyManage.getInstance().getUnreadCount());
    }

    @Test
    public void ringtoneListShowsTheDeviceAudioAndStoresTheChoice() throws Exception {
        // The provider is registered under the media authority, which the MediaStore URIs use, so
        // the app's queries reach MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        addAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SIREN, "Siren");
        addAudio(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, BEEP, "Beep");
        SharedPreferencesUtil.putString(Constant.ringKey, SIREN);

        AlertRingToneActivity screen = fromMine(R.id.rlAlertRing, AlertRingToneActivity.class);
        // The screen only asks for ScanService; the service is built from that intent and its work
        // is run here, on the test's thread.
        Robolectric.buildIntentService(ScanService.class, shadowOf(screen).getNextStartedService()).create().handleIntent();
        ListView list = (ListView) screen.findViewById(R.id.lvRing);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        // The internal entry is expected at position 0 and the external one at 1.
        assertEquals("Beep", rowText(list, 0));
        assertEquals("Siren", rowText(list, 1));
        // The stored SIREN path makes its row the checked one when the list opens.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(0, list.getCheckedItemPosition());
        // Tapping a row checks it, stores its path as the ringtone and plays it at once.
        assertEquals(BEEP, SharedPreferencesUtil.getString(Constant.ringKey, ""));
        MediaPlayer played = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(BEEP), shadowOf(played).getDataSource());
        assertTrue(played.isPlaying());
    }

    @Test
    public void pushSwitchedOffKeepsTheMessageWithoutAlarmScreen() throws Exception {
        PushManageActivity screen = fromMine(R.id.alPushManage, PushManageActivity.class);
        SwitchButton pushSwitch = (SwitchButton) screen.findViewById(R.id.switchPush);
        // Push starts on, and a tap on its row turns the switch off.
        assertTrue(pushSwitch.isOpen());
        screen.findViewById(R.id.rlPush).performClick();
        assertFalse(pushSwitch.isOpen());

        alarmHost.raiseEvent("0101", "1131");
        // The message still arrives: it is counted unread and kept in the history.
        waitFor(() -> NotifyManage.getInstance().getUnreadCount() == 1);
        assertEquals(1, NotifyManage.getInstance().getHistory().size());
        // With push off, no alarm screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Home, once its host list has the host from the server. */
    private HomeActivity openHome() throws Exception {
        // Home is built fresh, then held until the host from the server carries its default name.
        return withNamedHost(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    private HomeActivity withNamedHost(HomeActivity home) throws Exception {
        String name = UIUtils.getString(R.string.host_name_default);
        // Both the host and its name come from the server's answer, so both are waited for.
        waitFor(() -> HostManage.getInstance().getHostByDeviceId(HOST_ID) != null
                && name.equals(HostManage.getInstance().getHostByDeviceId(HOST_ID).getName()));
        return home;
    }

    /** The screen a row of the Mine tab opens. */
    private <T extends Activity> T fromMine(int row, Class<T> type) throws Exception {
        HomeActivity home = openHome();
        // The Mine tab is opened first, and its switch is run on the looper, so that the row
        // clicked next exists.
        home.findViewById(R.id.lay_mine).performClick();
        shadowOf(getMainLooper()).idle();
        home.findViewById(row).performClick();
        // next returns the activity home started after the row's click.
        return next(home, type);
    }

    /**
     * Adds one audio row through the content resolver; the volume URI sets which volume the row
     * belongs to.
     */
    private static void addAudio(Uri volume, String path, String title) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        MyApp.getInstance().getContentResolver().insert(volume, row);
    }

    private static String rowText(ListView list, int position) {
        // The title is taken from the first child of the row's view, which is cast to a TextView.
        return ((TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's MediaStore audio table: rows go in with insert, queries read them back. */
    public static class MediaRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Creating with a null path gives a database held only in memory; it is empty each
            // time the provider is created.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, _data TEXT, title TEXT, duration INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first path segment of a MediaStore volume URI is the volume name, e.g. external;
            // it is stored with the row.
            values.put("volume", uri.getPathSegments().get(0));
            // The returned URI ends with the new row's id.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's selection and its arguments are ignored; rows are filtered by volume
            // only, and the sort order and projection are passed on as given.
            return db.query("audio", projection, "volume=?", new String[]{uri.getPathSegments().get(0)}, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
