/*
 * Drives the mine tab: logging out from its button and from the back dialog, and changing the
 * avatar through camera or gallery, crop and upload. Every system screen is answered by hand: each
 * helper takes the activity's next started-for-result intent, checks it, and feeds back a result
 * shaped like that screen's reply, so the helpers must be called in the order the app starts those
 * screens. The home field is set by openMine and read by every helper. Avatar tests end by
 * watching the "avatar" preference or the avatar view for the loaded image.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.activity.SplashActivity;
import cn.aldevia.admin.karassnsecurity.activity.login.AccountJobTest;
import cn.aldevia.admin.karassnsecurity.activity.login.LoginActivity;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import com.makeramen.roundedimageview.RoundedDrawable;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log-out, nickname and avatar. */
public class MineJobsTest extends AccountJobTest {

    /**
     * Set by openMine; every helper reads started intents from and delivers results to this
     * activity.
     */
    private HomeActivity home;

    private MineFragment openMine() {
        home = open(HomeActivity.class);
        home.findViewById(R.id.lay_mine).performClick();
        // Draining the looper commits the tab's fragment transaction before it is looked up by tag
        // "f3".
        shadowOf(getMainLooper()).idle();
        return (MineFragment) home.getSupportFragmentManager().findFragmentByTag("f3");
    }

    /** Taps the avatar and picks an item of its sheet: 0 camera, 1 gallery. */
    private static void avatarSheet(MineFragment mine, int position) {
        mine.ivAvatar.performClick();
        // The sheet is the latest dialog; its list item is clicked with the position also used as
        // id.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The user answers the system's permission dialog, which returns as that dialog does. */
    private void answerPermissions(String permission, boolean grant) {
        Intent dialog = shadowOf(home).getNextStartedActivityForResult().intent;
        // The request's permission names come back unchanged, with every result set to granted or
        // denied.
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(permission, names[0]);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application before delivering the result means a later
            // permission check sees the grant.
            shadowOf(MyApp.getInstance()).grantPermissions(names);
        }
        shadowOf(home).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The camera app writes its photo where it was asked to and returns. */
    private Uri cameraReturns() throws Exception {
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the photo's location in EXTRA_OUTPUT; a 640x480 JPEG at quality 90 is
        // written there, parent directories first, before the camera result arrives.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /** The gallery returns the picture the user picked. */
    private Uri galleryReturns() {
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked uri must come back as the crop request's data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return picked;
    }

    /** The crop app returns the square bitmap it was asked for; the upload's success is shown. */
    private void cropReturns(Uri image) throws Exception {
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(image, crop.getData());
        // A 300x300 ARGB_8888 bitmap in the "data" extra is the crop's reply, and a success
        // crouton must follow.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        assertCrouton(home, R.string.avater_alert_success);
    }

    /** True once the avatar view shows the image the loader fetched from the server. */
    private static boolean showsLoadedAvatar(MineFragment mine) {
        Drawable drawable = mine.ivAvatar.getDrawable();
        // The test's own bitmaps are ARGB_8888, so an RGB_565 source tells that the view shows the
        // image loaded from the server.
        return drawable instanceof RoundedDrawable && ((RoundedDrawable) drawable).getSourceBitmap().getConfig() == Bitmap.Config.RGB_565;
    }

    @Test
    public void logoutAndTheBackDialogLogOut() throws Exception {
        signUpAndLogIn("13700000031", "secret31");
        MineFragment mine = openMine();
        // Logout must clear both the login and the outer-network connection and open the login
        // screen; a splash opened after two idle seconds must also lead to login.
        waitFor(() -> XlinkAgent.getInstance().isConnectedOuterNet());
        mine.getView().findViewById(R.id.btnLogout).performClick();
        assertFalse(MyApp.getInstance().isLoggedIn());
        assertFalse(XlinkAgent.getInstance().isConnectedOuterNet());
        next(home, LoginActivity.class);
        SplashActivity splash = open(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, LoginActivity.class);

        signUpAndLogIn("13700000032", "secret32");
        openMine();
        // On a second account, back followed by the dialog's negative button must finish the home
        // screen and log out.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertFalse(MyApp.getInstance().isLoggedIn());
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        signUpAndLogIn("13700000033", "secret33");
        MineFragment mine = openMine();
        assertEquals("13700000033", mine.tvNickName.getText().toString());
        // Camera path order: camera permission, photo, storage permission, then crop.
        avatarSheet(mine, 0);
        answerPermissions(Manifest.permission.CAMERA, true);
        Uri photo = cameraReturns();
        answerPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        cropReturns(photo);
        waitFor(() -> showsLoadedAvatar(mine));
        String avatar = pref("avatar");
        assertTrue(avatar.endsWith(".png?v=1"));
        // another install: the profile brings the avatar back
        SharedPreferencesUtil.putString("avatar", "");
        MineFragment again = openMine();
        waitFor(() -> showsLoadedAvatar(again));
        assertEquals(avatar, pref("avatar"));
    }

    @Test
    public void refusedPermissionsShowTipsAndTheGalleryNeedsNone() throws Exception {
        signUpAndLogIn("13700000034", "secret34");
        MineFragment mine = openMine();
        avatarSheet(mine, 0);
        // A refused camera permission shows its tip; after granting it, a refused storage
        // permission shows the other tip.
        answerPermissions(Manifest.permission.CAMERA, false);
        assertEquals(home.getString(R.string.tips_camera_not_granted), ShadowToast.getTextOfLatestToast());
        avatarSheet(mine, 0);
        answerPermissions(Manifest.permission.CAMERA, true);
        cameraReturns();
        answerPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertEquals(home.getString(R.string.tips_extern_not_granted), ShadowToast.getTextOfLatestToast());
        // The gallery item goes straight to the pick screen and then to crop, with no permission
        // request in between.
        avatarSheet(mine, 1);
        cropReturns(galleryReturns());
    }

    @Test
    public void aCropWithoutABitmapLeavesTheAvatar() throws Exception {
        signUpAndLogIn("13700000035", "secret35");
        avatarSheet(openMine(), 1);
        Uri picked = galleryReturns();
        // The crop app tells only where it saved the picture.
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        // A reply with only the saved location and no bitmap must leave the avatar preference
        // empty.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(picked).putExtra(MediaStore.EXTRA_OUTPUT, picked));
        shadowOf(getMainLooper()).idle();
        assertEquals("", pref("avatar"));
    }

    @Test
    public void anUploadEndingAfterTheScreenWentIsKept() throws Exception {
        signUpAndLogIn("13700000036", "secret36");
        avatarSheet(openMine(), 1);
        galleryReturns();
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The phone is turned while the upload runs.
        home.recreate();
        waitFor(() -> pref("avatar").endsWith(".png?v=1"));
    }
}
