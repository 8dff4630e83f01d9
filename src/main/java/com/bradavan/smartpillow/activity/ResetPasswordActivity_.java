/*
 * Subclass of ResetPasswordActivity that finds the reset screen's views and stores them in the
 * parent's fields. onCreate first registers this activity on its own notifier and then sets
 * activity_reset_password. Each setContentView overload signals that notifier, which calls
 * onViewChanged, which binds seven views and then calls init(). Registration must come before any
 * setContentView, or the notification reaches no listener and the fields stay unset.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPasswordActivity_
    extends ResetPasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Connects registration in init_ to the notifications sent by the setContentView overloads;
     * each activity instance has its own.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers through this activity's notifier, then restores the previous one and sets the
        // layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_reset_password);
    }

    /**
     * Registration goes to the notifier that is current at the time, so this only works while
     * onCreate has put this instance's notifier in place.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * super runs first so the views exist before the notification looks them up.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Lookup used by onViewChanged; findViewById returns null for an id that is not in the layout,
     * so that field ends up null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view type; a view of another type under one of these ids
        // throws ClassCastException here.
        mVBack = ((ImageView) hasViews.internalFindViewById(R.id.back_iv));
        mTitleTV = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        mVUserName = ((EditText) hasViews.internalFindViewById(R.id.username));
        mVCaptcha = ((EditText) hasViews.internalFindViewById(R.id.reset_captcha));
        mVGetCaptcha = ((TextView) hasViews.internalFindViewById(R.id.captchaBt));
        mVPassword = ((EditText) hasViews.internalFindViewById(R.id.new_password));
        mVComplete = ((TextView) hasViews.internalFindViewById(R.id.commit));
        // No click bindings here: init() sets this activity as the listener of back_iv, captchaBt and
        // commit itself.
        init();
    }

}
