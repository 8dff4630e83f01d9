package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * Alarm数据库，保存闹钟
 */
@Table(name = "Alarm")
public class AlarmTable extends Model implements Serializable {

    @Column(name = "uid")
    private String uid;

    @Column(name = "mac")
    private String mac;

    @Column(name = "week")
    private String week;

    @Column(name = "open")
    private boolean open;

    @Column(name = "hour")
    private int hour;

    @Column(name = "minute")
    private int minute;

    /**
     * 获取用户编号
     *
     * @return 用户编号
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置用户编号
     *
     * @param uid 用户编号
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取设备编号
     *
     * @return 设备编号
     */
    public String getMac() {
        return mac;
    }

    /**
     * 设置设备编号
     *
     * @param mac 设备编号
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 获取周计划
     *
     * @return 周计划
     */
    public String getWeek() {
        return week;
    }

    /**
     * 设置周计划
     *
     * @param week 周计划
     */
    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * 是否打开闹钟
     *
     * @return true打开闹钟，false关闭闹钟
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * 设置是否打开闹钟
     *
     * @param open true打开闹钟，false关闭闹钟
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * 获取闹钟小时
     *
     * @return 闹钟小时
     */
    public int getHour() {
        return hour;
    }

    /**
     * 设置闹钟小时
     *
     * @param hour 闹钟小时
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * 获取闹钟分钟
     *
     * @return 闹钟分钟
     */
    public int getMinute() {
        return minute;
    }

    /**
     * 设置闹钟分钟
     *
     * @param minute 闹钟分钟
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * 删除特定用户Id对应的闹钟
     *
     * @param uid 用户编号
     * @return 数据库集合
     */
    public static List<AlarmTable> deleteAll(String uid) {
        return new Delete().from(AlarmTable.class).where("uid = ?", uid).execute();
    }

    /**
     * 获取特定用户、特定设备编号对应的闹钟
     *
     * @param uid 用户编号
     * @param mac 设备编号
     * @return 数据库集合
     */
    public static List<AlarmTable> getAll(String uid, String mac) {
        return new Select().from(AlarmTable.class).where("uid = ?", uid)
                .where("mac = ?", mac)
                .execute();
    }

    /**
     * 删除对应Id的闹钟
     *
     * @param id 闹钟ID
     * @return 闹钟
     */
    public static AlarmTable deleteAlarm(long id) {
        return new Delete().from(AlarmTable.class).where("Id = ?", id).executeSingle();
    }


    /**
     * 获取对应ID的闹钟
     *
     * @param id 闹钟ID
     * @return 对应闹钟
     */
    public static AlarmTable getAlarm(long id) {
        return new Select().from(AlarmTable.class).where("Id = ?", id).executeSingle();
    }

    /**
     * 获取已开启的闹钟集合
     *
     * @param uid 用户编号
     * @param mac 设备编号
     * @return 已开启的闹钟集合
     */
    public static List<AlarmTable> getAllOpen(String uid, String mac) {
        return new Select().from(AlarmTable.class).where("uid = ?", uid)
                .where("mac = ?", mac)
                .where("open = ?", true)
                .execute();
    }
}
