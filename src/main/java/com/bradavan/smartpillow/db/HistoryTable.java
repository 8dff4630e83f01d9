package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * History数据库，包括设备的睡眠，深睡，浅睡，醒来时间等
 */

@Table(name = "History")
public class HistoryTable extends Model {

    @Column(name = "uid")
    private String uid;

    @Column(name = "mac")
    private String mac;

    @Column(name = "date")
    private String date;

    @Column(name = "sleep")
    private int sleep;

    @Column(name = "shallow")
    private int shallow;

    @Column(name = "deep")
    private int deep;

    @Column(name = "humiin")
    private int humiin;

    @Column(name = "humiout")
    private int humiout;

    @Column(name = "tempout")
    private int tempout;

    @Column(name = "wakeup")
    private String wakeup;

    @Column(name = "beginsleep")
    private String beginsleep;

    @Column(name = "sleeptime")
    private int sleeptime;

    @Column(name = "hour")
    private String hour;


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
     * 获取睡眠某时间的时间
     *
     * @return 睡眠某时间的时间
     */
    public String getDate() {
        return date;
    }

    /**
     * 设置睡眠某时间的时间
     *
     * @param date 睡眠某时间的时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取室内湿度
     *
     * @return 室内湿度
     */
    public int getHumiin() {
        return humiin;
    }

    /**
     * 设置室内湿度
     *
     * @param humiin 室内湿度
     */
    public void setHumiin(int humiin) {
        this.humiin = humiin;
    }

    /**
     * 获取室外湿度
     *
     * @return 室外湿度
     */
    public int getHumiout() {
        return humiout;
    }

    /**
     * 设置室外湿度
     *
     * @param humiout 室外湿度
     */
    public void setHumiout(int humiout) {
        this.humiout = humiout;
    }

    /**
     * 获取室外温度
     *
     * @return 室外温度
     */
    public int getTempout() {
        return tempout;
    }

    /**
     * 设置室外温度
     *
     * @param tempout 室外温度
     */
    public void setTempout(int tempout) {
        this.tempout = tempout;
    }

    /**
     * 获取深睡时间
     *
     * @return 深睡时间
     */
    public int getDeep() {
        return deep;
    }

    /**
     * 设置深睡时间
     *
     * @param deep 深睡时间
     */
    public void setDeep(int deep) {
        this.deep = deep;
    }

    /**
     * 获取睡眠时间
     *
     * @return 睡眠时间
     */
    public int getSleep() {
        return sleep;
    }

    /**
     * 设置睡眠时间
     *
     * @param sleep 睡眠时间
     */
    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    /**
     * 获取浅睡时间
     *
     * @return 浅睡时间
     */
    public int getShallow() {
        return shallow;
    }

    /**
     * 设置浅睡时间
     *
     * @param shallow 浅睡时间
     */
    public void setShallow(int shallow) {
        this.shallow = shallow;
    }


    /**
     * 获取醒来时间
     *
     * @return 醒来时间
     */
    public String getWakeup() {
        return wakeup;
    }

    /**
     * 设置醒来时间
     *
     * @param wakeup 醒来时间
     */
    public void setWakeup(String wakeup) {
        this.wakeup = wakeup;
    }

    /**
     * 获取入睡时间
     *
     * @return 入睡时间
     */
    public String getBeginsleep() {
        return beginsleep;
    }

    /**
     * 设置入睡时间
     *
     * @param beginsleep 入睡时间值
     */
    public void setBeginsleep(String beginsleep) {
        this.beginsleep = beginsleep;
    }

    /**
     * 获取睡眠总时间
     *
     * @return 睡眠总时间
     */
    public int getSleeptime() {
        return sleeptime;
    }

    /**
     * 设置睡眠总时间
     *
     * @param sleeptime 睡眠总时间值
     */
    public void setSleeptime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

    /**
     * 获取小时信息
     *
     * @return 小时信息详细内容
     */
    public String getHour() {
        return hour;
    }

    /**
     * 设置小时信息
     *
     * @param hour 小时信息
     */
    public void setHour(String hour) {
        this.hour = hour;
    }


    /**
     * 删除特定用户、特定设备对应的睡眠数据
     *
     * @param uid 用户编号
     * @param mac 设备编号
     * @return 睡眠数据集合
     */
    public static List<HistoryTable> deleteAll(String uid, String mac) {
        return new Delete().from(HistoryTable.class).where("uid = ?", uid).where("mac = ?", mac).execute();
    }

    /**
     * 获取特定用户、特定设备、特定时间段的睡眠数据
     *
     * @param uid  用户编号
     * @param mac  设备编号
     * @param date 时间段
     * @return 睡眠数据
     */
    public static List<HistoryTable> getAllDay(String uid, String mac, String date) {
        return new Select().from(HistoryTable.class).where("uid = ?", uid).where("mac = ?", mac).where("date = ?", date).execute();
    }

    /**
     * 获取特定用户、特定设备、特定时间段按小时分组的睡眠数据
     *
     * @param uid  用户编号
     * @param mac  设备编号
     * @param date 时间段
     * @return 按小时分组的睡眠数据
     */
    public static List<HistoryTable> getAlldayHour(String uid, String mac, String date) {
        return new Select().from(HistoryTable.class).where("uid = ?", uid).where("mac = ?", mac).where("date = ?", date).groupBy("hour").execute();
    }

    @Override
    public String toString() {
        return "HistoryTable{" +
                "uid='" + uid + '\'' +
                ", mac='" + mac + '\'' +
                ", date='" + date + '\'' +
                ", sleep=" + sleep +
                ", shallow=" + shallow +
                ", deep=" + deep +
                ", humiin=" + humiin +
                ", humiout=" + humiout +
                ", tempout=" + tempout +
                ", wakeup='" + wakeup + '\'' +
                ", beginsleep='" + beginsleep + '\'' +
                ", sleeptime=" + sleeptime +
                ", hour='" + hour + '\'' +
                '}';
    }
}
