/*
 * Plain holder of nine public int counts and limits reported for a host, all 0 until assigned,
 * with a toString that prints every field.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import java.io.Serializable;

public class HostInfo implements Serializable {

    /**
     * No bounds are enforced, so any int can be stored, including negatives.
     */
    public int deviceQty; // 设备数量
    public int userQty; // 用户组数量
    public int groupQty; // 组数量
    public int timerQty; // 定时数量
    public int timerActQty; // 定时动作数量
    public int sceneQty; // 情景数量
    public int sceneActQty; // 情景动作数量
    public int maxGetInfoQty; // 单次数据获取最大数量
    public int cmdType; // 类型

    @Override
    public String toString() {
        return "HostInfo{" +
                "deviceQty=" + deviceQty +
                ", userQty=" + userQty +
                ", groupQty=" + groupQty +
                ", timerQty=" + timerQty +
                ", timerActQty=" + timerActQty +
                ", sceneQty=" + sceneQty +
                ", sceneActQty=" + sceneActQty +
                ", maxGetInfoQty=" + maxGetInfoQty +
                ", cmdType=" + cmdType +
                '}';
    }
}
