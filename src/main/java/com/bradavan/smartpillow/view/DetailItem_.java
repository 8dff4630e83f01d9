/*
 * Generated subclass that inflates the sleep_time layout into the row and binds DetailItem's three
 * view fields. Each constructor registers the instance as a listener on its own notifier. The
 * first onFinishInflate, whether it comes from XML inflation or from a build factory, inflates the
 * layout and fires that notifier. The notifier then calls onViewChanged, which looks the views up
 * by ID.
 */
package com.bradavan.smartpillow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailItem_ extends DetailItem implements HasViews, OnViewChangedListener {

    /**
     * Makes layout inflation and view binding happen only once, even if onFinishInflate runs more
     * than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailItem_(Context context) {
        super(context);
        init_();
    }

    public DetailItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DetailItem_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }


    /**
     * A view made in code is not inflated from XML, so the factory calls onFinishInflate itself.
     * This inflates the layout and binds the views before the instance is returned.
     */
    public static DetailItem build(Context context) {
        DetailItem_ instance = new DetailItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sleep_time, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Briefly makes this view's notifier the static current one, so the registration call attaches
     * to it. The previous notifier is then restored, leaving the static state as it was.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DetailItem build(Context context, AttributeSet attrs) {
        DetailItem_ instance = new DetailItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DetailItem build(Context context, AttributeSet attrs, int defStyleAttr) {
        DetailItem_ instance = new DetailItem_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts assume the sleep_time layout holds these IDs with these widget types. Changing a
        // type in the layout makes this throw ClassCastException.
        sleep_icon = (ImageView) hasViews.internalFindViewById(R.id.sleep_icon);
        sleepTv = (TextView) hasViews.internalFindViewById(R.id.sleepTv);
        timeTv = (TextView) hasViews.internalFindViewById(R.id.timeTv);
    }
}
