/*
 * Wraps device-administration screen locking, screen wake-up and vibration for activities. init
 * must run first to fill the static policy manager and admin component. lockScreen then either
 * locks at once or sends the user to the system activation screen, and the activity must forward
 * that screen's result to onAdminResult. keepScreenOn and unlockScreen share one static wake lock.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

/**
 * 设备工具类，锁定屏
 */
public class DeviceUtil {
    private static DevicePolicyManager devicePolicyManager;
    private static ComponentName adminComponent;
    /**
     * Lets onAdminResult tell this activation result apart from other results the same activity
     * receives.
     */
    private static final int ADMIN_REQUEST_CODE = 9999;//自定义的请求码

    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;
    private static KeyguardManager keyguardManager;

    public static void init(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        // The nested AdminReceiver is the component the system grants admin rights to; both
        // activation and isAdminActive name it.
        adminComponent = new ComponentName(context, AdminReceiver.class);
    }

    // 请求激活设备的 admin 权限
    public static void activateDeviceAdmin(Activity activity) {
        // The system activation screen shows the explanation extra. The result arrives in the
        // activity's onActivityResult with ADMIN_REQUEST_CODE.
        Intent intent = new Intent(
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "激活一键锁屏");
        activity.startActivityForResult(intent, ADMIN_REQUEST_CODE);
    }


    /**
     * 判断界面是否锁定
     *
     * @param context
     * @return
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    // 判断屏幕是否亮
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context
                .getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * 回调方法，在 activity 中激活权限的回调中调用该方法
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public static void onAdminResult(Activity activity, int requestCode,
                                     int resultCode, Intent intent) {
        // Locks only when the result belongs to this request and the user accepted; the activity
        // is finished in both cases.
        if (requestCode == ADMIN_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // 拿到高级权限，锁屏
            devicePolicyManager.lockNow();
            activity.finish();
        } else {
            // 取消
            activity.finish();
        }
    }

    /**
     * 锁屏，未激活权限时先请求激活
     *
     * @param activity
     */
    public static void lockScreen(Activity activity) {
        // Uses the fields set by init. If called before init, devicePolicyManager is null and this
        // line throws.
        boolean active = devicePolicyManager.isAdminActive(adminComponent);
        if (active) {
            devicePolicyManager.lockNow();
            activity.finish();
        } else {
            activateDeviceAdmin(activity);
        }
    }

    /**
     * 保持屏幕常亮
     *
     * @param activity
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Releasing the previous lock before replacing the field stops repeated calls from leaving
        // an older lock held with no reference left to release it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        powerManager = (PowerManager) activity
                .getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
        // acquired without a timeout and stays held until a later keepScreenOn releases it.
        wakeLock = powerManager.newWakeLock(
                (PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                ), "bright");
        wakeLock.acquire();
    }

    /**
     * 解锁机器屏幕
     *
     * @param activity
     */
    public static void unlockScreen(Activity activity) {
        if (wakeLock == null) {
            powerManager = (PowerManager) activity
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    (PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    ), "bright");
        }
        // Acquiring and releasing at once only wakes the screen. Wake locks are reference-counted
        // by default, so a lock already held by keepScreenOn stays held.
        wakeLock.acquire();
        wakeLock.release();
        keyguardManager = (KeyguardManager) activity
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager
                .newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();
    }

    /**
     * 震动一定时长
     *
     * @param activity
     * @param duration
     */
    public static void vibrate(Activity activity, long duration) {
        Vibrator vibrator = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds.
        vibrator.vibrate(duration);
    }


    /**
     * Has an explicit public no-argument constructor because the system creates receivers by
     * reflection.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {
        public AdminReceiver() {
        }
    }
}
