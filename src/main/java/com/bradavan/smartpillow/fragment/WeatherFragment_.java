/*
 * Binds the RecyclerView declared on WeatherFragment and triggers its setup each time the
 * fragment's view is created. onCreate makes this fragment's notifier current while init_
 * registers the fragment, and keeps the previous notifier so it can be restored. onCreateView
 * stores the base class's root view and onViewCreated notifies. onViewChanged then finds
 * weather_lv under that root and calls initfragment. builder() returns a builder whose build()
 * creates this subclass with its arguments.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherFragment_
    extends WeatherFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the result of the base onCreateView. onViewChanged relies on it, since its lookups go
     * through internalFindViewById.
     */
    private View contentView_;

    public WeatherFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring previousNotifier afterwards puts the earlier current notifier back once this
        // fragment is registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, and the lookup then finds nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view and the bound field are cleared after the base class has run.
        super.onDestroyView();
        contentView_ = null;
        mRecyclerView = null;
    }

    /**
     * This runs while onViewChangedNotifier_ is current, so the registration lands on this
     * fragment's own notifier.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after every view creation, so the list is bound and initfragment() runs again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.weather_lv));
        // Runs last because it sets up the list bound above.
        initfragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WeatherFragment>
    {


        @Override
        public WeatherFragment build() {
            // Instantiating the subclass is what gives the fragment its view binding. A plain
            // WeatherFragment would get neither the list nor the initfragment call.
            WeatherFragment_ fragment_ = new WeatherFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
