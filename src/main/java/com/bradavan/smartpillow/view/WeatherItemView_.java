/*
 * Subclass of WeatherItemView that fills itself with the weather_view layout and then binds the
 * icon, value and type fields to that layout's children. init_ registers the instance as a
 * view-change listener on its own notifier. onFinishInflate inflates once and fires that notifier,
 * which calls onViewChanged to look up the children. The static build methods construct the view
 * and call onFinishInflate at once, for code that creates the view without XML inflation.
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

public final class WeatherItemView_ extends WeatherItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice if onFinishInflate is called by build and again later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeatherItemView_(Context context) {
        super(context);
        init_();
    }

    public WeatherItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WeatherItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static WeatherItemView build(Context context) {
        WeatherItemView_ instance = new WeatherItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.weather_view, this);
            // Must follow the inflate, because onViewChanged looks up children that exist only
            // after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after the fields are bound, so it can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration lands on it, then puts back
        // whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WeatherItemView build(Context context, AttributeSet attrs) {
        WeatherItemView_ instance = new WeatherItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static WeatherItemView build(Context context, AttributeSet attrs, int defStyle) {
        WeatherItemView_ instance = new WeatherItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast needs the matching id in weather_view to be that widget type.
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        value = ((TextView) hasViews.internalFindViewById(R.id.value));
        type = ((TextView) hasViews.internalFindViewById(R.id.type));
    }

}
