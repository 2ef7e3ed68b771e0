/*
 * Static helpers shared by the packet, settings and push code: unsigned and hex views of bytes,
 * BCD digits of wireless codes and times, area and weekday bit masks, GBK device names limited to
 * 16 bytes, rolling message ids, input checks, network state, list sizing and reading of push
 * history. The rolling msgId is their only state.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.PushBean;
import cn.aldevia.admin.karassnsecurity.manager.PCManage;

import java.nio.charset.Charset;

/**
 * 常用工具方法
 */
public class XlinkUtils {

    /**
     * Device names are encoded and decoded in GBK, by stringToBytes and decodeString alike.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * 设备名称最多 16 个字节 (GBK)
     */
    private static final int MAX_NAME_BYTES = 16;

    /**
     * Shared by all callers of nextMsgId; it starts at 0, so the first id handed out is 1.
     */
    private static byte msgId = 0;

    /*------------------字节-----------------------*/

    /**
     * 无符号: (byte) 0xFF gives 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static int byteToInt(byte[] data, int index) {
        // index must lie inside data, or an ArrayIndexOutOfBoundsException is thrown.
        return byteToInt(data[index]);
    }

    public static int toSeconds(byte b) {
        // The same unsigned read, so a seconds byte ranges from 0 to 255.
        return byteToInt(b);
    }

    /**
     * Two upper-case hex digits: (byte) 0x0A gives "0A".
     */
    public static String byteToHex(byte b) {
        // Masking first keeps a negative byte from printing as a sign-extended value.
        return String.format("%02X", b & 0xFF);
    }

    /**
     * Hex digits of each byte, separated by spaces: {0x7E, 0x01} gives "7E 01".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * The two digits of a BCD byte: 0x23 gives "23".
     */
    public static String formatByte(byte b) {
        return byteToHex(b);
    }

    /**
     * formatByte of each byte, joined without separator: six time bytes give 12 characters.
     */
    public static String formatBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(formatByte(b));
        }
        return sb.toString();
    }

    /**
     * The arguments joined without separator: {"01", "10"} gives "0110".
     */
    public static String formatArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }

    /*------------------BCD-----------------------*/

    public static int bcdToInt(byte b) {
        // Tens from the high nibble, units from the low: 0x23 gives 23 and 0x59 gives 59; both
        // nibbles are masked, so the sign of b plays no part.
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    /**
     * 十位和个位: 23 gives {2, 3}.
     */
    public static int[] splitDigits(int value) {
        // Only gives two digits for 0 to 99; 123 gives {12, 3}.
        return new int[]{value / 10, value % 10};
    }

    /**
     * high in the upper four bits, low in the lower four: (2, 3) gives 0x23.
     */
    public static byte digitsToByte(int high, int low) {
        // Each digit must be 0 to 15 to keep its own nibble; a larger low value spills into the
        // high nibble.
        return (byte) ((high << 4) | low);
    }

    /*------------------无线码-----------------------*/

    /**
     * The eight digits of the wireless code, two to a byte: {0,1,2,3,0,1,2,3} gives
     * {0x01, 0x23, 0x01, 0x23}.
     */
    public static byte[] intsToBytes(int[] values) {
        // An odd length drops the last digit: five digits give two bytes.
        byte[] bytes = new byte[values.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = digitsToByte(values[2 * i], values[2 * i + 1]);
        }
        return bytes;
    }

    /**
     * The reverse of intsToBytes, a pair of digits per byte: {0x01, 0x23, 0x01, 0x23} gives
     * "01 23 01 23".
     */
    public static String formatCode(byte[] code) {
        return bytesToHex(code);
    }

    public static String joinValues(int... values) {
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            // Values are appended without separator: (1, 2, 10) gives "1210".
            sb.append(value);
        }
        return sb.toString();
    }

    /*------------------防区位-----------------------*/

    /**
     * index counts from the high bit: 0 sets 0x80 and 7 sets 0x01. sendSetArmHomeAreas's
     * setBit(7 - i) thus puts area i at 1 << i, where getBit(b, i) reads it back.
     */
    public static byte setBit(int index, byte b) {
        // index must be 0 to 7; the bit is ORed in and never cleared: setBit(0, (byte) 0x01) gives
        // 0x81.
        return (byte) (b | (0x80 >> index));
    }

    /**
     * index counts from the low bit: 1 if bit 1 << index of b is set, else 0.
     */
    public static int getBit(byte b, int index) {
        // The shift keeps the sign, but masking with 1 still leaves 0 or 1 for index 0 to 7.
        return (b >> index) & 1;
    }

    /*------------------星期-----------------------*/

    /**
     * Day i of R.array.week is bit 1 << i of the mask, the same on the wire.
     */
    public static boolean isBitSet(byte mask, int index) {
        return ((mask >> index) & 1) == 1;
    }

    public static byte updateRepeatMask(int index, byte mask, boolean checked) {
        if (checked) {
            // checked sets bit index and unchecked clears it: index 2 turns 0x01 into 0x05 and
            // back.
            return (byte) (mask | (1 << index));
        }
        return (byte) (mask & ~(1 << index));
    }

    /**
     * Both conversions return the byte unchanged, since the wire uses the same bit layout as
     * isBitSet.
     */
    public static byte encodeCycleDate(byte cycleDate) {
        return cycleDate;
    }

    public static byte toCycleDate(byte b) {
        return b;
    }

    /**
     * The names of the days set in the mask, separated by spaces.
     */
    public static String formatCycleDate(byte cycleDate) {
        // Only as many bits are read as R.array.week has entries; higher bits are not shown.
        String[] days = UIUtils.getStringArray(R.array.week);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < days.length; i++) {
            if (isBitSet(cycleDate, i)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(days[i]);
            }
        }
        return sb.toString();
    }

    /*------------------名称-----------------------*/

    /**
     * GBK bytes of str, dropping whole characters from the end until at most 16 bytes remain.
     * Null gives null.
     */
    public static byte[] stringToBytes(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(GBK);
        while (bytes.length > MAX_NAME_BYTES) {
            // Trimming whole characters rather than bytes keeps a two-byte GBK character from
            // being cut in half: eight such characters fill 16 bytes and a ninth is dropped.
            str = str.substring(0, str.length() - 1);
            bytes = str.getBytes(GBK);
        }
        return bytes;
    }

    /**
     * GBK text up to the first 0 byte, so an all-zero field gives "".
     */
    public static String decodeString(byte[] bytes) {
        int length = 0;
        // Stops at the first 0 byte or at the array end, so a full field with no 0 byte decodes
        // entirely.
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, GBK);
    }

    /**
     * 补零: (5, 2) gives "05".
     */
    public static String padNumber(int value, int width) {
        // Wider values are not cut: (123, 2) gives "123".
        return String.format("%0" + width + "d", value);
    }

    /**
     * The smallest id from 1 to max that is not in ids, or -1 if all are taken.
     */
    public static int findFreeId(int[] ids, int max) {
        // Checks each candidate against every id: for ids {1, 2, 4} and max 5 it returns 3;
        // duplicates in ids do no harm.
        for (int id = 1; id <= max; id++) {
            boolean used = false;
            for (int i : ids) {
                if (i == id) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Rolls through 1 to 124: never 0 (SendTask treats 0 as no id), never negative, and never
     * 0x7D or 0x7E, which buildFrame would escape.
     */
    public static byte nextMsgId() {
        // After 124 the remainder is 0, so the sequence wraps: 123 gives 124, and 124 gives 1.
        msgId = (byte) (msgId % 124 + 1);
        return msgId;
    }

    /*------------------校验-----------------------*/

    public static boolean isEmail(String str) {
        return str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobileNumber(String str) {
        // The whole string must match, so spaces or a leading "+86" make it fail.
        return str.matches("^1\\d{10}$");
    }

    /*------------------网络-----------------------*/

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // True only when the active network is connected and is of TYPE_WIFI; another connected
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /*------------------界面-----------------------*/

    /**
     * UIUtils.showToast posted to the main thread, so it may be called from any thread.
     */
    public static void showMessage(final String msg, final int duration) {
        // A new Handler per call, bound to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(msg, duration);
            }
        });
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Sets the list's height to that of all its rows, so it shows in full inside a scroll view.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider between each pair of rows: three rows of 50 px with a 2 px divider give 154.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /*------------------推送-----------------------*/

    public static PushBean parsePushBean(String json) {
        return new Gson().fromJson(json, PushBean.class);
    }

    /**
     * Reads a history entry's content, the PushBean JSON MyApp stores: title is the host name,
     * extra the channel code, url the event code, imageUrl the time as yyMMddHHmmss.
     */
    public static PushContent parseContent(String json) {
        PushBean bean = parsePushBean(json);
        String stamp = bean.getImageUrl();
        // Cuts the stamp at fixed offsets into yy-MM-dd HH:mm:ss, so it must hold at least 12
        // characters.
        String time = stamp.substring(0, 2) + "-" + stamp.substring(2, 4) + "-" + stamp.substring(4, 6)
                + " " + stamp.substring(6, 8) + ":" + stamp.substring(8, 10) + ":" + stamp.substring(10, 12);
        // Names come from PCManage lookups of the stored codes, while content is the combined name
        // MyApp stored.
        return new PushContent(bean.getTitle(), bean.getContent(), time,
                PCManage.getInstance().getName(bean.getExtra()),
                PCManage.getInstance().getEventName(bean.getUrl()));
    }

    /**
     * 推送内容: time is shown as yy-MM-dd HH:mm:ss, deviceType is the channel name and msgInfo
     * the event name.
     */
    public static class PushContent {
        private String name;
        private String content;
        private String time;
        private String deviceType;
        private String msgInfo;

        PushContent(String name, String content, String time, String deviceType, String msgInfo) {
            this.name = name;
            this.content = content;
            this.time = time;
            this.deviceType = deviceType;
            this.msgInfo = msgInfo;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getMsgInfo() {
            return msgInfo;
        }
    }
}
