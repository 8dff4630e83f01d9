/*
 * Start screen that first handles the app update state and then sends the user on. If an update
 * was already found and is required, onCreate shows the update dialog and stops there; otherwise
 * it starts an update check when none has run yet, then calls initData. initData opens the main
 * screen for a logged-in user; with no user it shows login and register buttons that onClick sends
 * to their screens.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.ActivityShowUtils;
import com.bradavan.smartpillow.utils.CheckUpdateUtils;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView loginBtn, registerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables this activity's start and finish animations.
        setHasFinishAnim(true);
        setHasStartAnim(true);
        // Cleared on every start; initData reads the same flag to decide whether to show the
        // welcome layout.
        SmartPillowApplication.getInstance().setShowUpdate(false);
        if(SmartPillowApplication.getInstance().isCheckedUpdate()){
            // Both conditions are needed: an available update alone does not block the screen.
            if(SmartPillowApplication.getInstance().isHasUpdate() && SmartPillowApplication.getInstance().isNeedUpdate()){
                //有新版本且应该更新app
                showUpdateDialog();
                // Returning here skips initData, so no layout is set and neither the main nor the
                // login screen opens.
                return;
            }
        }else{
            //还没检测过更新
            checkUpdate();
        }
        // Reached both after a new update check has been started and when a finished check found
        // no required update.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        UserTable currentUser = SmartPillowApplication.getInstance().getCurrentUser();
        if (currentUser == null) {
            boolean isShowUpdate = SmartPillowApplication.getInstance().isShowUpdate();
            // The welcome layout and its two buttons are set up only while isShowUpdate is false.
            if(!isShowUpdate){
                setContentView(R.layout.activity_welcome);
                loginBtn = (TextView) findViewById(R.id.login_btn);
                registerBtn = (TextView) findViewById(R.id.loginup_btn);
                loginBtn.setOnClickListener(this);
                registerBtn.setOnClickListener(this);
            }
        } else {
            // A logged-in user goes straight to the main screen without seeing the login and
            // register buttons.
            ActivityShowUtils.showMainActivity(this);
        }
    }

    //开启登录
    private void startLoginActivity() {
        ActivityShowUtils.showLoginActivity(this);
    }

    //开启注册
    private void startRegisterActivity(){
        ActivityShowUtils.showRegisterActivity(this);
    }

    public void checkUpdate(){
        CheckUpdateUtils checkUpdateUtils = new CheckUpdateUtils();
        checkUpdateUtils.checkUpdate();
    }

    private void showUpdateDialog(){
        ActivityShowUtils.showUpdateDialog();
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by view id: login_btn opens login and loginup_btn opens
        // registration.
        switch (v.getId()) {
            case R.id.login_btn:
                startLoginActivity();
                break;
            case R.id.loginup_btn:
                startRegisterActivity();
                break;
        }

    }

}
