/*
 * Binds the RecyclerView declared on MessageFragment and then runs its initFragment setup. During
 * onCreate the fragment registers itself on its own notifier, and it keeps the root view returned
 * by the base onCreateView. In onViewCreated it fires that notifier, so onViewChanged can find
 * message_lv under the root. onDestroyView drops the root and the bound field, and builder()
 * creates this subclass with the builder's arguments.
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

public final class MessageFragment_
    extends MessageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set by onCreateView and cleared by onDestroyView. internalFindViewById depends on it being
     * set.
     */
    private View contentView_;

    public MessageFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ registers and swapped back after the base
        // onCreate, so the registration attaches to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups give null
        // instead of throwing.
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
        // Clearing the field drops the reference to the destroyed view hierarchy.
        super.onDestroyView();
        contentView_ = null;
        mRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged, which binds mRecyclerView and runs initFragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers get a FragmentBuilder_ whose arguments end up on the new fragment through
     * setArguments in build.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.message_lv));
        // initFragment runs only after mRecyclerView is assigned.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MessageFragment>
    {


        @Override
        public MessageFragment build() {
            MessageFragment_ fragment_ = new MessageFragment_();
            // Always builds the subclass, because only it binds the view and calls initFragment().
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
