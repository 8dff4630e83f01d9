/*
 * Process-wide singleton that passes avatar and nickname change events on to registered listeners,
 * and keeps a flag saying user info was edited. Screens register through
 * addUserInfoChangeListener, and editing code calls changeUserIcon or changeNickName. The
 * singleton keeps a reference to each listener until it is removed.
 */
package com.bradavan.smartpillow.bean;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户信息改变的通知
 */
public class UserInfo {

    private boolean hasUpdateUserInfo = false;

    private static volatile UserInfo mInstance;

    /**
     * Copy-on-write, so the notify loops iterate a snapshot. A listener may remove itself inside
     * its callback without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnUserInfoChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        if (mInstance == null) {                //不存在，进来创建
            synchronized (UserInfo.class) {        //加锁。效率权衡
                if (mInstance == null) {        //由于之前假如进入锁的线程有多个，会创建多个实例
                    mInstance = new UserInfo();
                }
            }
        }

        return mInstance;
    }

    public boolean isHasUpdateUserInfo() {
        return hasUpdateUserInfo;
    }

    /**
     * 标记用户信息更改过
     */
    public void setHasUpdateUserInfo(boolean hasUpdateUserInfo) {
        this.hasUpdateUserInfo = hasUpdateUserInfo;
    }

    /**
     * 个人信息的头像改变之后的通知
     */
    public void changeUserIcon() {
        for (OnUserInfoChangeListener listener : mListeners) {
            listener.onIconChange();
        }
    }

    /**
     * 个人信息的昵称改变之后的通知
     */
    public void changeNickName() {
        for (OnUserInfoChangeListener listener : mListeners) {
            listener.onNameChange();
        }
    }

    public interface OnUserInfoChangeListener {
        void onIconChange();

        void onNameChange();
    }


    /**
     * A listener already present (by equals) is not added again, so registering twice still gives
     * one callback per change.
     */
    public void addUserInfoChangeListener(OnUserInfoChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUserInfoChangeListener(OnUserInfoChangeListener listener) {
        mListeners.remove(listener);
    }

}
