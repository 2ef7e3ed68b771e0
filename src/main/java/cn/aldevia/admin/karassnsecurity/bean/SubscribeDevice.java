/*
 * Holds one device record as plain mutable fields, with one setter and one getter per field and a
 * toString that prints them all. It implements Serializable so instances can go through Java
 * serialization. Nothing here checks values or ties fields to each other, so whatever a caller
 * sets is returned unchanged.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import java.io.Serializable;

/**
 * Each field is read and written only through its own accessor pair, so the class has no invariant
 * beyond holding the last value set.
 */
public class SubscribeDevice implements Serializable {

    /**
     * Until set, the boolean fields read false, the int fields 0 and the String fields null; an
     * unfilled record prints these defaults in toString.
     */
    private boolean is_online;
    private String product_id;
    private boolean is_active;
    private String active_code;
    private String mcu_mod;
    private int mcu_version;
    private String firmware_mod;
    private String mac;
    private String active_date;
    private String last_login;
    private int id;
    private String authorize_code;
    private int firmware_version;
    private int role;
    private int access_key;

    /**
     * Setters store the argument as given, with no range, format or null check, so a null String
     * or a negative int is kept as is.
     */
    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public void setMcu_mod(String mcu_mod) {
        this.mcu_mod = mcu_mod;
    }

    public void setMcu_version(int mcu_version) {
        this.mcu_version = mcu_version;
    }

    public void setFirmware_mod(String firmware_mod) {
        this.firmware_mod = firmware_mod;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public void setFirmware_version(int firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAccess_key(int access_key) {
        this.access_key = access_key;
    }

    /**
     * The two boolean getters use the isIs_ form, which is the is-prefix put in front of the
     * underscored field name.
     */
    public boolean isIs_online() {
        return is_online;
    }

    public String getProduct_id() {
        return product_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getActive_code() {
        return active_code;
    }

    public String getMcu_mod() {
        return mcu_mod;
    }

    public int getMcu_version() {
        return mcu_version;
    }

    public String getFirmware_mod() {
        return firmware_mod;
    }

    public String getMac() {
        return mac;
    }

    public String getActive_date() {
        return active_date;
    }

    public String getLast_login() {
        return last_login;
    }

    public int getId() {
        return id;
    }

    public String getAuthorize_code() {
        return authorize_code;
    }

    public int getFirmware_version() {
        return firmware_version;
    }

    public int getRole() {
        return role;
    }

    public int getAccess_key() {
        return access_key;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the rest are printed bare; a null String
        // prints as, for example, mac='null'.
        return "SubscribeDevice{" +
                "is_online=" + is_online +
                ", product_id='" + product_id + '\'' +
                ", is_active=" + is_active +
                ", active_code='" + active_code + '\'' +
                ", mcu_mod='" + mcu_mod + '\'' +
                ", mcu_version=" + mcu_version +
                ", firmware_mod='" + firmware_mod + '\'' +
                ", mac='" + mac + '\'' +
                ", active_date='" + active_date + '\'' +
                ", last_login='" + last_login + '\'' +
                ", id=" + id +
                ", authorize_code='" + authorize_code + '\'' +
                ", firmware_version=" + firmware_version +
                ", role=" + role +
                ", access_key=" + access_key +
                '}';
    }
}
