/*
 * Subclass that binds the parent's @ViewById fields and then starts its setup. onCreate
 * temporarily installs this instance's OnViewChangedNotifier so that init_ registers the fragment
 * as its listener, then restores the previous notifier. onCreateView records the root view that
 * internalFindViewById searches. onViewCreated fires the notifier, which reaches onViewChanged to
 * look up every view and call initfragment. onDestroyView drops the root and every bound view.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.view.DetailItem;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailFragment_
    extends DetailFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public DetailFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after init_
        // has registered this fragment with its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView this yields null, so the fields bind as null
        // and initfragment's sleep_item guard skips setup.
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
        super.onDestroyView();
        // Cleared so that the next onViewChanged rebinds against the new root; until then the
        // parent's fields are null.
        contentView_ = null;
        mRecyclerView = null;
        mMagicProgressBar = null;
        indexTv = null;
        heightTemp = null;
        centerTemp = null;
        lowTemp = null;
        sleep_item = null;
        deep_item = null;
        shallow_item = null;
        tosleep_item = null;
        wakeup_item = null;
        sleepCircletime = null;
        deepCircletime = null;
        shallowCircletime = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        mMagicProgressBar = ((MagicProgressBar) hasViews.internalFindViewById(R.id.sleep_seekbar));
        indexTv = ((TextView) hasViews.internalFindViewById(R.id.indexTv));
        heightTemp = ((TextView) hasViews.internalFindViewById(R.id.height_temp));
        centerTemp = ((TextView) hasViews.internalFindViewById(R.id.center_temp));
        lowTemp = ((TextView) hasViews.internalFindViewById(R.id.low_temp));
        sleep_item = ((DetailItem) hasViews.internalFindViewById(R.id.sleep_item));
        deep_item = ((DetailItem) hasViews.internalFindViewById(R.id.deep_item));
        shallow_item = ((DetailItem) hasViews.internalFindViewById(R.id.shallow_item));
        tosleep_item = ((DetailItem) hasViews.internalFindViewById(R.id.tosleep_item));
        wakeup_item = ((DetailItem) hasViews.internalFindViewById(R.id.wakeup_item));
        sleepCircletime = ((MagicProgressCircle) hasViews.internalFindViewById(R.id.sleep_circle_time));
        deepCircletime = ((MagicProgressCircle) hasViews.internalFindViewById(R.id.deep_circle_time));
        shallowCircletime = ((MagicProgressCircle) hasViews.internalFindViewById(R.id.shallow_circle_time));
        // Called last because initfragment uses the fields without checking each one for null.
        initfragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DetailFragment>
    {


        @Override
        public DetailFragment build() {
            DetailFragment_ fragment_ = new DetailFragment_();
            // args is the Bundle the FragmentBuilder base collects; the subclass is built so that
            // the view binding above takes place.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
