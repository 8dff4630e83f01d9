/*
 * Wires activity_register onto RegisterActivity. After registration and the base onCreate, setting
 * the layout triggers onViewChanged. It binds the title, the username, captcha and password inputs
 * and the captcha button, sends back_iv, get_captcha and confirm_bt taps to back(), getCaprCha()
 * and register(), and calls init(). Each setContentView overload repeats this.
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

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Created with the instance; onCreate makes it current just long enough for init_ and the base
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity while its own notifier is current; the previous one is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_register);
    }

    /**
     * Registration only; the Bundle goes unread.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifies after the base call so the new view is in place before the fields are looked up.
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
     * Typed findViewById; null when the id is not in the layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleTv = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        // The three inputs must be EditText under username, captcha and password, or the casts
        // throw ClassCastException.
        mUserName = ((EditText) hasViews.internalFindViewById(R.id.username));
        mCaptcha = ((EditText) hasViews.internalFindViewById(R.id.captcha));
        mPassword = ((EditText) hasViews.internalFindViewById(R.id.password));
        // Typed as TextView, so the get_captcha view may be a TextView or any subclass of it, such
        // as Button.
        mCaptchaBt = ((TextView) hasViews.internalFindViewById(R.id.get_captcha));
        View view_back_iv = hasViews.internalFindViewById(R.id.back_iv);
        if (view_back_iv!= null) {
            view_back_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // back_iv, rather than back, is this screen's back id.
                    RegisterActivity_.this.back();
                }

            });
        }
        // get_captcha is both the bound mCaptchaBt and the send-code button.
        View view_get_captcha = hasViews.internalFindViewById(R.id.get_captcha);
        if (view_get_captcha!= null) {
            view_get_captcha.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.getCaprCha();
                }

            });
        }
        View view_confirm_bt = hasViews.internalFindViewById(R.id.confirm_bt);
        if (view_confirm_bt!= null) {
            view_confirm_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // confirm_bt forwards to the base register().
                    RegisterActivity_.this.register();
                }

            });
        }
        // init runs after every field is bound.
        init();
    }

}
