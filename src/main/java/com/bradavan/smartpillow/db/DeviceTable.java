package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * Device数据库，保存用户绑定的设备（type 1 已绑定，2 已取消绑定）
 */
@Table(name = "Device")
public class DeviceTable extends Model {

    @Column(name = "uid")
    private String uid;

    @Column(name = "mac")
    private String mac;

    @Column(name = "name")
    private String name;

    @Column(name = "type")
    private int type;

    /**
     * 获取特定用户当前绑定的设备（type为1，多条时取最新的一条）
     *
     * @param uid 用户编号
     * @return 绑定的设备，未绑定时为null
     */
    public static DeviceTable getDevice(String uid) {
        return new Select().from(DeviceTable.class).where("uid = ?", uid).where("type = ?", 1)
                .orderBy("Id DESC")
                .executeSingle();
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
     * 设置设备名称
     *
     * @param name 设备名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置绑定状态
     *
     * @param type 1已绑定，2已取消绑定
     */
    public void setType(int type) {
        this.type = type;
    }
}
