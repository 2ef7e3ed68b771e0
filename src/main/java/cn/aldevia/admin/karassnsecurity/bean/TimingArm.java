/*
 * Describes one scheduled arm/disarm rule: a cycle byte, an arm time, a disarm time, an on/off
 * flag and two ids. It is carried between Android components as a Parcelable. writeToParcel and
 * CREATOR must write and read the same fields in the same order, and only the hour and minute of
 * each Time cross the parcel.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

public class TimingArm implements Parcelable {

    private byte cycleDate;
    private Time armTime = new Time();
    private Time disArmTime = new Time();
    private boolean isOpen;
    private int timerId;
    private int sceneId;

    /**
     * Defaults are arm at 09:00, disarm at 18:00, switched off and both ids 0; cycleDate 0b0111110
     * is 62, with bits 1 through 5 set and bits 0 and 6 clear.
     */
    public TimingArm() {
        armTime.hour = 9;
        armTime.minute = 0;
        disArmTime.hour = 18;
        disArmTime.minute = 0;
        isOpen = false;
        cycleDate = (byte) 0b0111110;
        timerId = 0;
        sceneId = 0;
    }

    public byte getCycleDate() {
        return cycleDate;
    }

    public void setCycleDate(byte cycleDate) {
        this.cycleDate = cycleDate;
    }

    /**
     * Returns the stored Time itself, so changing its hour or minute changes this rule directly.
     */
    public Time getArmTime() {
        return armTime;
    }

    public void setArmTime(Time armTime) {
        this.armTime = armTime;
    }

    public Time getDisArmTime() {
        return disArmTime;
    }

    public void setDisArmTime(Time disArmTime) {
        this.disArmTime = disArmTime;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getTimerId() {
        return timerId;
    }

    public void setTimerId(int timerId) {
        this.timerId = timerId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is byte, byte, then six ints; createFromParcel reads in exactly this order, so
        // adding or moving a field means changing both sides.
        dest.writeByte(this.cycleDate);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeInt(armTime.hour);
        dest.writeInt(armTime.minute);
        dest.writeInt(disArmTime.hour);
        dest.writeInt(disArmTime.minute);
        dest.writeInt(timerId);
        dest.writeInt(sceneId);
    }

    public static final Creator<TimingArm> CREATOR = new Creator<TimingArm>() {
        @Override
        public TimingArm createFromParcel(Parcel in) {
            // Starting from the no-arg constructor keeps its fresh Time objects, then overwrites
            // their hour and minute; every other Time field keeps its new-Time value.
            TimingArm a = new TimingArm();
            a.cycleDate = in.readByte();
            a.isOpen = in.readByte() != 0;
            a.armTime.hour = in.readInt();
            a.armTime.minute = in.readInt();
            a.disArmTime.hour = in.readInt();
            a.disArmTime.minute = in.readInt();

            a.timerId = in.readInt();
            a.sceneId = in.readInt();
            return a;
        }

        @Override
        public TimingArm[] newArray(int size) {
            return new TimingArm[size];
        }
    };

    @Override
    public String toString() {
        return "TimingArm{" +
                "cycleDate=" + cycleDate +
                ", armTime=" + armTime +
                ", disArmTime=" + disArmTime +
                ", isOpen=" + isOpen +
                ", timerId=" + timerId +
                ", sceneId=" + sceneId +
                '}';
    }
}
