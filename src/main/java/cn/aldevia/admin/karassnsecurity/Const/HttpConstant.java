/*
 * Numeric result codes from the server, plus httpOk for success. As static final int literals they
 * are compile-time constants, so AlertPswActivity can use them as switch case labels when it picks
 * an error message and compare a reply code against httpOk (200). The codes fall into groups by
 * their first three digits: 100, 400, 403, 404 and 503. Any code with no case in a caller's switch
 * falls through to that caller's default handling.
 */
package cn.aldevia.admin.karassnsecurity.Const;

public class HttpConstant {
    /**
     * Second part of the 400 group, which continues from 4001024 below. The run skips 4001040 and
     * 4001044, so those values match no constant here.
     */
    public static final int errorCode4001025 = 4001025;
    public static final int errorCode4001026 = 4001026;
    public static final int errorCode4001027 = 4001027;
    public static final int errorCode4001028 = 4001028;
    public static final int errorCode4001029 = 4001029;
    public static final int errorCode4001030 = 4001030;
    public static final int errorCode4001031 = 4001031;
    public static final int errorCode4001032 = 4001032;
    public static final int errorCode4001033 = 4001033;
    public static final int errorCode4001034 = 4001034;
    public static final int errorCode4001035 = 4001035;
    public static final int errorCode4001036 = 4001036;
    public static final int errorCode4001037 = 4001037;
    public static final int errorCode4001038 = 4001038;
    public static final int errorCode4001039 = 4001039;
    public static final int errorCode4001041 = 4001041;
    public static final int errorCode4001042 = 4001042;
    public static final int errorCode4001043 = 4001043;
    public static final int errorCode4001045 = 4001045;
    public static final int errorCode4001046 = 4001046;
    public static final int errorCode4001047 = 4001047;
    public static final int errorCode4001048 = 4001048;
    public static final int errorCode4001049 = 4001049;
    /**
     * Start of the 403 group, which continues at 4031004 below.
     */
    public static final int errorCode4031001 = 4031001;
    public static final int errorCode4031002 = 4031002;
    public static final int errorCode4031003 = 4031003;

    //返回成功代码
    public static final int httpOk = 200;


    /**
     * AlertPswActivity replaces the server text with its service error hint for this code.
     */
    public static final int errorCode5031001 = 5031001;

    /**
     * Rest of the 403 group, from 4031004 to 4031009.
     */
    public static final int errorCode4031004 = 4031004;
    public static final int errorCode4031005 = 4031005;
    public static final int errorCode4031006 = 4031006;
    public static final int errorCode4031007 = 4031007;
    public static final int errorCode4031008 = 4031008;
    public static final int errorCode4031009 = 4031009;

    /**
     * 404 group; AlertPswActivity maps 4041011, like 4001008, to its name error hint.
     */
    public static final int errorCode4041001 = 4041001;
    public static final int errorCode4041002 = 4041002;
    public static final int errorCode4041003 = 4041003;

    public static final int errorCode4041004 = 4041004;
    public static final int errorCode4041005 = 4041005;
    public static final int errorCode4041006 = 4041006;
    public static final int errorCode4041007 = 4041007;
    public static final int errorCode4041008 = 4041008;
    public static final int errorCode4041009 = 4041009;
    public static final int errorCode4041010 = 4041010;
    public static final int errorCode4041011 = 4041011;
    public static final int errorCode4041012 = 4041012;
    public static final int errorCode4041013 = 4041013;
    public static final int errorCode4041014 = 4041014;
    public static final int errorCode4041015 = 4041015;
    public static final int errorCode4041016 = 4041016;
    public static final int errorCode4041017 = 4041017;
    public static final int errorCode4041018 = 4041018;
    public static final int errorCode4041019 = 4041019;
    public static final int errorCode4041020 = 4041020;


    /**
     * AlertPswActivity shows its network error hint for this code.
     */
    public static final int errorCode1001001 = 1001001;

    /**
     * First part of the 400 group. AlertPswActivity maps 4001007 to its wrong-old-password
     * message, and any code it does not map is shown as the server message followed by the code.
     */
    public static final int errorCode4001001 = 4001001;
    public static final int errorCode4001002 = 4001002;
    public static final int errorCode4001003 = 4001003;
    public static final int errorCode4001004 = 4001004;
    public static final int errorCode4001005 = 4001005;
    public static final int errorCode4001006 = 4001006;
    public static final int errorCode4001007 = 4001007;
    public static final int errorCode4001008 = 4001008;
    public static final int errorCode4001009 = 4001009;
    public static final int errorCode4001010 = 4001010;
    public static final int errorCode4001011 = 4001011;
    public static final int errorCode4001012 = 4001012;
    public static final int errorCode4001013 = 4001013;
    public static final int errorCode4001014 = 4001014;
    public static final int errorCode4001015 = 4001015;
    public static final int errorCode4001016 = 4001016;
    public static final int errorCode4001017 = 4001017;
    public static final int errorCode4001018 = 4001018;
    public static final int errorCode4001019 = 4001019;
    public static final int errorCode4001020 = 4001020;
    public static final int errorCode4001021 = 4001021;
    public static final int errorCode4001022 = 4001022;
    public static final int errorCode4001023 = 4001023;
    public static final int errorCode4001024 = 4001024;


}
