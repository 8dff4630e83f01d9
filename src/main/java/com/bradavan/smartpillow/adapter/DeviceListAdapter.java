/*
 * Shows a list of scanned BLE devices as a RecyclerView of single TextView rows and reports taps
 * by position. setDataList stores the list and refreshes the rows. getItemCount and
 * onBindViewHolder read that list, and each new row's click handler passes the holder's current
 * adapter position to the listener. The list and the listener are the state shared between these
 * methods.
 */
package com.bradavan.smartpillow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.polidea.rxandroidble.RxBleDevice;

import java.util.List;

/**
 * Adapter for the scanned BLE devices. Each row shows the device name and its MAC address; a tap
 * reports the row's position, which indexes the list given to setDataList.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    /**
     * Used both to create the row views and to read the screen density for padding.
     */
    private Context mContext;
    private List<RxBleDevice> mDataList;
    /**
     * Must be set before rows are tapped, because the click handler calls it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public DeviceListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list itself (not a copy) and refreshes the rows.
     */
    public void setDataList(List<RxBleDevice> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Converts 16 dp to pixels, and the cast truncates: density 2.0 gives 32, and 1.33 gives
        // 21.
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final DeviceViewHolder vh = new DeviceViewHolder(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it stays correct after
                // rows move; it can be RecyclerView.NO_POSITION (-1) while a layout update is
                // pending.
                mOnItemClickListener.onItemClick(v, vh.getAdapterPosition());
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        RxBleDevice device = mDataList.get(position);
        // The name and MAC go on two lines of the same TextView; a null name is printed as the
        // text "null" by string concatenation.
        holder.nameTv.setText(device.getName() + "\n" + device.getMacAddress());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is not reached before setDataList
        // is called.
        return mDataList != null ? mDataList.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The row view itself is the TextView, so nameTv and itemView refer to the same object.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        DeviceViewHolder(TextView itemView) {
            super(itemView);
            nameTv = itemView;
        }
    }
}
