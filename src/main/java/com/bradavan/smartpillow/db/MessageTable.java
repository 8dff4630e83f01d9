package com.bradavan.smartpillow.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bradavan.smartpillow.SmartPillowApplication;

import java.util.List;

/**
 * Message数据库，包括消息标识，用户ID，时间，内容
 */
@Table(name = "Message")
public class MessageTable extends Model {

    @Column(name = "uid")
    public String uid;

    @Column(name = "mid")
    private String mid;

    @Column(name = "ctime")
    private String ctime;

    @Column(name = "content")
    private String content;

    /**
     * 删除特定用户ID的消息
     *
     * @param uid 用户ID
     * @return 消息
     */
    public static List<MessageTable> deleteAll(String uid) {
        return new Delete().from(MessageTable.class).where("uid = ?", uid).execute();
    }

    /**
     * 获取特定用户ID的信息
     *
     * @param uid 用户ID
     * @return 消息
     */
    public static List<MessageTable> getAll(String uid) {
        return new Select().from(MessageTable.class).where("uid = ?", uid).execute();
    }

    /**
     * 获取对应用户ID和消息的信息
     *
     * @param uid 用户ID
     * @param mid 对应的消息
     * @return 对应的消息
     */
    public static MessageTable getSingleMessage(String uid, String mid) {
        return new Select().from(MessageTable.class).where("uid = ?", uid).where("mid = ?", mid).executeSingle();
    }

    /**
     * 删除当前用户对应时间的消息
     *
     * @param ctime 对应消息的时间
     * @return 对应时间的消息
     */
    public static List<MessageTable> deleteMessage(String ctime) {
        String mUid = SmartPillowApplication.getInstance().getCurrentUser().getUid();
        return new Delete().from(MessageTable.class).where("uid = ?", mUid).where("ctime = ?", ctime).execute();
    }


    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置用户ID
     *
     * @param uid 用户ID
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取消息标识
     *
     * @return 消息标识
     */
    public String getMid() {
        return mid;
    }

    /**
     * 设置消息标识
     *
     * @param mid 消息标识
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * 获取时间
     *
     * @return 时间
     */
    public String getCtime() {
        return ctime;
    }

    /**
     * 设置时间
     *
     * @param ctime 时间
     */
    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * 获取消息内容
     *
     * @return 消息内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置消息内容
     *
     * @param content 消息内容
     */
    public void setContent(String content) {
        this.content = content;
    }
}
