/*
 * Subclass of EnvironmentFragment that binds its chart and summary text views each time the
 * fragment's view is created. onCreate registers this fragment on its own notifier. onCreateView
 * keeps the inflated view, and onViewCreated then signals the notifier. onViewChanged looks up
 * five views inside that kept view and then calls initenvirofragmnet. onDestroyView clears the
 * kept view and those fields, and FragmentBuilder_ produces instances of this subclass with the
 * builder's arguments.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EnvironmentFragment_
    extends EnvironmentFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set from what the parent's onCreateView returns and cleared in onDestroyView;
     * internalFindViewById searches only inside this view.
     */
    private View contentView_;

    /**
     * A public no-argument constructor lets the framework recreate the fragment, for example after
     * a configuration change.
     */
    public EnvironmentFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers the listener on it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and again after onDestroyView, so lookups then find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept before returning so that onViewChanged, called from onViewCreated, searches this
        // exact view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the fragment does not hold the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        environmentChart = null;
        mDateTv = null;
        averPillowHumiTv = null;
        averEnviroHumiTv = null;
        averEnviroTempTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the fields and then runs initenvirofragmnet.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder always creates this subclass, so fragments made through it get the view binding.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view type; a mismatch throws ClassCastException, and a
        // missing id leaves the field null.
        environmentChart = ((LineChartView) hasViews.internalFindViewById(R.id.environmentchart));
        mDateTv = ((TextView) hasViews.internalFindViewById(R.id.datetv));
        averPillowHumiTv = ((TextView) hasViews.internalFindViewById(R.id.aver_pillow_humi));
        averEnviroHumiTv = ((TextView) hasViews.internalFindViewById(R.id.aver_enviro_humi));
        averEnviroTempTv = ((TextView) hasViews.internalFindViewById(R.id.aver_enviro_temp));
        // Runs last because it fills the chart and text views bound above.
        initenvirofragmnet();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EnvironmentFragment>
    {


        @Override
        public EnvironmentFragment build() {
            // Returns the subclass through the parent type, so callers get the binding without
            // naming it.
            EnvironmentFragment_ fragment_ = new EnvironmentFragment_();
            // args holds the values collected by the builder; it is attached here, before the
            // fragment is added, which is the only time setArguments may be called.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
