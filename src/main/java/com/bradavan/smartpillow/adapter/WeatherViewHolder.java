/*
 * Holds the views of one weather row and uses the view type from WeatherAdapter to choose which
 * views to look up. Type 0 finds the current-weather image, the outdoor temperature and the indoor
 * and pillow readings. Any other type finds the forecast day label, date, temperature range,
 * image, description and the wind, humidity and rain detail views. Fields that belong to the other
 * layout stay null.
 */
package com.bradavan.smartpillow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.view.NetworkImageView;
import com.bradavan.smartpillow.view.WeatherItemView_;

public class WeatherViewHolder extends RecyclerView.ViewHolder {
    public NetworkImageView todayIv;
    public TextView weathertempTv, indoortempTv, indoorhumiTv, pillowhumiTv;

    public TextView otherdayTv, dateTv, otherdayTempTv, weatherTv;
    public NetworkImageView mWeatherIv;
    public WeatherItemView_ speedview, humidityview, rainview;

    /**
     * viewType must be the same type that chose the layout in onCreateViewHolder, because the id
     * temperatureTv fills a different field in each branch.
     */
    public WeatherViewHolder(View itemView, int viewType) {
        super(itemView);
        if (viewType==0){
            todayIv = (NetworkImageView) itemView.findViewById(R.id.todayIv);
            weathertempTv = (TextView) itemView.findViewById(R.id.weathertemp);
            indoortempTv = (TextView) itemView.findViewById(R.id.temperatureTv);
            indoorhumiTv = (TextView) itemView.findViewById(R.id.humidityIv);
            pillowhumiTv = (TextView) itemView.findViewById(R.id.pillowhumidity);
        }else{
            otherdayTv = (TextView) itemView.findViewById(R.id.dayTv);
            dateTv = (TextView) itemView.findViewById(R.id.datetv);
            otherdayTempTv = (TextView) itemView.findViewById(R.id.temperatureTv);
            mWeatherIv = (NetworkImageView) itemView.findViewById(R.id.weatherIv);
            weatherTv = (TextView) itemView.findViewById(R.id.weatherTv);
            speedview = (WeatherItemView_) itemView.findViewById(R.id.speedview);
            humidityview = (WeatherItemView_) itemView.findViewById(R.id.humidityview);
            rainview = (WeatherItemView_) itemView.findViewById(R.id.rainview);
        }
    }
}
