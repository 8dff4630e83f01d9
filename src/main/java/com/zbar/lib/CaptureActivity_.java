/*
 * onCreate makes this activity's notifier current while it registers itself as a listener, then
 * restores the previous notifier and sets the layout. Every setContentView overload then calls
 * notifyViewChanged, so onViewChanged binds capturePreview and calls init(). init() adds the
 * surface callback to capturePreview, so it only works after the layout is set and the view is
 * found.
 */
package com.zbar.lib;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations-style subclass of CaptureActivity, written by hand because the annotation
 * processor is not run: it sets the activity_capture layout, binds capture_preview and then calls
 * init().
 */
public final class CaptureActivity_
    extends CaptureActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends init_'s registration to this activity's own notifier. The previous
        // notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, and this call starts the binding chain.
        setContentView(R.layout.activity_capture);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the views exist when onViewChanged looks
        // them up.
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
        // This is the lookup that onViewChanged uses through the HasViews interface.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.capturePreview = hasViews.internalFindViewById(R.id.capture_preview);
        // Runs last, once the preview view is bound.
        init();
    }
}
