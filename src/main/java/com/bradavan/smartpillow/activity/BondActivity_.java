/*
 * Puts activity_bond on BondActivity and wires it up. onCreate registers this activity with its
 * own OnViewChangedNotifier, runs the base onCreate, restores the earlier notifier and then sets
 * the layout. Any setContentView overload then fires the notifier, and its callback onViewChanged
 * looks up the title, device name and bond layout, sends back, canle and connect taps to the base
 * methods, and ends with init().
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Acts as both the view source and the listener, so the notifier passes this same instance back
 * into onViewChanged for its lookups.
 */
public final class BondActivity_
    extends BondActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Created with the instance, so it already exists when onCreate makes it the current notifier
     * for registration.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate adds the BLE observer first; the layout is set after it, which binds the
        // fields and runs init().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bond);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifies only after the base call has installed the view; setting a new layout later binds
     * every field again and runs init() again.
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
     * Returns what findViewById finds, typed to what the caller expects; null when the id is not
     * in the current layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view of another type under this id throws ClassCastException here; a missing id just
        // leaves the field null.
        mTitleTv = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        mDeviceName = ((TextView) hasViews.internalFindViewById(R.id.deviceName));
        mBondLayout = ((View) hasViews.internalFindViewById(R.id.bond_layout));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // A view missing from the layout gets no click handler.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Calls through the outer instance, so BondActivity's back() decides what the
                    // tap does.
                    BondActivity_.this.back();
                }

            });
        }
        View view_canle = hasViews.internalFindViewById(R.id.canle);
        if (view_canle!= null) {
            view_canle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BondActivity_.this.canle();
                }

            });
        }
        View view_connect = hasViews.internalFindViewById(R.id.connect);
        if (view_connect!= null) {
            view_connect.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BondActivity_.this.connect();
                }

            });
        }
        // Runs after every field and handler above is set.
        init();
    }

}
