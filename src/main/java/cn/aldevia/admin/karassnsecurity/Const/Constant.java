/*
 * Shared key strings, number constants, third-party source codes and broadcast action names used
 * across the app. The plain literals are compile-time constants and are copied into the code that
 * uses them. packageName and every action string are computed when the class initialises, from
 * MyApp.getInstance().getPackageName(). Preference code in AlertPswActivity and
 * AlertRingToneActivity reads and writes stored values under these keys, and broadcast senders and
 * receivers must use the same action strings.
 */
package cn.aldevia.admin.karassnsecurity.Const;

import cn.aldevia.admin.karassnsecurity.MyApp;

public class Constant {

    //第三方
    public static class ThirdSrcCode {
        /**
         * Source codes for third-party logins run from 1 to 6 and then jump to 10. These fields
         * are not final, so code can reassign them at runtime and they cannot be used as switch
         * labels.
         */
        public static int thirdSrc1 = 1;
        public static int thirdSrc2 = 2;
        public static int thirdSrc3 = 3;
        public static int weixin = 4;
        public static int qq = 5;
        public static int sina = 6;
        public static int other = 10;
    }

    /**
     * As lookup keys, only the exact text matters: if a string is changed, values saved under the
     * old text are no longer found.
     */
    public static final String deviceMac = "device-mac";
    public static final String status = "status";
    public static final String emailKey = "email";
    public static final String type = "type";
    public static final String pwdKey = "pwd";
    public static final String account = "account";
    public static final String source = "source";
    public static final String mobile = "mobile";
    public static final String timingArmKey = "timingArm";
    public static final String cycleDate = "cycleDate";
    public static final String host = "host";

    public static final String defaultPort = "8888";

    public static final String wirelessStatusKey = "wireless_status";


    /**
     * Keys for remote and detector device data and for the delete, edit and add actions; like the
     * others, they match only by exact text.
     */
    public static final String remoteDeviceKey = "remote_device";
    public static final String detectorDeviceKey = "detector_device";
    public static final String deleteRemoteDeviceKey = "delete_remote_device";
    public static final String editRemoteDeviceKey = "edit_remote_device";
    public static final String addDeviceKey = "add_devuce";

    public static final int intValue2 = 2;
    public static final int intValue3 = 3;
    public static final int intValue4 = 4;
    public static final int intValue5 = 5;
    public static final int intValue6 = 6;
    public static final int intValue7 = 7;
    public static final int intValue32 = 32;
    public static final int intValue31 = 31;

    public static final int intValue20 = 20;
    public static final int intValue21 = 21;
    public static final int intValue22 = 22;
    public static final int intValue23 = 23;
    public static final int intValue24 = 24;

    public static final String appId = "appid";
    public static final String appKey = "appkey";
    public static final String appPassword = "app_passwrod";
    public static final String avatarKey = "avatar";
    public static final String karassnKey = "karassn";
    public static final String armTimeKey = "arm_time";
    /**
     * Holds the uri of the ringtone last picked in AlertRingToneActivity, which also uses it to
     * check the matching row.
     */
    public static final String ringKey = "ring";
    public static final String pushOpenKey = "push_open";
    public static final String loginUsernameKey = "login_username";
    /**
     * AlertPswActivity writes an empty string here after a successful password change.
     */
    public static final String loginPasswordKey = "login_password";
    public static final String accessTokenKey = "access_token";

    public static final String loginThirdKey = "login_third";
    public static final String loginUserNickNameKey = "login_user_nick_name";


    /**
     * Mutable and static, so one value is shared by all code in the process until something
     * reassigns it.
     */
    public static String tempValue = "";


    //广播相关
    public static String extraData = "extra_data";
    /**
     * extraData above and this key are not final, so they can be reassigned at runtime.
     */
    public static String extraStatus = "extra_status";
    /**
     * Evaluated when Constant first initialises, and reading any action name below triggers that.
     * If getInstance() returns null here, initialisation throws and the class cannot be used.
     */
    public static final String packageName = MyApp.getInstance().getPackageName();
    /**
     * Each action is the package name plus a suffix, e.g. a package of a.b gives a.b.onStart,
     * which keeps these names apart from other apps' actions.
     */
    public static final String onStartAction = packageName + ".onStart";
    public static final String xlinkLoginAction = packageName + ".xlinkonLogin";
    public static final String deviceChangedAction = packageName + ".device-changed";
    public static final String securityStatusAction = packageName + ".broadcast_security_status";
    public static final String innerAlarmStatusAction = packageName + ".broadcast_inneralarm_status";
    public static final String batteryStatusAction = packageName + ".broadcast_battery_status";
    public static final String wirelessStatusAction = packageName + ".broadcast_wireless_status";

    public static final String armAtTimeStatusAction = packageName + ".broadcast_armAtTime_status";
    public static final String codingDetectorStatusAction = packageName + ".broadcast_coding_detector_status";
    public static final String generalStatusAction = packageName + ".broadcast_general_status";
    public static final String deviceDefenceStatusAction = packageName + ".broadcast_device_defence_status";
    public static final String deviceControlStatusAction = packageName + ".broadcast_device_control_status";
    public static final String deviceIfCodingAction = packageName + ".broadcast_device_if_coding";
    public static final String codingDeleteRemoteStatusAction = packageName + ".broadcast_coding_delete_remote_status";
    public static final String codingDeleteDetectorStatusAction = packageName + ".broadcast_coding_delete_detector_status";
    public static final String getDetectorStatusAction = packageName + ".broadcast_get_detector_status";
    public static final String getRemoteDeviceStatusAction = packageName + ".broadcast_get_remote_device_status";
    public static final String devicePushStatusAction = packageName + ".broadcast_device_push_status";

    /**
     * Because these names are built at runtime, they are not compile-time constants and cannot
     * serve as switch case labels.
     */
    public static final String armHistoryStatusAction = packageName + ".broadcast_arm_history_status";
    public static final String msgUnreadStatusAction = packageName + ".broadcast_msg_unread_status";
    public static final String armAreaStatusAction = packageName + ".broadcast_arm_area_status";
    public static final String armAreaHomeoffStatusAction = packageName + ".broadcast_arm_area_homeoff_status";
    public static final String delaySetStatusAction = packageName + ".broadcast_delaySet_status";

}
