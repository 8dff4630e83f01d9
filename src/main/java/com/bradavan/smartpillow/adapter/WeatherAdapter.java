/*
 * Feeds a RecyclerView from one WeatherBean plus three indoor readings. add stores the bean, its
 * daily forecast list and an image domain, and update stores the readings; both refresh the whole
 * list. Row 0 uses one layout and the other rows use another, and WeatherViewHolder finds only the
 * views of its own layout. Images load from the domain plus the relative path in the bean, with a
 * sun drawable as placeholder and on error.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.bean.WeatherBean;
import com.bradavan.smartpillow.cache.BitmapCache;
import com.bradavan.smartpillow.view.NetworkImageView;
import com.bradavan.smartpillow.volley.DtVolley;

import java.util.List;

/**
 * Up to four rows. Row 0 is current weather plus the indoor and pillow readings. Rows 1 to 3 are
 * the first daily forecasts.
 */
public class WeatherAdapter extends RecyclerView.Adapter<WeatherViewHolder> {
    private List<WeatherBean.DailyForecastBean> weatherList;
    /**
     * Starts as an empty bean; getItemCount stays 0 until add sets weatherList, so nothing is
     * bound from it before then.
     */
    private WeatherBean weather = new WeatherBean();
    private String indoorsTemp;
    private String indoorsHumi;
    private String pillowHumi;
    private String domain;

    /**
     * The row count follows bean.getDaily_forecast(), while binding reads the same list again
     * through weather.
     */
    public void add(WeatherBean bean,String domain) {
        if (weatherList != null && weatherList.size()>0){
            weatherList.clear();
        }
        this.weatherList = bean.getDaily_forecast();
        this.domain = domain;
        this.weather = bean;
        notifyDataSetChanged();
    }

    public void update(String in_temp, String in_humi, String pillow_humi) {
        // If any one reading is "0", all three are shown as dashes, not just that one.
        if ("0".equals(in_humi)||"0".equals(in_temp)||"0".equals(pillow_humi)){
            in_humi = "－－";
            in_temp = "－－";
            pillow_humi = "－－";
        }
        this.indoorsTemp = in_temp;
        this.indoorsHumi = in_humi;
        this.pillowHumi = pillow_humi;
        notifyDataSetChanged();
    }
    public void removeAll() {
        weatherList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Two view types: 0 for the current-weather row and 1 for every forecast row.
        return position==0?0:1;
    }

    @Override
    public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflated with no parent, so layout attributes on the item root are not applied.
        if (viewType==0){
            view = View.inflate(parent.getContext(), R.layout.weather_item1, null);
        }else{
            view = View.inflate(parent.getContext(), R.layout.weather_item2, null);
        }
        return new WeatherViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(WeatherViewHolder holder, int position) {
        if (position == 0 ) {
            WeatherBean.NowBean now = weather.getNow();
            holder.todayIv.setNeedRound(NetworkImageView.NEED_ROUND_ALL_NO);
            holder.todayIv.setDefaultImageResId(R.drawable.sun);
            holder.todayIv.setErrorImageResId(R.drawable.sun);
            // With no domain, the image URL is never set and the sun placeholder stays.
            if (domain!=null&&!domain.isEmpty()){
                // Each bind creates a new ImageLoader, but all of them share the DtVolley request
                // queue and the BitmapCache instance.
                holder.todayIv.setImageUrl(domain + now.getWeather_img(), new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
            }
            holder.weathertempTv.setText(now.getWeather() + now.getTmp() + "℃");
            // update must have run before row 0 is bound, because the readings are checked with
            // isEmpty. An empty string leaves the text view's previous content.
            if (!indoorsTemp.isEmpty()){
                holder.indoortempTv.setText(indoorsTemp + "℃");
            }
            if (!indoorsHumi.isEmpty()){
                holder.indoorhumiTv.setText(indoorsHumi + "%");
            }
            if (!pillowHumi.isEmpty()){
                holder.pillowhumiTv.setText(pillowHumi + "%");
            }
        } else {
            List<WeatherBean.DailyForecastBean> weatherDaily = weather.getDaily_forecast();
            // Rows 1, 2 and 3 are labelled today, tomorrow and the day after.
            if (position == 1) {
                holder.otherdayTv.setText("今天");
            } else if (position == 2) {
                holder.otherdayTv.setText("明天");
            } else if (position == 3) {
                holder.otherdayTv.setText("后天");
            }
            // Rows 1 to 3 map to forecast indices 0 to 2; getItemCount shows only those there are.
            WeatherBean.DailyForecastBean dayweather = weatherDaily.get(position-1);
            holder.mWeatherIv.setNeedRound(NetworkImageView.NEED_ROUND_ALL_NO);
            holder.mWeatherIv.setDefaultImageResId(R.drawable.sun);
            holder.mWeatherIv.setErrorImageResId(R.drawable.sun);
            if (domain!=null&&!domain.isEmpty()){
                holder.mWeatherIv.setImageUrl(domain + dayweather.getWeather_img(), new ImageLoader(DtVolley.getInstance().getRequestQueue(), BitmapCache.getInstace()));
            }
            // Keeps the characters at indices 5 to 9 of the date, so the date must be at least 10
            // characters long.
            holder.dateTv.setText(dayweather.getDate().substring(5,10));
            holder.otherdayTempTv.setText(dayweather.getTmp().getMin() + "~" +  dayweather.getTmp().getMax() + "℃");
            holder.weatherTv.setText(dayweather.getWeather());
            // Each detail view takes an icon, a label resource and the value text with its unit
            // appended.
            holder.speedview.setImageTextValue(R.drawable.weather_ic_wind, R.string.speed, dayweather.getSpd()+"mph");
            holder.humidityview.setImageTextValue(R.drawable.weather_ic_humidity, R.string.humidity, dayweather.getHum()+"%");
            holder.rainview.setImageTextValue(R.drawable.weather_ic_water, R.string.precipitation, dayweather.getPop()+"%");

        }
    }

    @Override
    public int getItemCount() {
        // Once a forecast is set: the current weather plus up to three forecast rows.
        return weatherList!=null? 1 + Math.min(weatherList.size(), 3):0;
    }
}
