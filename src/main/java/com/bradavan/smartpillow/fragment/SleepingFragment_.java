/*
 * Subclass that binds SleepingFragment to its layout. Before the superclass onCreate it loads the
 * three cover drawables and registers itself for view notifications. Once the view exists,
 * onViewCreated triggers onViewChanged, which attaches the five click handlers and then calls
 * initfragment. Views are looked up in the root saved from onCreateView, which onDestroyView
 * clears.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SleepingFragment_
    extends SleepingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own during init_ so that the
        // registration lands on onViewChangedNotifier_; the previous one is then restored so other
        // objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged then binds
        // nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is available here because onCreate follows onAttach; these fill the fields
        // adjustPointDrawable reads.
        pinkDb = ContextCompat.getDrawable(getActivity(), R.drawable.pink);
        whiteDb = ContextCompat.getDrawable(getActivity(), R.drawable.white);
        rainDb = ContextCompat.getDrawable(getActivity(), R.drawable.rain);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so contentView_ is set and every lookup in
        // onViewChanged can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SleepingFragment_.FragmentBuilder_ builder() {
        return new SleepingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btn_play = hasViews.internalFindViewById(R.id.btn_play);
        View view_music_progressBar = hasViews.internalFindViewById(R.id.music_progressBar);
        View view_btn_pause = hasViews.internalFindViewById(R.id.btn_pause);
        View view_preBtn = hasViews.internalFindViewById(R.id.preBtn);
        View view_nextBtn = hasViews.internalFindViewById(R.id.nextBtn);

        // Each listener only forwards to the superclass handler; a view missing from the layout is
        // skipped.
        if (view_btn_play!= null) {
            view_btn_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    paly();
                }

            });
        }

        if (view_music_progressBar!= null) {
            view_music_progressBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    musicclick();
                }

            });
        }

        if (view_btn_pause!= null) {
            view_btn_pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pause();
                }

            });
        }

        if (view_preBtn!= null) {
            view_preBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    presong();
                }

            });
        }

        if (view_nextBtn!= null) {
            view_nextBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    nextsong();
                }

            });
        }

        // Called last, once the handlers are attached, and again on each recreation of the view,
        // since onViewCreated runs each time.
        initfragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SleepingFragment_.FragmentBuilder_, SleepingFragment>
    {


        @Override
        public SleepingFragment build() {
            // Creates the subclass so that all of this binding takes effect, and passes on any
            // arguments the builder collected.
            SleepingFragment_ fragment_ = new SleepingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
