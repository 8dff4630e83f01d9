/*
 * Lists alarms as rows for a ListView, each showing the time as HH:mm, a label for each enabled
 * weekday and an on/off checkbox. getView builds or reuses a row through ViewHolder and fills it
 * from the AlarmTable at that position. It enables the checkbox only while RxBleHelper reports a
 * connection. Each checkbox carries its row position as a tag, and onCheckedChanged reads it back
 * and passes the position and new state to the OnToggleListener set through setToggleListener.
 */
package com.bradavan.smartpillow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.AlarmTable;

import java.util.List;

/**
 * Also acts as the listener for every row's checkbox, so one instance handles the toggles of all
 * rows.
 */
public class AlarmListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private List<AlarmTable> items;
    private LayoutInflater mInflator;
    /**
     * Receives toggles; while it is null, checkbox changes are ignored.
     */
    private OnToggleListener mOnToggleListener;
    /**
     * Queried on every getView call to decide whether the toggle can be used.
     */
    private RxBleHelper mRxBleHelper;

    public AlarmListAdapter(Context context, List<AlarmTable> list, RxBleHelper rxBleHelp) {
        this.context = context;
        this.items = list;
        mInflator = LayoutInflater.from(context);
        this.mRxBleHelper = rxBleHelp;
    }
    public List<AlarmTable> getItems() {
        return items;
    }
    /**
     * Replaces the contents in place: the held list is emptied and refilled, so the adapter keeps
     * the same list object.
     */
    public void addAll(List<AlarmTable> list) {
        if (items != null && items.size() > 0) {
            // 清空 list
            items.clear();
        }
        items.addAll(list);
        // 数据更新完成，通知 UI 刷新
        notifyDataSetChanged();
    }
    public AlarmTable getAlarm(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Swaps in a different list object, unlike addAll, which keeps the old one.
     */
    public void setItems(List<AlarmTable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an alarm when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Two-digit forms of 0 to 9, indexed directly by the hour or minute value.
        String[] formatNums = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
        ViewHolder viewHolder;
        View view = convertView;
        // New rows are inflated and their child views looked up once; recycled rows reuse the
        // holder saved as the view's tag.
        if (view == null) {
            view = mInflator.inflate(R.layout.alarm_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.day1 = (TextView) view.findViewById(R.id.day1);
            viewHolder.day2 = (TextView) view.findViewById(R.id.day2);
            viewHolder.day3 = (TextView) view.findViewById(R.id.day3);
            viewHolder.day4 = (TextView) view.findViewById(R.id.day4);
            viewHolder.day5 = (TextView) view.findViewById(R.id.day5);
            viewHolder.day6 = (TextView) view.findViewById(R.id.day6);
            viewHolder.day7 = (TextView) view.findViewById(R.id.day7);
            viewHolder.mLayout = view.findViewById(R.id.parent_layout);
            viewHolder.togBtn = (CheckBox) (view.findViewById(R.id.open_togbtn));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Even and odd positions get alternating backgrounds.
        if (position%2==0){
            viewHolder.mLayout.setBackgroundResource(R.drawable.set_item_background1);
        }else {
            viewHolder.mLayout.setBackgroundResource(R.drawable.set_item_background2);
        }
        // 设置 view 属性，这里采用复用，避免重复在weget树中 findViewById
        if (mRxBleHelper.isConnect()) {
            // The toggle can be changed only while connected; otherwise it still shows the stored
            // state but is disabled.
            viewHolder.togBtn.setEnabled(true);
        } else {
            viewHolder.togBtn.setEnabled(false);
        }
        AlarmTable alarmTable = items.get(position);
        String weekStr = alarmTable.getWeek();
        String monstr;
        String tuestr;
        String wedstr;
        String thustr;
        String fristr;
        String satstr;
        String sunstr;
        // The week string holds one character per day, Monday at index 0 through Sunday at index
        // 6, and a "1" shows that day's label. It needs at least seven characters or substring
        // throws. For example, "1000001" shows only day1 and day7.
        monstr = weekStr.substring(0, 1);
        tuestr = weekStr.substring(1, 2);
        wedstr = weekStr.substring(2, 3);
        thustr = weekStr.substring(3, 4);
        fristr = weekStr.substring(4, 5);
        satstr = weekStr.substring(5, 6);
        sunstr = weekStr.substring(6, 7);
        if ("1".equals(monstr)) {
            viewHolder.day1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day1.setVisibility(View.GONE);
        }
        if ("1".equals(tuestr)) {
            viewHolder.day2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day2.setVisibility(View.GONE);
        }
        if ("1".equals(wedstr)) {
            viewHolder.day3.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day3.setVisibility(View.GONE);
        }
        if ("1".equals(thustr)) {
            viewHolder.day4.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day4.setVisibility(View.GONE);
        }
        if ("1".equals(fristr)) {
            viewHolder.day5.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day5.setVisibility(View.GONE);
        }
        if ("1".equals(satstr)) {
            viewHolder.day6.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day6.setVisibility(View.GONE);
        }
        if ("1".equals(sunstr)) {
            viewHolder.day7.setVisibility(View.VISIBLE);
        } else {
            viewHolder.day7.setVisibility(View.GONE);
        }
        // The checkbox mirrors isOpen(). setChecked is only called when the state actually
        // differs, and with no listener, so a recycled row reports no change for its old alarm.
        viewHolder.togBtn.setOnCheckedChangeListener(null);
        if (alarmTable.isOpen()) {
            if (!viewHolder.togBtn.isChecked()) {
                viewHolder.togBtn.setChecked(true);
            }
        } else {
            if (viewHolder.togBtn.isChecked()) {
                viewHolder.togBtn.setChecked(false);
            }
        }
        String hour;
        // Values below 10 are padded from formatNums: hour 7 and minute 5 give "07:05", while 12
        // and 30 give "12:30".
        if (alarmTable.getHour() < 10) {
            hour = formatNums[alarmTable.getHour()];
        } else {
            hour = alarmTable.getHour() + "";
        }
        String mins;
        if (alarmTable.getMinute() < 10) {
            mins = formatNums[alarmTable.getMinute()];
        } else {
            mins = alarmTable.getMinute() + "";
        }
        viewHolder.tvTime.setText(hour + ":" + mins);
        // The position is stored on the checkbox so the shared listener knows which row changed.
        // It is reset on every bind because rows are recycled.
        viewHolder.togBtn.setTag(position);
        viewHolder.togBtn.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads back the position set in getView; the cast unboxes the Integer tag.
        int position = (int) buttonView.getTag();
        if (mOnToggleListener != null) {
            mOnToggleListener.toggle(position, isChecked);
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        TextView tvTime;
        TextView day1;
        TextView day2;
        TextView day3;
        TextView day4;
        TextView day5;
        TextView day6;
        TextView day7;
        CheckBox togBtn;
        View mLayout;
    }

    public void setToggleListener(OnToggleListener listener) {
        mOnToggleListener = listener;
    }

    /**
     * Gets the row position and the new checked state; the position indexes the same list that
     * getAlarm reads.
     */
    public interface OnToggleListener {
        void toggle(int position, boolean isChecked);
    }
}
