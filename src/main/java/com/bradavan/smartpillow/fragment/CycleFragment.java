/*
 * Shows a week or month summary of sleep history for the current user's device. Each day's records
 * are summed into a score and an hour count, drawn as two lines on a hellocharts line chart, and
 * combined into six DetailItem rows. onCreate works out the day labels and date keys for the
 * current week (from Monday) and the current month, and initFragment fills placeholder rows and
 * opens the week view. The week and month tabs set isMouth and rerun showWeek or showMouth. Each
 * of these first rebuilds the chart with zeroed points, then fills the score and hour arrays that
 * generateData animates toward.
 */
package com.bradavan.smartpillow.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.MyUtils;
import com.bradavan.smartpillow.view.DetailItem;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CycleFragment extends Fragment {

    @ViewById(R.id.tabRoot)
    View mTabRoot;

    @ViewById(R.id.week)
    TextView mWeekTv;

    @ViewById(R.id.month)
    TextView mMonthTv;

    @ViewById(R.id.average_sleep_time)
    DetailItem averageSleepTime;//平均睡眠时间

    @ViewById(R.id.average_deep_time)
    DetailItem averageDeepTime;//平均深睡时间

    @ViewById(R.id.early_sleep_time)
    DetailItem earlySleepTime;//最早睡眠时间

    @ViewById(R.id.early_awake_time)
    DetailItem earlyAwakeTime;//最早醒时间

    @ViewById(R.id.best_sleep_time)
    DetailItem bestSleepTime;//最佳睡眠时间

    @ViewById(R.id.best_deep_time)
    DetailItem bestDeepTime;//最佳深睡时间

    @ViewById(R.id.cyclechart)
    LineChartView chart;

    @ViewById(R.id.datetv)
    TextView mDateTv;
    private View contentView;

    private MainActivity mActivity;
    private Context mContext;
    /**
     * X-axis labels for the seven week days, indexed from Monday.
     */
    private String[] weekArr = new String[7];
    /**
     * Month-day strings for each day of the current month; showMouth slices each into a month part
     * and a day part.
     */
    private String[] mouth_of_dayArr;
    /**
     * Date keys used to look up each week day's history rows.
     */
    private String[] week_of_dayArr = new String[7];
    /**
     * X-axis labels for each day of the current month.
     */
    private String[] monthArr;
    /**
     * Per-day clamped score (0 to 100) and whole hours for the week, both filled by showWeek and
     * read by generateData.
     */
    private int[] gradeWeek = new int[7];
    private float[] sleepWeek = new float[7];
    /**
     * Selects month mode; initData, resetViewport and generateData all depend on it.
     */
    private boolean isMouth;
    private List<List<HistoryTable>> weekDataList;
    private List<List<HistoryTable>> monthDataList;
    private UserTable mCurrentUser;
    private DeviceTable mDevice;
    private int[] sleepMouth;
    private int[] gradeMouth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Month arrays are sized to the current month's day count, for example 30, so each index
        // is a day offset from the first of the month.
        int countday = DateUtils.getCurrentMonthDayCount();//获取本月天数
        mouth_of_dayArr = new String[countday];
        monthArr = new String[countday];
        gradeMouth = new int[countday];
        sleepMouth = new int[countday];
        long monthtime = DateUtils.getCurrentMonthOneDay();

        long weektime = DateUtils.getCurrentWeekMonday();

        for (int i = 0; i < mouth_of_dayArr.length; i++) {
            // Adds i days at 86,400,000 ms each; the L suffix keeps the product in long
            // arithmetic.
            long timestamp = monthtime + 60 * 60 * 24 * i * 1000L;
            mouth_of_dayArr[i] = DateUtils.getMouthDay(timestamp);
            monthArr[i] = DateUtils.getDayString(timestamp);
        }
        for (int i = 0; i < week_of_dayArr.length; i++) {
            long timestamp = weektime + 60 * 60 * 24 * i * 1000L;
            weekArr[i] = DateUtils.getWeekString(timestamp);
            week_of_dayArr[i] = DateUtils.getyesdate(timestamp);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host activity to be a MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept after the view is destroyed, so a later onCreateView returns
        // the same layout instead of inflating again.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.fragment_cycle, container, false);

        return contentView;
    }

    @AfterViews
    void initFragment() {

        // Each row shows "－－" until a show method writes real values.
        averageSleepTime.setImageTextValue(R.drawable.cycle_point_average, R.string.the_average_sleep_time, "－－");
        averageDeepTime.setImageTextValue(R.drawable.cycle_point_averagedeep, R.string.the_average_deep_sleep_time, "－－");
        earlySleepTime.setImageTextValue(R.drawable.cycle_point_early, R.string.the_earliest_time_for_sleep, "－－");
        earlyAwakeTime.setImageTextValue(R.drawable.cycle_point_early_up, R.string.the_earliest_time_for_awake, "－－");
        bestSleepTime.setImageTextValue(R.drawable.cycle_point_perfect, R.string.the_best_time_for_sleep, "－－");
        bestDeepTime.setImageTextValue(R.drawable.cycle_point_perfect_deep, R.string.the_best_deep_sleep_time, "－－");

        initLineChats();

    }

    private void initLineChats() {
        // With viewport calculation off, the chart keeps the ranges set in resetViewport instead
        // of fitting them to the data.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);
        mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        // mDevice can be null; the show methods then update only the date range and leave the
        // chart at zero.
        mDevice = DeviceTable.getDevice(mCurrentUser.getUid());
        showWeek();
    }

    private void initchart() {
        initData(isMouth);
        resetViewport(isMouth);
    }

    @UiThread
    void showWeek() {
        // The end is Monday plus six days, which is the Sunday of the same week.
        long endtime = DateUtils.getCurrentWeekMonday() + 6 * 60 * 60 * 24 * 1000;
        long starttime = DateUtils.getCurrentWeekMonday();
        mDateTv.setText(DateUtils.getFormatdate("yyyy.MM.dd", starttime) + "－" + DateUtils.getFormatdate("yyyy.MM.dd", endtime));
        // initchart runs before the loop so that generateData finds point lists whose length
        // matches the week arrays.
        initchart();
        if (mDevice != null) {
            int weeksumsleep = 0;
            int weeksumdeep = 0;
            String earlysleeptime = "";
            String earlyawaketime = "";
            int bestsleeptime = 0;
            int bestdeeptime = 0;
            int times = 0;

            for (int i = 0; i < week_of_dayArr.length; i++) {
                // Each week day is keyed by its own yyyyMMdd, so days in another month or year are
                // found too.
                List<HistoryTable> historylist = HistoryTable.getAllDay(mCurrentUser.getUid(), mDevice.getMac(), week_of_dayArr[i]);
                int sleeptimeSum = 0;
                int deeptimeSum = 0;
                int shallowsleepSum = 0;
                int waketimes = 0;
                String daySleep = "";
                String dayWake = "";

                // daySleep keeps the first non-empty begin time in list order, while dayWake keeps
                // the last non-empty wake-up time.
                for (HistoryTable history : historylist) {
                    sleeptimeSum = sleeptimeSum + history.getSleeptime();
                    deeptimeSum = deeptimeSum + history.getDeep();
                    shallowsleepSum = shallowsleepSum + history.getShallow();
                    if (!history.getWakeup().isEmpty() ) {
                        // Each row with a wake-up value counts, on every day.
                        waketimes++;
                       dayWake = history.getWakeup();
                    }
                    if (!history.getBeginsleep().isEmpty() ) {
                        if (daySleep.isEmpty()) {
                            daySleep = history.getBeginsleep();
                        }
                    }

                }
                // Each day's value is folded into the running week value through
                // MyUtils.getEarlyTime.
                earlyawaketime = MyUtils.getEarlyTime(earlyawaketime, dayWake);
                earlysleeptime = MyUtils.getEarlyTime(earlysleeptime, daySleep);
                // times counts only days with at least one record, and it becomes the divisor for
                // the averages.
                if (historylist != null && historylist.size() > 0) {
                    times++;
                }
                // The ideal is 480 sleep, 120 deep and 360 shallow, which gives 30 + 40 + 30 =
                // 100, and each wake-up row costs 5 points. For example, 420, 90 and 240 with two
                // wake rows gives 26.25 + 30 + 20 = 76.25, truncated to 76, minus 10, which is 66.
                int grade = (int) (30.0f * sleeptimeSum / 480.0f + 40.0f * deeptimeSum / 120.0f
                        + 30.0f * shallowsleepSum / 360.0f) - waketimes * 5;
                int dayGrade = Math.max(Math.min(grade, 100),0);
                // Dividing by 60 gives the plotted hours, which are truncated and capped at 24 to
                // stay within the axis top.
                float sleeptime = sleeptimeSum / 60.0f;
                int hours = (int) Math.min(sleeptime, 24.0f);
                gradeWeek[i] = dayGrade;
                sleepWeek[i] = hours;
                weeksumsleep = weeksumsleep + sleeptimeSum;
                weeksumdeep = weeksumdeep + deeptimeSum;
                // The best values are the largest single-day totals, not the averages.
                if(bestsleeptime<sleeptimeSum){
                    bestsleeptime=sleeptimeSum;
                }
                if(bestdeeptime<deeptimeSum){
                    bestdeeptime=deeptimeSum;
                }

            }

            // updateUi is queued on the UI thread, while generateData runs straight away, so the
            // chart animation starts before the rows change.
            updateUi( weeksumsleep,weeksumdeep,earlysleeptime,earlyawaketime,bestdeeptime,bestsleeptime,times);
            generateData();
        }
    }

    @UiThread
    void updateUi(int weeksumsleep, int weeksumdeep, String earlysleeptime, String earlyawaketime, int bestdeeptime, int bestsleeptime, int times) {
        try {
            // When no day has records, times is 0 and so are the sums; dividing by 1 then shows 0
            // rather than leaving the rows with their earlier values.
            averageSleepTime.setValue(MyUtils.getFriendlyTime(weeksumsleep / Math.max(times, 1)));
            averageDeepTime.setValue(MyUtils.getFriendlyTime(weeksumdeep / Math.max(times, 1)));
            // toTimeString turns the time strings into hour and minute text, or into the "none"
            // string when fewer than four characters are present.
            earlySleepTime.setValue(toTimeString(earlysleeptime));
            earlyAwakeTime.setValue(toTimeString(earlyawaketime));
            bestDeepTime.setValue(MyUtils.getFriendlyTime(bestdeeptime));
            bestSleepTime.setValue(MyUtils.getFriendlyTime(bestsleeptime));
        }catch (Throwable w){

        }
    }

    @UiThread
    void showMouth(){
        // The end is the first of the month plus (days − 1) days, for example the 31st in a 31-day
        // month.
        long endtime = DateUtils.getCurrentMonthOneDay() + (mouth_of_dayArr.length-1) * 60 * 60 * 24 * 1000L;
        long starttime = DateUtils.getCurrentMonthOneDay();
        mDateTv.setText(DateUtils.getFormatdate("yyyy.MM.dd", starttime) + "－" + DateUtils.getFormatdate("yyyy.MM.dd", endtime));
        initchart();
        if (mDevice != null) {
            int monthsumsleep = 0;
            int monthsumdeep = 0;
            String earlysleeptime = "";
            String earlyawaketime = "";
            int bestsleeptime = 0;
            int bestdeeptime = 0;
            int times = 0;
            for (int i = 0; i < mouth_of_dayArr.length; i++) {
                int sleeptimeSum = 0;
                int deeptimeSum = 0;
                int shallowsleepSum = 0;
                int waketimes = 0;
                String daySleep = "";
                String dayWake = "";
                // The first two characters become the month and the next two the day, and getdate
                // joins them with the current year to form the lookup key.
                List<HistoryTable> historylist = HistoryTable.getAllDay(mCurrentUser.getUid(), mDevice.getMac(), getdate(mouth_of_dayArr[i].substring(0,2), mouth_of_dayArr[i].substring(2,4)));
                for (HistoryTable history : historylist) {
                    sleeptimeSum = sleeptimeSum + history.getSleeptime();
                    deeptimeSum = deeptimeSum + history.getDeep();
                    shallowsleepSum = shallowsleepSum + history.getShallow();
                    if (!history.getWakeup().isEmpty() ) {
                        // Each row with a wake-up value counts, on every day.
                        waketimes++;
                        dayWake = history.getWakeup();
                    }
                    if (!history.getBeginsleep().isEmpty() ) {
                        if (daySleep.isEmpty()) {
                            daySleep = history.getBeginsleep();
                        }
                    }
                }
                if (historylist != null && historylist.size() > 0) {
                    times++;
                }

                earlyawaketime = MyUtils.getEarlyTime(earlyawaketime, dayWake);
                earlysleeptime = MyUtils.getEarlyTime(earlysleeptime, daySleep);

                // This uses the same scoring as the week view, so week and month scores are
                // comparable.
                int grade = (int) (30.0f * sleeptimeSum / 480.0f + 40.0f * deeptimeSum / 120.0f
                        + 30.0f * shallowsleepSum / 360.0f) - waketimes * 5;
                int dayGrade = Math.max(Math.min(grade, 100),0);
                float sleeptime = sleeptimeSum / 60.0f;
                int hours = (int) Math.min(sleeptime, 24.0f);
                gradeMouth[i] = dayGrade;//当月打分
                sleepMouth[i] = hours;//当月时间
                monthsumsleep = monthsumsleep + sleeptimeSum;
                monthsumdeep = monthsumdeep + deeptimeSum;
                if(bestsleeptime<sleeptimeSum){
                    bestsleeptime=sleeptimeSum;
                }
                if(bestdeeptime<deeptimeSum){
                    bestdeeptime=deeptimeSum;
                }

            }
            updateUi( monthsumsleep,monthsumdeep,earlysleeptime,earlyawaketime,bestdeeptime,bestsleeptime,times);
            generateData();
        }
    }

    private void generateData() {

        // This reads back the data that initData installed, so it must run after initchart; each
        // line's point count equals the length of the matching array.
        LineChartData data = chart.getLineChartData();

        for (int i = 0; i < data.getLines().size(); ++i) {
            Line line = data.getLines().get(i);
            for (int j = 0; j < line.getValues().size(); ++j) {
                PointValue value = line.getValues().get(j);

                if (isMouth) {
                    if (i == 0) {
                        // Dividing by 5 maps a 0 to 100 score onto 0 to 20 of the 0 to 24 scale.
                        // For example, 66 plots at 13.2, which matches the left axis labels of i*5
                        // on even ticks.
                        value.setTarget(j, gradeMouth[j] / 5f);
                    } else {
                        value.setTarget(j, sleepMouth[j]);
                    }
                } else {
                    if (i == 0) {
                        value.setTarget(j, gradeWeek[j] / 5f);
                    } else {
                        value.setTarget(j, sleepWeek[j]);
                    }
                }

            }
        }
        // The points animate from their zero starting values to the targets set above.
        chart.startDataAnimation();
    }

    @Click(R.id.week)
    void toWeek() {

        // The flag must be set before showWeek, because initData and generateData read it.
        isMouth = false;
        mTabRoot.setBackgroundResource(R.drawable.cycle_bt_week);
        showWeek();
    }

    @Click(R.id.month)
    void toMonth() {
        // The flag must be set before showMouth, because initData, resetViewport and generateData
        // read it.
        isMouth = true;
        mTabRoot.setBackgroundResource(R.drawable.cycle_bt_month);
        showMouth();



    }

    private void initData(boolean isMouth) {
        List<Line> lines = new ArrayList<Line>();

        // Two lines are built: index 0 is the score (blue) and index 1 is hours (orange).
        // generateData depends on this order.
        for (int i = 0; i < 2; i++) {
            List<PointValue> vs = new ArrayList<>();
            if (!isMouth) {
                for (int j = 0; j < week_of_dayArr.length; j++) {
                    vs.add(new PointValue(j, 0));
                }
            } else if (isMouth) {
                for (int j = 0; j < mouth_of_dayArr.length; j++) {
                    vs.add(new PointValue(j, 0));
                }
            }

            Line line = new Line(vs);
            if (i == 0) {
                line.setColor(Color.parseColor("#6eb5e5"));// 折线的颜色
                line.setPointColor(Color.parseColor("#6eb5e5"));// 点的颜色
            } else {
                line.setColor(Color.parseColor("#f86b4f"));// 折线的颜色（橙色）
                line.setPointColor(Color.parseColor("#f86b4f"));// 点的颜色（橙色）
            }

            line.setShape(ValueShape.CIRCLE);// 点的形状
            line.setCubic(false);// 点与点之间的连接线是否平滑
            line.setFilled(false);// 是否是、阴影
            line.setHasLabels(false);// 坐标数据是否用文字表示
            line.setHasLabelsOnlyForSelected(false); // 点击的坐标数据是否显示
            line.setHasLines(true);// 是否显示线条
            line.setHasPoints(true);// 是否显示点
            lines.add(line);

        }

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis();
        Axis axisY = new Axis();

        axisX.setAutoGenerated(false);
        List<AxisValue> valuesX = new ArrayList<AxisValue>();
        // Both modes label one axis value per point index, so labels line up with the points
        // created above.
        if (isMouth) {
            for (int i = 0; i < mouth_of_dayArr.length; i++) {
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(monthArr[i]);
                valuesX.add(axisValue);
            }
        } else {
            for (int i = 0; i < week_of_dayArr.length; i++) {
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(weekArr[i]);
                valuesX.add(axisValue);
            }
        }
        axisX.setValues(valuesX);
        axisX.setTextSize(10);// 设置字体大小
        axisX.setHasLines(false); // 去掉X轴线
        axisX.setTextColor(Color.parseColor("#ae587a"));// 字体颜色

        axisY.setAutoGenerated(false);
        List<AxisValue> valuesY = new ArrayList<AxisValue>();
        List<AxisValue> valuesYRight = new ArrayList<AxisValue>();
        // There are 24 ticks. On the left axis, even ticks show the score scale (tick 12 reads 60)
        // and odd ticks show hours. On the right axis, every tick shows hours.
        for (int i = 0; i < 24; i++) {
            AxisValue axisValue = new AxisValue(i);

            if (i % 2 == 0) {
                axisValue.setLabel(i * 5 + "");
            } else {
                axisValue.setLabel(i + "小时");
            }

            valuesYRight.add(new AxisValue(i).setLabel(i + "小时"));

            valuesY.add(axisValue);
        }


        axisY.setValues(valuesY);
        axisY.setTextSize(10);// 设置字体大小
        axisY.setLineColor(Color.parseColor("#ae587a"));// 线条颜色
        axisY.setTextColor(Color.parseColor("#ae587a"));// 字体颜色


        data.setAxisXBottom(axisX);// 设置X轴位置 下方

        data.setAxisYLeft(axisY);// 设置Y轴位置 左边
        data.setAxisYRight(new Axis(valuesYRight).setTextSize(10).setLineColor(Color.parseColor("#ae587a")).setTextColor(Color.parseColor("#ae587a")));

        data.setBaseValue(Float.NEGATIVE_INFINITY);

        chart.setLineChartData(data);

    }

    /**
     * 视图大动态调整
     */
    private void resetViewport(boolean isMouth) {
        // Reset viewport height range to (0,24)

        final Viewport wv = new Viewport(chart.getMaximumViewport());
        // The week range runs from 0 to 7 on the X axis, which covers the seven points at 0 to 6.
        wv.bottom = 0;
        wv.top = 24;
        wv.left = 0;
        wv.right = 7;

        final Viewport mv = new Viewport(chart.getMaximumViewport());
        mv.bottom = 0;
        mv.top = 24;
        mv.left = 0;
        // In month mode, the current window covers the first ten days, inside a maximum range that
        // spans every day of the month.
        mv.right = 10;

        final Viewport maxV = new Viewport(chart.getMaximumViewport());
        maxV.bottom = 0;
        maxV.top = 24;
        maxV.left = 0;
        maxV.right = mouth_of_dayArr.length;

        if (!isMouth) {
            chart.setMaximumViewport(wv);
            chart.setCurrentViewport(wv);

        } else {
            chart.setMaximumViewport(maxV);
            chart.setCurrentViewport(mv);

        }

    }

    /**
     * The key is the year followed by the month and day strings; an empty month falls back to the
     * current month.
     */
    private String getdate(String mouth ,String day){
        String year=DateUtils.getYear();
        if (mouth.isEmpty()) mouth=DateUtils.getMouth();
        return year+mouth+ day;
    }
    private String toTimeString(String time){
        String s;
        // At least four characters are needed. For example, "0630" becomes "06", the hour string,
        // "30", then the minute string.
        if (time==null||time.length()<4){
             s = getString(R.string.none);
        }else {
            StringBuilder sb = new StringBuilder(time);
            sb.insert(2, getString(R.string.hour));
            sb.append(getString(R.string.min));
             s=sb.toString();
        }
        return s;
    }
}
