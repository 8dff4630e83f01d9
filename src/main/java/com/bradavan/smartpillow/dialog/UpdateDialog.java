/*
 * Shows a prompt with OK and Cancel buttons that offers an application update and cannot be
 * dismissed by back or outside touches. initData fills the message from the application's update
 * content. When the application reports isNeedUpdate, a fixed forced-update notice is shown
 * instead. OK closes this prompt and opens the download dialog. Cancel closes it and either
 * finishes every activity for a forced update or, after 1000 ms, sends the welcome activity to the
 * login or main screen.
 */
package com.bradavan.smartpillow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.WelcomeActivity;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.ActivityShowUtils;
import com.bradavan.smartpillow.utils.Activitystack;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView mVContent;
    private Button mBtOk, mBtCancel;
    private String mText;
    /**
     * Package-private; set once in initData. When true, declining the update finishes the whole
     * activity stack.
     */
    boolean isNeedUpdate = false;

    public UpdateDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);

        /* Use no title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Use this layout */
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_update, null);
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
            case R.id.ok:
                downloadApk();
                break;
            case R.id.cancel:
                cancel();
                // Declining a forced update calls Activitystack.finishAll rather than carrying on
                // from the welcome screen.
                if (isNeedUpdate) {
                    Activitystack.finishAll();
                } else {
                    final WelcomeActivity welcome = (WelcomeActivity) Activitystack
                            .getWelcomeActivity();
                    if (welcome != null) {
                        startHomeActivity(welcome);
                    }
                }
                break;
        }
    }

    private void startHomeActivity(final WelcomeActivity welcome) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so the screen switch runs on the UI thread one second after
        // the prompt closes. A null current user goes to login; otherwise the main screen opens.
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
        mVContent = (TextView) v.findViewById(R.id.content);
        mBtOk = (Button) v.findViewById(R.id.ok);
        mBtCancel = (Button) v.findViewById(R.id.cancel);
    }

    protected void initEvents() {
        mBtOk.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
    }

    private void initData() {
        mText = SmartPillowApplication.getInstance()
                .getUpdateContent();
        isNeedUpdate = SmartPillowApplication.getInstance()
                .isNeedUpdate();
        // The forced-update notice replaces whatever content the application supplied.
        if (isNeedUpdate) {
            mText = getContext().getString(R.string.update_tip_need);
        }
        // With no update content and no forced update, the layout's own text stays in place.
        if (mText != null)
            mVContent.setText(mText);
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    private void downloadApk() {
        // This prompt is cancelled before the download dialog opens, so only the download dialog
        // stays on screen.
        cancel();
        ActivityShowUtils.showDownloadApkDialog(getContext());
    }

}
