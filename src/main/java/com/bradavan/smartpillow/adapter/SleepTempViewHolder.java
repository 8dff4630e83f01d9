/*
 * Holds the chart view and the hour label of one sleep temperature row, both found once when the
 * row is created.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.view.SleepTempView;

public class SleepTempViewHolder extends RecyclerView.ViewHolder {
    public SleepTempView mSleepTempView;
    public TextView mTimeTv;
    public SleepTempViewHolder(View itemView) {
        super(itemView);
        mSleepTempView = (SleepTempView) itemView.findViewById(R.id.sleepTempView);
        mTimeTv = (TextView) itemView.findViewById(R.id.timetv);
    }
}
