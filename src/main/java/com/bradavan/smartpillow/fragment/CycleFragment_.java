/*
 * Subclass of CycleFragment that binds its views, wires the tab clicks and runs the @UiThread
 * methods on the main thread. onCreate registers this object with its own notifier. onViewCreated
 * then fires that notifier, which leads to onViewChanged: the view fields are looked up, click
 * listeners are set, and initFragment runs. showWeek, showMouth and updateUi are wrapped so their
 * bodies are queued on the main thread. onDestroyView clears every bound field, and
 * FragmentBuilder_ creates instances with arguments.
 */
package com.bradavan.smartpillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.view.DetailItem;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CycleFragment_
    extends CycleFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only around init_ and super.onCreate, so registration goes
        // to this fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView or after onDestroyView, and onViewChanged would
        // then bind null fields.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is stored, so later view lookups search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields drops the references to the destroyed views; they are bound again on
        // the next onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        mTabRoot = null;
        mWeekTv = null;
        mMonthTv = null;
        averageSleepTime = null;
        averageDeepTime = null;
        earlySleepTime = null;
        earlyAwakeTime = null;
        bestSleepTime = null;
        bestDeepTime = null;
        chart = null;
        mDateTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which binds the fields before initFragment uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout holds these view types at these IDs.
        mTabRoot = hasViews.internalFindViewById(R.id.tabRoot);
        mWeekTv = ((TextView) hasViews.internalFindViewById(R.id.week));
        mMonthTv = ((TextView) hasViews.internalFindViewById(R.id.month));
        averageSleepTime = ((DetailItem) hasViews.internalFindViewById(R.id.average_sleep_time));
        averageDeepTime = ((DetailItem) hasViews.internalFindViewById(R.id.average_deep_time));
        earlySleepTime = ((DetailItem) hasViews.internalFindViewById(R.id.early_sleep_time));
        earlyAwakeTime = ((DetailItem) hasViews.internalFindViewById(R.id.early_awake_time));
        bestSleepTime = ((DetailItem) hasViews.internalFindViewById(R.id.best_sleep_time));
        bestDeepTime = ((DetailItem) hasViews.internalFindViewById(R.id.best_deep_time));
        chart = ((LineChartView) hasViews.internalFindViewById(R.id.cyclechart));
        mDateTv = ((TextView) hasViews.internalFindViewById(R.id.datetv));
        // The click listeners are set only when the tab view exists.
        View view_week = hasViews.internalFindViewById(R.id.week);
        if (view_week!= null) {
            view_week.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CycleFragment_.this.toWeek();
                }

            });
        }
        View view_month = hasViews.internalFindViewById(R.id.month);
        if (view_month!= null) {
            view_month.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CycleFragment_.this.toMonth();
                }

            });
        }
        // initFragment runs only after every field has been bound, because it writes to the rows
        // and the chart.
        initFragment();
    }

    @Override
    void showWeek() {
        // The body is posted with zero delay, so it runs on a later main-thread pass, not inside
        // the caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CycleFragment_.super.showWeek();
            }

        }
        , 0);
    }

    @Override
    void updateUi(final int weeksumsleep, final int weeksumdeep, final String earlysleeptime, final String earlyawaketime, final int bestdeeptime, final int bestsleeptime, final int times) {
        // Because this is queued, showWeek and showMouth finish generateData before the row values
        // change.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CycleFragment_.super.updateUi(weeksumsleep, weeksumdeep, earlysleeptime, earlyawaketime, bestdeeptime, bestsleeptime, times);
            }

        }
        , 0);
    }

    @Override
    void showMouth() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CycleFragment_.super.showMouth();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CycleFragment>
    {


        @Override
        public CycleFragment build() {
            // The subclass is built so that view binding and UI-thread queuing apply; the
            // builder's arguments are passed on.
            CycleFragment_ fragment_ = new CycleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
