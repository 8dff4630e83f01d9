/*
 * Shows a vertical list of indoor readings and weather data. When the view is ready, the adapter
 * is first filled with the temperature and humidity values held by MainActivity, then a weather
 * request is sent. A reply with errcode 0 has its "data" field parsed with Gson and added to the
 * adapter together with "domain". updateValue lets the host push new sensor values later, and some
 * network failures are reported as toasts.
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

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.activity.MainActivity;
import com.bradavan.smartpillow.adapter.WeatherAdapter;
import com.bradavan.smartpillow.bean.WeatherBean;
import com.bradavan.smartpillow.http.PostGetWeatherInfo;
import com.bradavan.smartpillow.utils.ToastUtils;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class WeatherFragment extends Fragment {

    private static final String TAG = "WeatherFragment";
    private MainActivity mActivity;
    private Context mContext;
    private View contentView;
    private WeatherAdapter mAdapter;

    @ViewById(R.id.weather_lv)
    RecyclerView mRecyclerView;

    private Response.ErrorListener errListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only no-connection and timeout errors show a toast; other Volley errors pass
            // silently.
            if (error instanceof NoConnectionError) {
                ToastUtils.showToast("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                ToastUtils.showToast("请求超时，请检查网络是否可用");
            }
        }
    };

    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            if (response == null) {
                ToastUtils.showToast(R.string.get_weather_fail);
            } else {
                // Parsing and adapter changes are posted to the UI thread; any exception from a
                // missing key or bad JSON is swallowed, so the list simply stays without weather.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int result = response.getInt("errcode");
                            // A nonzero errcode is dropped without any message.
                            if (result == 0) {
                                Gson gson = new Gson();
                                String domin = response.getString("domain");
                                WeatherBean weather = gson.fromJson(response.getString("data"), WeatherBean.class);
                                mAdapter.add(weather, domin);
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be a MainActivity, whose indoorsTemp, indoorsHumi and
        // pillowHumi fields initfragment reads.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused on later onCreateView calls.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_weather, container, false);

        }

        return contentView;
    }

    @AfterViews
    void initfragment(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created only once, so a later initfragment reuses it, refreshes the
        // readings and sends another weather request.
        if (mAdapter == null) {
            mAdapter = new WeatherAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }

        // Fills the list with local readings before the network reply arrives.
        mAdapter.update(String.valueOf(mActivity.indoorsTemp), String.valueOf(mActivity.indoorsHumi), String.valueOf(mActivity.pillowHumi));
        GetWeatherData();
    }

    /**
     * 获取天气情况
     */
    private void GetWeatherData(){
        PostGetWeatherInfo getWeatherInfo = new PostGetWeatherInfo(mContext);
        getWeatherInfo.setErrorListener(errListener);
        getWeatherInfo.setListener(mListener);
        getWeatherInfo.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void updateValue(int indoorsTemp, int indoorsHumi, int pillowHumi){
        // Calls made before initfragment has created the adapter are dropped.
        if(mAdapter != null){
            mAdapter.update(String.valueOf(indoorsTemp), String.valueOf(indoorsHumi), String.valueOf(pillowHumi));
        }

    }
}
