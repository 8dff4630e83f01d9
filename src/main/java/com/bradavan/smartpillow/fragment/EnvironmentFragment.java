/*
 * Shows one past day's hourly humidity and temperature readings as a three-line chart, with
 * average values. initenvirofragmnet picks the day and its label, then initLineChats locks the
 * viewport and looks up the user's device. With a device, showSleepData loads the day's rows and
 * builds the chart with zero-valued points via initData and resetViewport. It then copies each
 * reading into per-series lists, and generateData sets the averages and animates every point to
 * its scaled value. Without a device the chart is built with no points and the averages are not
 * touched.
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class EnvironmentFragment extends Fragment {
    private static final String TAG = "EnvironmentFragment";
    @ViewById(R.id.environmentchart)
    LineChartView environmentChart;
    @ViewById(R.id.datetv)
    TextView mDateTv;
    @ViewById(R.id.aver_pillow_humi)
    TextView averPillowHumiTv;
    @ViewById(R.id.aver_enviro_humi)
    TextView averEnviroHumiTv;
    @ViewById(R.id.aver_enviro_temp)
    TextView averEnviroTempTv;
    private MainActivity mActivity;
    private View contentView;
    private UserTable mCurrentUser;
    private Context mContext;
    private String[] hour_of_dayArr = new String[24];
    /**
     * Filled in historylist order, so index i in each list matches point i on every chart line.
     */
    private List<Integer> humiInList = new ArrayList<>();
    private List<Integer> humiOutList = new ArrayList<>();
    private List<Integer> tempOutList = new ArrayList<>();
    private DeviceTable mDevice;
    private List<HistoryTable> historylist = new ArrayList<>();
    private int times;
    private String yesday;
    private static final int linesize = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_environment, container, false);
        }
        return contentView;
    }

    @AfterViews
    void initenvirofragmnet() {
        // Cleared because this runs on every view binding; the day follows the same
        // compareTime(hour, "03") rule as DetailFragment, and the label formats the same instant.
        humiInList.clear();
        humiOutList.clear();
        tempOutList.clear();
        String hour = DateUtils.getHour();
        if (MyUtils.compareTime(hour, "03")) {
            yesday = DateUtils.getyesdate(System.currentTimeMillis() - 24 * 1000 * 60 * 60);
            mDateTv.setText(DateUtils.getFormatdate("yyyy年MM月dd日", System.currentTimeMillis() - 24 * 1000 * 60 * 60));
        } else {
            yesday = DateUtils.getyesdate(System.currentTimeMillis() - 2 * 24 * 1000 * 60 * 60);
            mDateTv.setText(DateUtils.getFormatdate("yyyy年MM月dd日", System.currentTimeMillis() - 2 * 24 * 1000 * 60 * 60));
        }
        initLineChats();
    }

    private void initLineChats() {
        // Automatic viewport calculation and zoom are off so the fixed windows set in
        // resetViewport hold.
        environmentChart.setViewportCalculationEnabled(false);
        environmentChart.setZoomEnabled(false);
        mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        mDevice = DeviceTable.getDevice(mCurrentUser.getUid());
        historylist.clear();
        if (mDevice != null) {
            showSleepData();
        } else {
            initchart();
        }
    }

    private void showSleepData() {
        // initchart must come after the rows are loaded, since initData makes one point and one x
        // label per row and generateData indexes the lists by those point positions.
        historylist.addAll(HistoryTable.getAlldayHour(mCurrentUser.getUid(), mDevice.getMac(), yesday));
        initchart();

        for (HistoryTable history : historylist) {
            humiInList.add(history.getHumiin());
            humiOutList.add(history.getHumiout());
            tempOutList.add(history.getTempout());
        }
        generateData();
    }

    private void generateData() {
        int sumhumiIn = 0;
        int sumhumiOut = 0;
        int sumtempout = 0;
        for (int i = 0; i < humiInList.size(); i++) {
            sumhumiIn += humiInList.get(i);
        }
        for (int i = 0; i < humiOutList.size(); i++) {
            sumhumiOut += humiOutList.get(i);
        }
        for (int i = 0; i < tempOutList.size(); i++) {
            sumtempout += tempOutList.get(i);
        }
        // A non-zero sum implies at least one row, so the division by historylist.size() cannot
        // divide by zero; all-zero readings show none. Averages are integer divisions: 50, 55 and
        // 61 give 166 / 3 = 55%.
        if (sumhumiIn == 0) {
            averPillowHumiTv.setText(R.string.none);
        } else {
            averPillowHumiTv.setText(sumhumiIn / historylist.size() + "%");
        }
        if (sumhumiOut == 0) {
            averEnviroHumiTv.setText(R.string.none);
        } else {
            averEnviroHumiTv.setText(sumhumiOut / historylist.size() + "%");
        }
        if (sumtempout == 0) {
            averEnviroTempTv.setText(R.string.none);
        } else {
            averEnviroTempTv.setText(sumtempout / historylist.size() + "℃");
        }

        // Points animate from 0 to their targets. Humidities are divided by 10 to match the right
        // axis, which counts in 10 % steps; temperature is divided by 5 to match the left axis,
        // which counts in 5 ℃ steps. So 25 becomes 5, level with the 25℃ label.
        LineChartData data = environmentChart.getLineChartData();
        for (int j = 0; j < data.getLines().size(); j++) {
            Line line = data.getLines().get(j);
            for (int i = 0; i < line.getValues().size(); i++) {
                PointValue value = line.getValues().get(i);
                if (j == 0) {
                    value.setTarget(i, humiInList.get(i) / (float) 10);
                } else if (j == 1) {
                    value.setTarget(i, tempOutList.get(i) / (float) 5);
                } else if (j == 2) {
                    value.setTarget(i, humiOutList.get(i) / (float) 10);
                }
            }
        }
        environmentChart.startDataAnimation();
    }

    private void initchart() {
        initData();
        resetViewport();
    }

    /**
     * 初始化LineChartData
     */
    private void initData() {
        List<Line> lines = new ArrayList<>();
        // Each line gets a y = 0 point per row, giving the later animation a start position; only
        // the colour differs between the three lines.
        for (int j = 0; j < linesize; j++) {
            List<PointValue> values = new ArrayList<>();
            for (int i = 0; i < historylist.size(); i++) {
                values.add(new PointValue(i, 0f));
            }
            Line line = new Line(values);
            if (j == 0) {
                line.setColor(Color.parseColor("#ffd17b"));
                line.setPointColor(Color.parseColor("#ffd17b"));
            } else if (j == 1) {
                line.setColor(Color.parseColor("#fff2d0"));
                line.setPointColor(Color.parseColor("#fff2d0"));
            } else {
                line.setColor(Color.parseColor("#9678b6"));
                line.setPointColor(Color.parseColor("#9678b6"));
            }
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }
        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis();
        axisX.setAutoGenerated(false);
        List<AxisValue> valuesX = new ArrayList<>();
        // One x label per row, made from its hour followed by 时.
        for (int i = 0; i < historylist.size(); ++i) {
            AxisValue axisvalue = new AxisValue(i);
            axisvalue.setLabel(historylist.get(i).getHour() + "时");
            valuesX.add(axisvalue);
        }
        axisX.setValues(valuesX);
        axisX.setTextSize(10);
        axisX.setLineColor(Color.parseColor("#ffffff"));
        axisX.setTextColor(Color.parseColor("#ae587a"));

        axisY.setAutoGenerated(false);
        List<AxisValue> valuesY = new ArrayList<>();
        List<AxisValue> valuesYRight = new ArrayList<>();
        // Ten ticks at 0..9 share the chart's 0..10 y range: the left axis reads 0 to 45 ℃ in 5s,
        // the right 0 to 90 % in 10s.
        for (int i = 0; i < 10; ++i) {
            AxisValue axisvalue = new AxisValue(i);
            axisvalue.setLabel("　" + i * 5 + "℃");
            valuesYRight.add(new AxisValue(i).setLabel("　" + i * 10 + "%"));
            valuesY.add(axisvalue);
        }
        axisY.setValues(valuesY);
        axisY.setTextSize(10);
        axisY.setLineColor(Color.parseColor("#ae587a"));
        axisY.setTextColor(Color.parseColor("#ae587a"));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setAxisYRight(new Axis(valuesYRight).setTextSize(10).setLineColor(Color.parseColor("#ae587a")).setTextColor(Color.parseColor("#ae587a")));
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        environmentChart.setLineChartData(data);
    }

    /**
     * 重置Viewport到默认大小
     */
    private void resetViewport() {
        // The visible window spans x 0..8 while the maximum spans every row, so with more than
        // eight rows the chart scrolls horizontally; both keep y at 0..10.
        Viewport v = new Viewport(environmentChart.getMaximumViewport());
        v.bottom = 0;
        v.top = 10;
        v.left = 0;
        v.right = 8;
        Viewport maxV = new Viewport(environmentChart.getMaximumViewport());
        maxV.bottom = 0;
        maxV.top = 10;
        maxV.left = 0;
        maxV.right = historylist.size();
        environmentChart.setMaximumViewport(maxV);
        environmentChart.setCurrentViewport(v);
    }

    /**
     * Concatenates year, month and day with no separator, using DateUtils.getMouth() when the
     * month is empty.
     */
    private String getdate(String utc_mouthStr, String utc_dayStr) {
        String utc_yearStr = DateUtils.getYear();
        if (utc_mouthStr.isEmpty()) {
            utc_mouthStr = DateUtils.getMouth();
        }
        return utc_yearStr + utc_mouthStr + utc_dayStr;
    }
}
