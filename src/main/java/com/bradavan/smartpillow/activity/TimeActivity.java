/*
 * Lets the user create, edit or delete one alarm: an hour, a minute and a set of weekdays for the
 * current user's bound device. onCreate builds the hour and minute label lists, then init loads
 * the alarm whose id came in the intent and copies its time and days into the two wheels, the
 * seven day buttons, the day flags and mWeekBean. Day clicks in onClick keep the flags, the button
 * backgrounds and mWeekBean in step. save reads the wheels and writes mWeekBean's string into a
 * new or the loaded AlarmTable row, and delete removes the loaded row; both finish with
 * RESULT_ALARM.
 */
package com.bradavan.smartpillow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.bean.WeekBean;
import com.bradavan.smartpillow.db.AlarmTable;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_time)
public class TimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set by save and delete so the caller can tell the alarm list changed; back
     * finishes without setting it.
     */
    public static final int RESULT_ALARM = 22;
    /**
     * Intent extra key for the id of the alarm to edit; init reads it with a default of 0 when the
     * extra is absent.
     */
    public final static String KEY_ALARM = "alarmId";

    /**
     * Null means a new alarm is being created; non-null means an existing row is being edited,
     * which shows the delete button and skips the five-alarm limit in save.
     */
    private AlarmTable alarm;//闹钟信息

    /**
     * Zero-padded labels where the list index equals the numeric value ("00" to "23", "00" to
     * "59"), so a wheel position can be used directly as an hour or minute.
     */
    private List<String> hourList = new ArrayList<>();
    private List<String> minList = new ArrayList<>();
    /**
     * Set only inside save, parsed back from the selected wheel labels just before they are
     * written to the alarm.
     */
    private int hour,mintue;
    /**
     * Holds a 0/1 value for each weekday, and its toString() is what save stores as the alarm's
     * week; it must be kept in step with the seven boolean flags below.
     */
    private WeekBean mWeekBean;

    @ViewById(R.id.mon)
    TextView monTv;
    @ViewById(R.id.tue)
    TextView tueTv;
    @ViewById(R.id.wed)
    TextView wedTv;
    @ViewById(R.id.thu)
    TextView thuTv;
    @ViewById(R.id.fri)
    TextView friTv;
    @ViewById(R.id.sat)
    TextView satTv;
    @ViewById(R.id.sun)
    TextView sunTv;
    @ViewById(R.id.title_text)
    TextView mTitleTv;

    @ViewById(R.id.hour)
    WheelPicker hourWheel;
    @ViewById(R.id.min)
    WheelPicker minWheel;

    //删除闹钟
    @ViewById(R.id.delete_btn)
    TextView deleteTv;
    //保存闹钟
    @ViewById(R.id.save_btn)
    TextView saveTv;

    /**
     * Whether each day button is currently selected; onClick uses these to decide whether a tap
     * selects or clears a day.
     */
    private boolean mon,tue,wed,thu,fri,sat,sun;//选择闹钟服务的日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are filled here, before the @AfterViews init runs, because init hands them to
        // the wheels.
        int i;
        //时
        for(i = 0 ;i < 24 ;i++){
            if(i < 10){
                hourList.add("0" + i);
            }else{
                hourList.add(i + "");
            }
        }
        //分
        for(i = 0 ;i < 60 ;i++){
            if(i < 10){
                minList.add("0" + i);
            }else{
                minList.add(i + "");
            }
        }

        // Created before init so the edit path and the click handler always have a bean to write
        // into.
        mWeekBean = new WeekBean();
    }

    @AfterViews
    void init(){
        // Missing extra gives id 0; whatever getAlarm returns for it decides between the new-alarm
        // and edit paths.
        long alarmid = getIntent().getLongExtra(KEY_ALARM,0);
        alarm = AlarmTable.getAlarm(alarmid);
        //不为空,转换闹钟周期
        if(alarm != null){
            // The stored week string is read as seven characters, Monday first and Sunday last; it
            // must hold at least seven characters or substring throws.
            String weekStr = alarm.getWeek();
            String monstr = weekStr.substring(0,1);
            String tuestr = weekStr.substring(1,2);
            String wedstr = weekStr.substring(2,3);
            String thustr = weekStr.substring(3,4);
            String fristr = weekStr.substring(4,5);
            String satstr = weekStr.substring(5,6);
            String sunstr = weekStr.substring(6,7);
            // Only the character "1" marks a day as selected; any other character leaves its flag
            // false.
            if("1".equals(monstr)){mon = true;}
            if("1".equals(tuestr)){tue = true;}
            if("1".equals(wedstr)){wed = true;}
            if("1".equals(thustr)){thu = true;}
            if("1".equals(fristr)){fri = true;}
            if("1".equals(satstr)){sat = true;}
            if("1".equals(sunstr)){sun = true;}
        }

        mTitleTv.setText(R.string.alarm_set);
        // The wheels show the padded labels, so a selected position later maps back to its value
        // through the same list.
        hourWheel.setData(hourList);
        minWheel.setData(minList);

        hourWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                hourWheel.setSelectedItemPosition(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        minWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                minWheel.setSelectedItemPosition(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        //初始化当前闹钟的时间
        if(alarm != null){
            // Because list index equals value, the stored minute and hour work as positions; for
            // example hour 7 selects index 7, the label "07".
            minWheel.setSelectedItemPosition(alarm.getMinute());
            hourWheel.setSelectedItemPosition(alarm.getHour());
        }

        //删除闹钟
        if(alarm == null){
            // Delete is offered only when editing an existing alarm.
            deleteTv.setVisibility(View.GONE);
        }else{
            deleteTv.setVisibility(View.VISIBLE);
        }

        if(alarm == null){
            // New alarm: every day starts unselected and mWeekBean is left as constructed, so save
            // falls back to today's weekday unless the user taps a day.
            monTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            thuTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            wedTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            tueTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            friTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            satTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
            sunTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
        }else{
            //初始化每天选中的日期
            if(mon){
                // Edit path: each day parsed as selected gets the selected background and a 1 in
                // mWeekBean, so saving without changes writes back the same days.
                monTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setMonday(1);
            }
            if(tue){
                tueTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setTuesday(1);
            }

            if(wed){
                wedTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setWednesday(1);
            }

            if(thu){
                thuTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setThursday(1);
            }

            if(fri){
                friTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setFriday(1);
            }

            if(sat){
                satTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setSaturday(1);
            }

            if(sun){
                sunTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                mWeekBean.setSunday(1);
            }
        }

        // Click listeners are attached only after the flags and backgrounds are set up, so taps
        // always toggle from the loaded state.
        monTv.setOnClickListener(this);
        tueTv.setOnClickListener(this);
        wedTv.setOnClickListener(this);
        thuTv.setOnClickListener(this);
        friTv.setOnClickListener(this);
        satTv.setOnClickListener(this);
        sunTv.setOnClickListener(this);

    }

    private void setWeek(){

    }

    //返回
    @Click(R.id.back_btn)
    void back(){
        finish();
    }

    //保存闹钟
    @Click(R.id.save_btn)
    void save(){
        // Assumes a logged-in user; the alarms are looked up by this uid together with the
        // device's MAC.
        String mUid = SmartPillowApplication.getInstance().getCurrentUser().getUid();
        DeviceTable mDevice = DeviceTable.getDevice(mUid);
        if(mDevice != null){
            List<AlarmTable> alarmlist = AlarmTable.getAll(mUid,mDevice.getMac());
            // The five-alarm cap applies only to new alarms; editing one of five existing alarms
            // still saves.
            if(alarm == null && alarmlist != null && alarmlist.size() >= 5){//最多添加5个
                ToastUtils.showToast(R.string.alarm_not_five);
            }else{
                //验证闹钟周期
                Calendar calSet = Calendar.getInstance();
                // The nested checks reach the inner call only when all seven day flags are false,
                // so an alarm is never saved with no day; in that case today is selected.
                if(!mon){
                    if(!thu){
                        if(!wed){
                            if(!tue){
                                if(!fri){
                                    if(!sat){
                                        if(!sun){
                                            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so
                                            // subtracting 1 gives 0 to 6 with Sunday as 0; on a
                                            // Wednesday this yields 4 - 1 = 3, which selects
                                            // Wednesday.
                                            int week = calSet.get(Calendar.DAY_OF_WEEK) -1;
                                            setCureeentWeek(week);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //获取服务的时,分
                hour = Integer.parseInt(hourList.get(hourWheel.getSelectedItemPosition()));
                // The selected positions index the label lists and parseInt turns the labels back
                // into numbers; "08" parses to 8.
                mintue = Integer.parseInt(minList.get(minWheel.getSelectedItemPosition()));

                if(alarm == null){//新建闹钟
                    // A new alarm takes the device MAC and user id and is stored switched on.
                    AlarmTable alarmTable = new AlarmTable();
                    alarmTable.setMac(mDevice.getMac());
                    alarmTable.setUid(mUid);
                    alarmTable.setHour(hour);
                    alarmTable.setMinute(mintue);
                    alarmTable.setOpen(true);
                    alarmTable.setWeek(mWeekBean.toString());
                    alarmTable.save();
                    setResult(RESULT_ALARM);
                    finish();
                }else{//编辑闹钟
                    // Editing changes only the days, hour and minute; the open state, MAC and uid
                    // of the loaded row are kept.
                    alarm.setWeek(mWeekBean.toString());
                    alarm.setHour(hour);
                    alarm.setMinute(mintue);
                    alarm.save();
                    setResult(RESULT_ALARM);
                    finish();
                }
            }
        }else{
            ToastUtils.showToast(R.string.please_bond_device);
        }
    }

    //删除闹钟
    @Click(R.id.delete_btn)
    void delete(){
        // With no loaded alarm there is nothing to remove, but RESULT_ALARM is still returned
        // below.
        if(alarm != null){
            alarm.delete();
        }
        setResult(RESULT_ALARM);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each case toggles one day: the flag flips, the background swaps between the selected and
        // normal drawables, and the matching mWeekBean day becomes 1 or 0.
        switch (v.getId()){
            //周一
            case R.id.mon:
                // A first tap on Monday sets mon to true and Monday to 1; a second tap returns
                // both to false and 0.
                if(!mon){
                    monTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    mon = true;
                    mWeekBean.setMonday(1);
                }else{
                    mon = false;
                    monTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setMonday(0);
                }
                break;
            //周二
            case R.id.tue:
                if(!tue){
                    tueTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    tue = true;
                    mWeekBean.setTuesday(1);
                }else{
                    tue = false;
                    tueTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setTuesday(0);
                }
                break;
            //周三
            case R.id.wed:
                if(!wed){
                    wedTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    wed = true;
                    mWeekBean.setWednesday(1);
                }else{
                    wed = false;
                    wedTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setWednesday(0);
                }
                break;
            //周四
            case R.id.thu:
                if(!thu){
                    thuTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    thu = true;
                    mWeekBean.setThursday(1);
                }else{
                    thu = false;
                    thuTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setThursday(0);
                }
                break;
            //周五
            case R.id.fri:
                if(!fri){
                    friTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    fri = true;
                    mWeekBean.setFriday(1);
                }else{
                    fri = false;
                    friTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setFriday(0);
                }
                break;
            //周六
            case R.id.sat:
                if(!sat){
                    satTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    sat = true;
                    mWeekBean.setSaturday(1);
                }else{
                    sat = false;
                    satTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setSaturday(0);
                }
                break;
            //周日
            case R.id.sun:
                if(!sun){
                    sunTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                    sun = true;
                    mWeekBean.setSunday(1);
                }else{
                    sun = false;
                    sunTv.setBackgroundResource(R.drawable.clockset_ic_date_nor);
                    mWeekBean.setSunday(0);
                }
                break;
        }
    }

    //选中当天
    private void setCureeentWeek(int week){
        // Takes 0 for Sunday through 6 for Saturday, as computed in save, and marks that day in
        // mWeekBean and on its button; the boolean day flags are not changed here.
        switch (week){
            case 0:
                mWeekBean.setSunday(1);
                sunTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 1:
                mWeekBean.setMonday(1);
                monTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 2:
                mWeekBean.setTuesday(1);
                tueTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 3:
                mWeekBean.setWednesday(1);
                wedTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 4:
                mWeekBean.setThursday(1);
                thuTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 5:
                mWeekBean.setFriday(1);
                friTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
            case 6:
                mWeekBean.setSaturday(1);
                satTv.setBackgroundResource(R.drawable.clockset_ic_date_sel);
                break;
        }
    }

}
