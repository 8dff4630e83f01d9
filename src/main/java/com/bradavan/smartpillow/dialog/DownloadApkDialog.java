/*
 * Shows a progress dialog that cannot be cancelled and starts downloading the update package as
 * soon as it is built. The constructor inflates the layout and wires the Cancel button. It reads
 * the forced-update flag from the application, then starts a DownloadApkFile task on the
 * application's direct update URL; the task reports back through onProgress, onResult and onError.
 * Success, failure and a Cancel click all end in cancleDownload. That method closes the dialog and
 * either finishes every activity for a forced update or moves the welcome activity on to the login
 * or main screen.
 */
package com.bradavan.smartpillow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.WelcomeActivity;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.http.DownloadApkFile;
import com.bradavan.smartpillow.utils.ActivityShowUtils;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.Debugger;
import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.bradavan.smartpillow.view.ProgressView;

import java.io.File;

public class DownloadApkDialog extends Dialog implements android.view.View.OnClickListener, DownloadApkFile.OnDownListener {
    private static final String TAG = DownloadApkDialog.class.getSimpleName();
    private ProgressView mVProgressView;
    private Button mBtCancel;
    /**
     * Copied from the application in initData. When true, cancleDownload calls
     * Activitystack.finishAll instead of continuing from the welcome screen.
     */
    private boolean isNeedUpdate = false;

    private DownloadApkFile downloadApkFile;

    public DownloadApkDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);

        /* Use no title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Use this layout */
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_download, null);
        // 点击空白处或按返回键都不能取消
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        setContentView(v);
        initViews(v);
        initEvents();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Stops the running task first, then takes the same exit path as success and
                // failure.
                downloadApkFile.cancel();
                cancleDownload();
                break;
        }
    }

    private void cancleDownload() {
        cancel();

        if (isNeedUpdate) {
            Activitystack.finishAll();
        } else {
            // If no welcome activity is found on the stack, nothing is started and only this
            // dialog closes.
            final WelcomeActivity welcome = (WelcomeActivity) Activitystack
                    .getWelcomeActivity();
            if (welcome != null) {
                startHomeActivity(welcome);
            }
        }
    }

    private void startHomeActivity(final WelcomeActivity welcome) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread 1000 ms later. A null current user finishes the welcome activity
        // and returns to login; any other user opens the main screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserTable user = SmartPillowApplication.getInstance()
                        .getCurrentUser();
                if (user == null) {
                    welcome.finish();
                    ActivityShowUtils
                            .returnLoginActivity(welcome);
                } else {
                    ActivityShowUtils.showMainActivity(welcome);
                }
            }
        }, 1000);
    }

    protected void initViews(View v) {
        mVProgressView = (ProgressView) v.findViewById(R.id.progress);
        mBtCancel = (Button) v.findViewById(R.id.cancel);
    }

    protected void initEvents() {
        mBtCancel.setOnClickListener(this);
    }

    private void initData() {
        isNeedUpdate = SmartPillowApplication.getInstance()
                .isNeedUpdate();
        downloadApk();
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    private void downloadApk() {
        downloadApkFile = new DownloadApkFile();
        String urlStr = SmartPillowApplication.getInstance().getUpdateUrlDirect();
        String[] updateUrls = new String[]{urlStr};
        downloadApkFile.execute(updateUrls);
        downloadApkFile.setListener(this);
    }

    @Override
    public void onResult() {
        // The installer is pointed at Shwite.apk inside the /Shwite/download directory from
        // FileUtil.createFileDir, so this path has to match where DownloadApkFile saves the
        // package. After the installer is launched, the dialog follows the normal exit path.
        File dirFile = FileUtil.createFileDir("/Shwite/download");
        File apkFile = new File(dirFile, "Shwite.apk");
        installApk(getContext(), apkFile.getAbsolutePath());
        Debugger.logD(TAG, "success");
        cancleDownload();
    }

    @Override
    public void onError() {
        Debugger.logD(TAG, "failed");
        ToastUtils.showToast("亲，下载失败，请检查网络，重新下载!");
        cancleDownload();
    }

    @Override
    public void onProgress(int progress) {
        mVProgressView.setProgress(progress);
    }

    public void installApk(Context context, String filePath) {
        // 安装
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the install screen start even when the context is not an
        // Activity. The package-archive MIME type makes the system treat the file as an app
        // install.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

}
