/*
 * Base for the app's activities: each instance is added to Activitystack when created and removed
 * when destroyed, with both steps logged. After startActivity, startActivityForResult and finish,
 * it applies a slide transition pair stored per instance. Because overridePendingTransition takes
 * effect right after those calls, subclasses must use the setters before starting or finishing to
 * change or turn off the animation.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.Debugger;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Taken from the runtime class, so each subclass logs under its own simple name.
	 */
	public String TAG = getClass().getSimpleName();

	private boolean hasStartAnim = true;
	private boolean hasFinishAnim = true;
	private int startEnterAnim = R.anim.ui_enter_right_to_left;
	private int startExitAnim = R.anim.ui_exit_right_to_left;
	private int finishEnterAnim = R.anim.ui_enter_left_to_right;
	private int finishExitAnim = R.anim.ui_exit_left_to_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activitystack.addActivity(this);
		Debugger.logD("Activity", "onCreate: " + getClass().getSimpleName() );
	}
	
	/**
	 * Returns true here, and subclasses override it to opt out.
	 */
	public boolean isTranslucentStatus(){
		return true;
	}
	
	public boolean isSystemBarTintEnable(){
		return true;
	}

	public void setHasStartAnim(boolean hasStartAnim) {
		this.hasStartAnim = hasStartAnim;
	}

	public void setStartEnterAnim(int startEnterAnim) {
		this.startEnterAnim = startEnterAnim;
	}

	public void setStartExitAnim(int startExitAnim) {
		this.startExitAnim = startExitAnim;
	}

	public void setHasFinishAnim(boolean hasFinishAnim) {
		this.hasFinishAnim = hasFinishAnim;
	}

	public void setFinishEnterAnim(int finishEnterAnim) {
		this.finishEnterAnim = finishEnterAnim;
	}

	public void setFinishExitAnim(int finishExitAnim) {
		this.finishExitAnim = finishExitAnim;
	}

	@Override
	public void startActivity(Intent intent) {
		// overridePendingTransition only affects the transition just requested, so it has to
		// follow the super call.
		super.startActivity(intent);
		if(hasStartAnim){
			overridePendingTransition(startEnterAnim, startExitAnim);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if(hasStartAnim){
			overridePendingTransition(startEnterAnim, startExitAnim);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the stack still holds the activity during the framework's
		// teardown.
		Activitystack.removeActivity(this);
		Debugger.logD("Activity", "onDestroy: " + getClass().getSimpleName() );
	}

    @Override
    public void finish() {
        super.finish();
        if(hasFinishAnim){
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }
}
