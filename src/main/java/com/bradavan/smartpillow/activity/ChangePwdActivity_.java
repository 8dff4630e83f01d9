/*
 * Wires activity_change_pwd onto ChangePwdActivity. Registration with this activity's notifier and
 * the base onCreate come first. Setting the layout then triggers onViewChanged, which binds the
 * title and the original, new and confirm password inputs, routes commit and back taps to the base
 * class, and calls init(). Any later setContentView call repeats that binding.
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

public final class ChangePwdActivity_
    extends ChangePwdActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Stays with the activity for its whole life; setContentView notifies this one even after the
     * static current notifier has been restored.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ registers on it, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_pwd);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifying after super lets findViewById see the view hierarchy that was just installed.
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
        mTitleTv = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        // All three password inputs must be EditText in the layout or the cast throws; an absent
        // id leaves its field null.
        originalEt = ((EditText) hasViews.internalFindViewById(R.id.original_et));
        newEt = ((EditText) hasViews.internalFindViewById(R.id.new_et));
        confirmEt = ((EditText) hasViews.internalFindViewById(R.id.confirm_et));
        View view_commit = hasViews.internalFindViewById(R.id.commit);
        if (view_commit!= null) {
            view_commit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The tap only forwards; the base commit() does the work on the UI thread,
                    // where click callbacks run.
                    ChangePwdActivity_.this.commit();
                }

            });
        }
        // Looked up separately from the bound fields, since no field holds the back view.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChangePwdActivity_.this.back();
                }

            });
        }
        // init runs last because it sets the title on a field bound above.
        init();
    }

}
