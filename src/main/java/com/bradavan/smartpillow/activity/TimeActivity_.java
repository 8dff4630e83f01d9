/*
 * Subclass of TimeActivity that finds the alarm-time screen's views and assigns them to the
 * parent's fields. It also sets click handlers for the back, save and delete buttons. onCreate
 * registers this activity on its own notifier and then sets activity_time. Every setContentView
 * overload signals that notifier, so each layout change runs onViewChanged again. That rebinds the
 * fields, sets fresh listeners and calls init() once more. The notifier field is the only state
 * shared between registration and binding.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import com.aigestudio.wheelpicker.WheelPicker;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeActivity_
    extends TimeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so one activity's notifications never reach another
     * activity's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ registers on it; the layout set afterwards
        // binds the fields and runs init().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_time);
    }

    /**
     * Has effect only while onCreate has swapped this instance's notifier in, because registration
     * goes to whichever notifier is current.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be in place before the notification, since onViewChanged looks up views
        // in it.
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
        // Returns null when the id is not in the current layout; onViewChanged stores that null in
        // the field without a check.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Seven day labels in Monday-to-Sunday order, each cast to TextView; a view of another
        // type under these ids throws ClassCastException.
        monTv = ((TextView) hasViews.internalFindViewById(R.id.mon));
        tueTv = ((TextView) hasViews.internalFindViewById(R.id.tue));
        wedTv = ((TextView) hasViews.internalFindViewById(R.id.wed));
        thuTv = ((TextView) hasViews.internalFindViewById(R.id.thu));
        friTv = ((TextView) hasViews.internalFindViewById(R.id.fri));
        satTv = ((TextView) hasViews.internalFindViewById(R.id.sat));
        sunTv = ((TextView) hasViews.internalFindViewById(R.id.sun));
        mTitleTv = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        // The hour and minute pickers are cast to WheelPicker, so the layout must use that class
        // for these ids.
        hourWheel = ((WheelPicker) hasViews.internalFindViewById(R.id.hour));
        minWheel = ((WheelPicker) hasViews.internalFindViewById(R.id.min));
        deleteTv = ((TextView) hasViews.internalFindViewById(R.id.delete_btn));
        saveTv = ((TextView) hasViews.internalFindViewById(R.id.save_btn));
        // back_btn is looked up only to set its handler and is not kept in a field.
        View view_back_btn = hasViews.internalFindViewById(R.id.back_btn);
        // Unlike the field lookups, a missing button is skipped here, so a layout without it gets
        // no handler rather than a failure.
        if (view_back_btn!= null) {
            view_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // TimeActivity_.this reaches the activity from inside the anonymous listener;
                    // a bare this would mean the listener.
                    TimeActivity_.this.back();
                }

            });
        }
        // save_btn and delete_btn are bound to fields above and also get click handlers.
        View view_save_btn = hasViews.internalFindViewById(R.id.save_btn);
        if (view_save_btn!= null) {
            view_save_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Save and delete are handled by methods of the parent class; this code only
                    // routes the clicks.
                    TimeActivity_.this.save();
                }

            });
        }
        View view_delete_btn = hasViews.internalFindViewById(R.id.delete_btn);
        if (view_delete_btn!= null) {
            view_delete_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimeActivity_.this.delete();
                }

            });
        }
        // Runs last because it uses the wheels and day views bound above.
        init();
    }

}
