package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Deep数据库，按小时保存深睡时长（分钟）和室内温度
 */
@Table(name = "Deep")
public class DeepTable extends Model {

    @Column(name = "uid")
    private String uid;

    @Column(name = "mac")
    private String mac;

    @Column(name = "date")
    private String date;

    @Column(name = "hour")
    private String hour;

    @Column(name = "time")
    private int time;

    @Column(name = "temp")
    private int temp;

    /**
     * 获取特定用户、特定设备、特定日期和小时的深睡数据
     *
     * @param uid  用户编号
     * @param hour 小时
     * @param mac  设备编号
     * @param date 日期（yyyyMMdd）
     * @return 深睡数据，没有时为null
     */
    public static DeepTable getHourDeep(String uid, String hour, String mac, String date) {
        return new Select().from(DeepTable.class).where("uid = ?", uid)
                .where("mac = ?", mac)
                .where("date = ?", date)
                .where("hour = ?", hour)
                .executeSingle();
    }

    /**
     * 获取特定用户、特定设备某一天按小时排序的深睡数据
     *
     * @param uid  用户编号
     * @param date 日期（yyyyMMdd）
     * @param mac  设备编号
     * @return 深睡数据集合
     */
    public static List<DeepTable> getyesDeep(String uid, String date, String mac) {
        return new Select().from(DeepTable.class).where("uid = ?", uid)
                .where("mac = ?", mac)
                .where("date = ?", date)
                .orderBy("hour")
                .execute();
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
     * 设置设备编号
     *
     * @param mac 设备编号
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 设置日期
     *
     * @param date 日期（yyyyMMdd）
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取小时
     *
     * @return 小时（HH）
     */
    public String getHour() {
        return hour;
    }

    /**
     * 设置小时
     *
     * @param hour 小时（HH）
     */
    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * 获取该小时的深睡时长
     *
     * @return 深睡分钟数
     */
    public int getTime() {
        return time;
    }

    /**
     * 设置该小时的深睡时长
     *
     * @param time 深睡分钟数
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 获取室内温度
     *
     * @return 室内温度
     */
    public int getTemp() {
        return temp;
    }

    /**
     * 设置室内温度
     *
     * @param temp 室内温度
     */
    public void setTemp(int temp) {
        this.temp = temp;
    }
}
