/*
 * Fills a sleep summary screen for one past day from the local database: sleep, deep and shallow
 * totals, first bedtime, last wake-up, a 0–100 score and an hourly temperature strip. initfragment
 * does all of this once the views are bound. It reads the current user's device and sums that
 * day's HistoryTable rows to derive the score and the temperature range. It then hands the
 * DeepTable rows and an hour-to-temperature map to SleepTempAdapter for the horizontal
 * RecyclerView. The score goes to the server through uploadgrade only while the application's
 * upload flag is unset. Without a device, every text field shows the none string and every bar is
 * set to zero.
 */
package com.bradavan.smartpillow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.adapter.SleepTempAdapter;
import com.bradavan.smartpillow.db.DeepTable;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.http.PostUserScore;
import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.MyUtils;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.bradavan.smartpillow.view.DetailItem;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class DetailFragment extends Fragment {
    private Context mContext;
    private View contentView;
    @ViewById(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @ViewById(R.id.sleep_seekbar)
    MagicProgressBar mMagicProgressBar;
    @ViewById(R.id.indexTv)
    TextView indexTv;
    @ViewById(R.id.height_temp)
    TextView heightTemp;
    @ViewById(R.id.center_temp)
    TextView centerTemp;
    @ViewById(R.id.low_temp)
    TextView lowTemp;
    @ViewById(R.id.sleep_item)
    DetailItem sleep_item;
    @ViewById(R.id.deep_item)
    DetailItem deep_item;
    @ViewById(R.id.shallow_item)
    DetailItem shallow_item;
    @ViewById(R.id.tosleep_item)
    DetailItem tosleep_item;
    @ViewById(R.id.wakeup_item)
    DetailItem wakeup_item;
    @ViewById(R.id.sleep_circle_time)
    MagicProgressCircle sleepCircletime;
    @ViewById(R.id.deep_circle_time)
    MagicProgressCircle deepCircletime;
    @ViewById(R.id.shallow_circle_time)
    MagicProgressCircle shallowCircletime;
    private SleepTempAdapter mAdapter;
    private MainActivity mActivity;
    /**
     * Replaced by the day's DeepTable rows when a device exists; without a device it keeps what it
     * held before and is still passed to the adapter.
     */
    private List<DeepTable> deeplist = new ArrayList<>();
    private int sleeptimeSum;
    private int deeptimeSum;
    private int shallowsleepSum;
    /**
     * Maps an hour string to its outside temperature, only for hours present in both the deep list
     * and the history list; cleared at the start of each run.
     */
    private Map<String, Integer> tempmap = new HashMap<>();
    private int waketimes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so a recreated view hierarchy
        // reuses the same widgets instead of inflating a new layout.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_detail, container, false);
        }
        return contentView;
    }

    @AfterViews
    public void initfragment() {
        // Reset because this runs again on every view binding; maxTemp and minTemp start at 0 and
        // 100 so any real reading replaces them, and they stay there when nothing matches.
        sleeptimeSum = 0;
        deeptimeSum = 0;
        shallowsleepSum = 0;
        waketimes = 0;
        int maxTemp = 0;
        int minTemp = 100;
        tempmap.clear();
        if (sleep_item != null) {
            sleep_item.setImageTextValue(R.drawable.complex_sleeptime, R.string.sleep_time, "");
            deep_item.setImageTextValue(R.drawable.complex_deeptime, R.string.deep_time, "");
            shallow_item.setImageTextValue(R.drawable.complex_shallowtime, R.string.shallow_time, "");
            tosleep_item.setImageTextValue(R.drawable.complex_tosleep, R.string.tosleeptime, "");
            wakeup_item.setImageTextValue(R.drawable.complex_wakeuptime, R.string.wakeuptime, "");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            String mUid = SmartPillowApplication.getInstance().getCurrentUser().getUid();
            DeviceTable mDevice = DeviceTable.getDevice(mUid);
            if (mDevice != null) {
                String mMac = mDevice.getMac();
                String yesday;
                String hour = DateUtils.getHour();
                // The day is one day back when compareTime(hour, "03") returns true, otherwise
                // two; 2 * 24 * 1000 * 60 * 60 is 172800000 ms, still within int range before it
                // is subtracted from the long clock.
                if (MyUtils.compareTime(hour, "03")) {
                    yesday = DateUtils.getyesdate(System.currentTimeMillis() - 24 * 1000 * 60 * 60);
                } else {
                    yesday = DateUtils.getyesdate(System.currentTimeMillis() - 2 * 24 * 1000 * 60 * 60);
                }
                String earlysleeptime = "";
                String wakeupTime = "";
                List<HistoryTable> historyList=HistoryTable.getAllDay(mUid,mMac,yesday);
                // Rows are taken in getAllDay's order: the first non-empty begin-sleep wins, while
                // wake-up is overwritten so the last non-empty one wins, and each such row also
                // counts as a wake.
                for (HistoryTable history : historyList) {
                    if (!history.getBeginsleep().isEmpty() && earlysleeptime.isEmpty()) {
                        earlysleeptime = history.getBeginsleep();
                    }
                    if (!history.getWakeup().isEmpty()) {
                        wakeupTime = history.getWakeup();
                    }
                    sleeptimeSum += history.getSleeptime();
                    deeptimeSum += history.getDeep();
                    shallowsleepSum += history.getShallow();
                    if (!history.getWakeup().isEmpty()) {
                        waketimes++;
                    }
                }
                // Fractions are sums over fixed divisors and are not clamped; 300 sleep units give
                // 300 / 600 = 0.5.
                sleepCircletime.setPercent(sleeptimeSum / 600f);
                deepCircletime.setPercent(deeptimeSum / 240f);
                shallowCircletime.setPercent(shallowsleepSum / 360f);
                sleep_item.setValue(MyUtils.getFriendlyTime(sleeptimeSum));
                deep_item.setValue(MyUtils.getFriendlyTime(deeptimeSum));
                shallow_item.setValue(MyUtils.getFriendlyTime(shallowsleepSum));
                // "2400" is shown as none; an empty earlysleeptime also ends as none inside
                // toTimeString because its length is under 4.
                if ("2400".equals(earlysleeptime)) {
                    tosleep_item.setValue(R.string.none);
                } else {
                    tosleep_item.setValue(toTimeString(earlysleeptime));
                }
                if (wakeupTime.isEmpty()) {
                    wakeup_item.setValue(R.string.none);
                } else {
                    wakeup_item.setValue(toTimeString(wakeupTime));
                }
                // Weighted sum truncated to int, minus five per wake, clamped to 0..100. Sleep
                // 480, deep 120, shallow 360 with two wakes give 30 + 40 + 30 − 10 = 90; sleep
                // 240, deep 60, shallow 180 with no wakes give 50.
                int grade = (int) (30f * sleeptimeSum / 480f + 40f * deeptimeSum / 120f + 30f * shallowsleepSum / 360f) - waketimes * 5;
                grade = Math.min(grade, 100);
                grade = Math.max(grade, 0);
                // A clamped zero, including any negative result, displays as none, yet 0 is still
                // uploaded and drives the bar.
                if (grade == 0) {
                    indexTv.setText(R.string.none);
                } else {
                    indexTv.setText(grade + "");
                }
                if (!SmartPillowApplication.getInstance().isUploadGrade()) {
                    uploadgrade(String.valueOf(grade));
                }
                mMagicProgressBar.setPercent(grade / 100f);
                deeplist = DeepTable.getyesDeep(mUid, yesday, mMac);
                // For each deep hour, the matching history row's outside temperature is stored (a
                // duplicate hour overwrites the earlier one) and widens the max/min range.
                for (DeepTable deep : deeplist) {
                    for (HistoryTable history : historyList) {
                        if (deep.getHour().equals(history.getHour())) {
                            tempmap.put(deep.getHour(), history.getTempout());
                            if (maxTemp < history.getTempout()) {
                                maxTemp = history.getTempout();
                            }
                            if (minTemp > history.getTempout()) {
                                minTemp = history.getTempout();
                            }
                        }
                    }
                }
                // Labels are set only if a reading matched: max + 5, integer mean, min − 5, so 28
                // and 22 give 33, 25 and 17. If every matched reading is 0, maxTemp stays 0 and
                // the labels are left as they were.
                if (minTemp != 100 && maxTemp != 0) {
                    heightTemp.setText(String.valueOf(maxTemp + 5));
                    centerTemp.setText(String.valueOf((maxTemp + minTemp) / 2));
                    lowTemp.setText(String.valueOf(minTemp - 5));
                }
            }else{
                sleep_item.setValue(R.string.none);
                deep_item.setValue(R.string.none);
                shallow_item.setValue(R.string.none);
                tosleep_item.setValue(R.string.none);
                wakeup_item.setValue(R.string.none);
                indexTv.setText(R.string.none);
                heightTemp.setText(R.string.none);
                centerTemp.setText(R.string.none);
                lowTemp.setText(R.string.none);
                mMagicProgressBar.setPercent(0);
                sleepCircletime.setPercent(0);
                deepCircletime.setPercent(0);
                shallowCircletime.setPercent(0);
            }
            mAdapter = new SleepTempAdapter(deeplist, tempmap, maxTemp, minTemp);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * A reply counts as success only when its integer errcode is 0, which sets the flag and stops
     * later uploads. Connection and timeout failures show a toast, other Volley errors are
     * ignored, and no failure sets the flag.
     */
    private void uploadgrade(String sc) {
        final PostUserScore userScore = new PostUserScore(mContext, sc);
        userScore.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // A reply without "errcode" throws JSONException, which is printed; the flag
                    // then stays unset.
                    try {
                        int result = response.getInt("errcode");
                        if (result == 0) {
                            SmartPillowApplication.getInstance().setUploadGrade(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        userScore.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    ToastUtils.showToast("网络异常，请检查网络是否可用");
                } else if (error instanceof TimeoutError) {
                    ToastUtils.showToast("请求超时，请检查网络是否可用");
                }
            }
        });

        userScore.execute();
    }

    /**
     * Inserts the hour text after the first two characters and appends the minute text, so "0730"
     * becomes "07", hour text, "30", minute text. Null or strings shorter than 4 give the none
     * text.
     */
    private String toTimeString(String time) {
        String text = "";
        if (time == null || time.length() < 4) {
            text = getString(R.string.none);
        } else {
            StringBuilder sb = new StringBuilder(time);
            sb.insert(2, getString(R.string.hour));
            sb.append(getString(R.string.min));
            text = sb.toString();
        }
        return text;
    }
}
