package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * User数据库，保存登录过的用户（type 1 已登录，2 已退出）
 */
@Table(name = "User")
public class UserTable extends Model {

    @Column(name = "uid")
    public String uid;

    @Column(name = "userName")
    public String userName;

    @Column(name = "type")
    public int type;

    @Column(name = "password")
    private String password;

    @Column(name = "token")
    private String token;

    @Column(name = "nick")
    private String nick;

    @Column(name = "icon")
    private String icon;

    @Column(name = "birth")
    private String birth = "";

    @Column(name = "weight")
    private int weight;

    @Column(name = "sex")
    private int sex;

    /**
     * 获取当前登录的用户（type为1，多条时取最新的一条）
     *
     * @return 当前用户，没有时为null
     */
    public static UserTable getCurrentUser() {
        return new Select().from(UserTable.class).where("type = ?", 1).orderBy("Id DESC").executeSingle();
    }

    /**
     * 获取对应用户编号的用户
     *
     * @param uid 用户编号
     * @return 用户，没有时为null
     */
    public static UserTable getUserByUid(String uid) {
        return new Select().from(UserTable.class).where("uid = ?", uid).executeSingle();
    }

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
     * 获取用户名（手机号）
     *
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名（手机号）
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 设置登录状态
     *
     * @param type 1已登录，2已退出
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置密码（加密后）
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取服务器令牌
     *
     * @return 令牌
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置服务器令牌
     *
     * @param token 令牌
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 设置昵称
     *
     * @param nick 昵称
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * 获取头像地址
     *
     * @return 头像地址
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 设置头像地址
     *
     * @param icon 头像地址
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 获取生日（"YYYY-MM"）
     *
     * @return 生日
     */
    public String getBirth() {
        return birth;
    }

    /**
     * 设置生日（"YYYY-MM"）
     *
     * @param birth 生日
     */
    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * 获取体重（千克）
     *
     * @return 体重
     */
    public int getWeight() {
        return weight;
    }

    /**
     * 设置体重（千克）
     *
     * @param weight 体重
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 获取性别
     *
     * @return 1男，2女
     */
    public int getSex() {
        return sex;
    }

    /**
     * 设置性别
     *
     * @param sex 1男，2女
     */
    public void setSex(int sex) {
        this.sex = sex;
    }
}
