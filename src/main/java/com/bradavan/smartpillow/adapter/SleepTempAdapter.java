/*
 * Shows one row per DeepTable entry, each with an hour label and a SleepTempView drawn from that
 * entry's time and temperature. The temperature comes from the map when it has the entry's hour as
 * a key, and otherwise from the entry itself. The chart's scale comes from minTemp and maxTemp.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.db.DeepTable;

import java.util.List;
import java.util.Map;

public class SleepTempAdapter extends RecyclerView.Adapter<SleepTempViewHolder> {
    private List<DeepTable> mDeepList ;
    private Map<String, Integer> mTempMap;
    private int maxTemp, minTemp;

    public SleepTempAdapter(List<DeepTable> deepList, Map<String, Integer> tempMap, int maxTemp, int minTemp) {
        this.mDeepList = deepList;
        this.mTempMap = tempMap;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
    }

    public void addList(List<DeepTable> list) {
        if (mDeepList.size() > 0) {
            mDeepList.clear();
        }
        mDeepList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mDeepList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public SleepTempViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the item root are not applied.
        View view = View.inflate(parent.getContext(), R.layout.sleep_temp_item, null);
        return new SleepTempViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SleepTempViewHolder holder, int position) {
        // With an empty list, getItemCount still returns 1, so this single placeholder row is
        // bound with its views hidden.
        if (mDeepList.size() == 0) {
            holder.mSleepTempView.setVisibility(View.INVISIBLE);
            holder.mTimeTv.setVisibility(View.INVISIBLE);
        } else {
            holder.mSleepTempView.setVisibility(View.VISIBLE);
            holder.mTimeTv.setVisibility(View.VISIBLE);
            DeepTable mDeep = mDeepList.get(position);
            holder.mTimeTv.setText(mDeep.getHour() + "时");
            // The scale gets 5 degrees of margin on each side: minTemp 20 and maxTemp 30 give 15
            // to 35. When minTemp is 100 or maxTemp is 0, the view keeps its previous scale.
            if (minTemp != 100 && maxTemp != 0) {
                holder.mSleepTempView.setTempStartAndEnd(minTemp - 5, maxTemp + 5);
            }

            // The time is divided by 60 to get the fraction: 45 gives 0.75.
            holder.mSleepTempView.setpercent(mDeep.getTime() / 60.0f);
            if (mTempMap != null && mTempMap.containsKey(mDeep.getHour())) {
                holder.mSleepTempView.setCurrentTemp(mTempMap.get(mDeep.getHour()));
            } else {
                holder.mSleepTempView.setCurrentTemp(mDeep.getTemp());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDeepList.size()!=0? mDeepList.size():1;
    }
}
