/*
 * Binds activity_nick_name onto NickNameActivity. The layout is set at the end of onCreate, after
 * the base onCreate. The notification it causes runs onViewChanged, which fills the nickname
 * EditText and the title, sends tv_save taps to commit() and ly_back taps to back(), and calls
 * init().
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

public final class NickNameActivity_
    extends NickNameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Created with the instance and notified by every setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored once init_ has registered this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_nick_name);
    }

    /**
     * Only registers; the saved Bundle is not read here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Fires after the base call, so a later layout change binds both fields again and runs init()
     * again.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The nickname input sits under the id username; anything other than an EditText there
        // makes this cast throw.
        mNickName = ((EditText) hasViews.internalFindViewById(R.id.username));
        mTitleview = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        View view_tv_save = hasViews.internalFindViewById(R.id.tv_save);
        if (view_tv_save!= null) {
            view_tv_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The save text calls commit(); no method named save is involved.
                    NickNameActivity_.this.commit();
                }

            });
        }
        View view_ly_back = hasViews.internalFindViewById(R.id.ly_back);
        if (view_ly_back!= null) {
            view_ly_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NickNameActivity_.this.back();
                }

            });
        }
        // init reads mTitleview and mNickName, so it runs after they are bound.
        init();
    }

}
