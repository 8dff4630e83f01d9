/*
 * Keeps process-wide state for the app: a static self-reference, the logged-in user and that
 * user's device loaded from the local database, and update-check flags. onCreate stores the
 * self-reference first. Only in the process whose name equals the package name does it then start
 * Stetho and ActiveAndroid, load the current user and then that user's device, create the BLE
 * listener singleton and install the crash handler. Any other process skips all of that, so there
 * the current user and device stay null. The update and upload-grade fields are plain flags that
 * callers read and write through the accessors.
 */
package com.bradavan.smartpillow;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.bradavan.smartpillow.ble.ObserBleListener;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.UserTable;
import com.facebook.stetho.Stetho;

import java.util.List;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class SmartPillowApplication extends Application {
    private static final String TAG = SmartPillowApplication.class
            .getSimpleName();

    /**
     * Assigned at the very start of onCreate, so getInstance returns null only before the
     * Application has been created.
     */
    private static SmartPillowApplication mRef;
    @Pref
    public static SmartPillowPrefs_ myPrefs;

    private boolean isCheckedUpdate = false;
    private boolean isHasUpdate = false;
    private boolean isNeedUpdate = false;
    private boolean isShowUpdate = false;
    private String updateUrlDirect;
    private String updateContent = "";

    private UserTable mCurrentUser;
    private DeviceTable mCurrentDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        mRef = this;

        // Null when the running-process list is null or has no entry for this pid, and in that
        // case every step of the setup below is skipped.
        String processName = getProcessName(this, android.os.Process.myPid());
        System.out.println("Application onCreate pid = " + android.os.Process.myPid() + ", processName" + processName);
        if (processName != null) {
            // An exact name match, so a process whose name carries any suffix counts as a
            // non-default process and gets no database or BLE setup.
            boolean defaultProcess = processName.equals("com.bradavan.smartpillow");

            if (defaultProcess) {
                // 初始化数据库
                Stetho.initializeWithDefaults(this);
                // Must come before initCurrentUser, because UserTable.getCurrentUser reads through
                // ActiveAndroid.
                ActiveAndroid.initialize(this);
                initCurrentUser();
                // initCurrentDevice dereferences mCurrentUser to get its uid, so it runs only when
                // a user row was found.
                if (mCurrentUser != null) {
                    initCurrentDevice();
                }
                ObserBleListener.getInstance();
                // Installed last, so a crash in any earlier setup step still goes to the
                // platform's default handler.
                Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());
            }
        }
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param pid 进程的id
     * @return 返回进程的名字
     */
    public static String getProcessName(Context cxt, int pid) {
        // Scans the running processes for the matching pid and returns the first hit's name, or
        // null when the list is null or nothing matches.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 初始化当前用户
     */
    private void initCurrentUser() {
        UserTable currentUser = UserTable.getCurrentUser();
        setCurrentUser(currentUser);
    }

    private void initCurrentDevice() {
        // The device is looked up by the user's uid, and mCurrentDevice stays null when there is
        // no stored device.
        DeviceTable device = DeviceTable.getDevice(mCurrentUser.getUid());
        setCurrentDevice(device);
    }

    public static SmartPillowApplication getInstance() {
        return mRef;
    }

    public UserTable getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserTable currentUser) {
        this.mCurrentUser = currentUser;
    }

    public void setShowUpdate(boolean isShowUpdate) {
        this.isShowUpdate = isShowUpdate;
    }

    public String getUpdateUrlDirect() {
        return updateUrlDirect;
    }

    public void setUpdateUrlDirect(String updateUrlDirect) {
        this.updateUrlDirect = updateUrlDirect;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isCheckedUpdate() {
        return isCheckedUpdate;
    }

    public void setCheckedUpdate(boolean isCheckedUpdate) {
        this.isCheckedUpdate = isCheckedUpdate;
    }

    public boolean isHasUpdate() {
        return isHasUpdate;
    }

    public void setHasUpdate(boolean isHasUpdate) {
        this.isHasUpdate = isHasUpdate;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public boolean isShowUpdate() {
        return isShowUpdate;
    }


    public DeviceTable getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(DeviceTable currentDevice) {
        this.mCurrentDevice = currentDevice;
    }

    /**
     * Starts as false, like the update flags above.
     */
    private boolean isUploadGrade;

    public boolean isUploadGrade() {
        return isUploadGrade;
    }

    public void setUploadGrade(boolean uploadGrade) {
        isUploadGrade = uploadGrade;
    }

}
