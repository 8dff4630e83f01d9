/*
 * Binds the list view declared on AlarmFragment and starts its setup once the view exists.
 * onCreate registers the fragment as a listener on its own notifier, and onCreateView keeps the
 * root view that the base class returns. onViewCreated then fires the notifier, whose
 * onViewChanged looks the list up in that root and calls initfragment. onDestroyView clears both
 * references, and builder() produces instances of this subclass that carry the given arguments.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradavan.smartpillow.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmFragment_
    extends AlarmFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from the base onCreateView, and every lookup in internalFindViewById searches
     * under it. Bindings therefore work only between onCreateView and onDestroyView.
     */
    private View contentView_;

    public AlarmFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment while its own notifier is current; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A base onCreateView that returns null also lands here, which leaves every bound field
        // null.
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
        // The field is cleared so the fragment holds no reference to the destroyed view.
        super.onDestroyView();
        contentView_ = null;
        mListView = null;
    }

    /**
     * Registration goes to whichever notifier is current, and onCreate has made that this
     * fragment's own notifier.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This binds mListView and runs initfragment on every view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.internalFindViewById(R.id.alarm_list));
        // initfragment runs after the field is assigned. A missing id leaves it null.
        initfragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlarmFragment>
    {


        @Override
        public AlarmFragment build() {
            // Creating AlarmFragment_ rather than AlarmFragment is what makes the binding above
            // happen. args holds whatever the builder collected.
            AlarmFragment_ fragment_ = new AlarmFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
