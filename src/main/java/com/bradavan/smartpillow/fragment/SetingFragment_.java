/*
 * Subclass that puts SetingFragment's annotations into effect at run time. It creates the
 * SmartPillowPrefs_ instance, looks up each view field and attaches the click handlers once the
 * view exists, and then calls initfragment. onCreate swaps in this fragment's
 * OnViewChangedNotifier while init_ registers the fragment as a listener. onViewCreated then fires
 * that notifier, so onViewChanged runs after each view creation, with contentView_ already set by
 * onCreateView. onDestroyView clears the view fields again, and FragmentBuilder_ creates instances
 * of this subclass carrying the builder's arguments.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowPrefs_;
import com.bradavan.smartpillow.view.NetworkImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetingFragment_
    extends SetingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration inside init_ goes to this
        // fragment's own notifier; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from SetingFragment, which may be its cached one, is kept so that
        // internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared along with contentView_, so nothing refers to the old view
        // until the next onViewChanged binds them again.
        contentView_ = null;
        iconIV = null;
        mNickName = null;
        mBondTv = null;
        airSwitch = null;
        mTempTv = null;
        parentView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences object is created in onCreate, before initfragment reads temp and
        // autoair from it.
        myPrefs = new SmartPillowPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier after the superclass call means the view is attached to the fragment
        // before fields are bound and initfragment runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SetingFragment_.FragmentBuilder_ builder() {
        return new SetingFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        iconIV = ((NetworkImageView) hasViews.internalFindViewById(R.id.icon));
        mNickName = ((TextView) hasViews.internalFindViewById(R.id.account));
        mBondTv = ((TextView) hasViews.internalFindViewById(R.id.bondTv));
        airSwitch = ((CheckBox) hasViews.internalFindViewById(R.id.airSwitch));
        mTempTv = ((TextView) hasViews.internalFindViewById(R.id.tempTv));
        parentView = hasViews.internalFindViewById(R.id.parentView);
        View view_produce_set_layout = hasViews.internalFindViewById(R.id.produce_set_layout);
        View view_bond_layout = hasViews.internalFindViewById(R.id.bond_layout);
        View view_temperature_layout = hasViews.internalFindViewById(R.id.temperature_layout);
        View view_air_layout = hasViews.internalFindViewById(R.id.air_layout);
        View view_exit_btn = hasViews.internalFindViewById(R.id.exit_btn);
        View view_check_layout = hasViews.internalFindViewById(R.id.check_layout);
        // A click handler is attached only when its row exists in the layout; a missing id is
        // skipped without error.
        if (view_produce_set_layout!= null) {
            view_produce_set_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.toProduce();
                }

            }
            );
        }
        if (view_bond_layout!= null) {
            view_bond_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.bond();
                }

            }
            );
        }
        if (view_temperature_layout!= null) {
            view_temperature_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.temp();
                }

            }
            );
        }
        if (view_air_layout!= null) {
            view_air_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.checkair();
                }

            }
            );
        }
        if (view_exit_btn!= null) {
            view_exit_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.exit();
                }

            }
            );
        }
        if (view_check_layout!= null) {
            view_check_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetingFragment_.this.update();
                }

            }
            );
        }
        // initfragment runs last, after every field and click handler is set, which gives
        // @AfterViews its meaning.
        initfragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SetingFragment_.FragmentBuilder_, SetingFragment>
    {


        @Override
        public SetingFragment build() {
            // The builder's argument bundle is attached to the new instance before it is returned
            // as a SetingFragment.
            SetingFragment_ fragment_ = new SetingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
