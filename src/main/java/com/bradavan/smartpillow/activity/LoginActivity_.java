/*
 * Puts activity_login on LoginActivity. onCreate registers the activity with its notifier, runs
 * the base onCreate, restores the earlier notifier and then sets the layout. That notification
 * makes onViewChanged bind the title, username and password fields, route btn_login, tv_forget and
 * ly_back taps to login(), forget() and back(), and call init(). Every setContentView overload
 * repeats the binding.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets activity_login and binds its fields and clicks. Its simple name is
 * "LoginActivity_", not "LoginActivity".
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Built with the instance, so it exists before onCreate swaps it in as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with this activity's own notifier, which is current only during that call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    /**
     * The Bundle is accepted but not read; only registration happens here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifies after the base call so lookups see the new layout; a second layout binds the fields
     * again and runs init() again.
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
     * Typed to whatever the caller assigns it to; null when the id is absent from the layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The username and password inputs must be EditText under user_et and pwd_et, or the cast
        // throws ClassCastException.
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        mUsernameEt = ((EditText) hasViews.internalFindViewById(R.id.user_et));
        mPasswordEt = ((EditText) hasViews.internalFindViewById(R.id.pwd_et));
        View view_btn_login = hasViews.internalFindViewById(R.id.btn_login);
        // Each handler is attached only when the layout contains that view.
        if (view_btn_login!= null) {
            view_btn_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each tap goes through the outer instance to the base class's method; the
                    // clicked view is not passed on.
                    LoginActivity_.this.login();
                }

            });
        }
        View view_tv_forget = hasViews.internalFindViewById(R.id.tv_forget);
        if (view_tv_forget!= null) {
            view_tv_forget.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.forget();
                }

            });
        }
        View view_ly_back = hasViews.internalFindViewById(R.id.ly_back);
        if (view_ly_back!= null) {
            view_ly_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.back();
                }

            });
        }
        // Runs last, after the fields are bound.
        init();
    }

}
