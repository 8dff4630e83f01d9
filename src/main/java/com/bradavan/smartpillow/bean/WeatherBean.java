/*
 * Read-only holder for weather data: the current conditions plus a list of daily forecasts, each
 * with a nested low/high temperature pair. Only getters are defined, so the class itself never
 * assigns the fields. Reference fields stay null until they are filled from outside, and callers
 * must handle that.
 */
package com.bradavan.smartpillow.bean;

import java.util.List;

/**
 * 天气信息（服务器返回的"data"，字段名与JSON键相同）
 */
public class WeatherBean {

    /**
     * Null until filled; getNow returns it unchanged, so callers need a null check before reading
     * its values.
     */
    private NowBean now;

    /**
     * getDaily_forecast returns this same list, so any change a caller makes to it is seen by
     * every later caller.
     */
    private List<DailyForecastBean> daily_forecast;

    public NowBean getNow() {
        return now;
    }

    public List<DailyForecastBean> getDaily_forecast() {
        return daily_forecast;
    }

    /**
     * 当前天气
     */
    public static class NowBean {

        private String weather;

        private String weather_img;

        /**
         * The temperature is kept as text, like min and max in TmpBean; a caller that needs a
         * number must parse it.
         */
        private String tmp;

        public String getWeather() {
            return weather;
        }

        public String getWeather_img() {
            return weather_img;
        }

        public String getTmp() {
            return tmp;
        }
    }

    /**
     * 每日预报
     */
    public static class DailyForecastBean {

        private String date;

        private String weather;

        private String weather_img;

        /**
         * A nested object rather than a string, so each day's low and high come together as one
         * pair.
         */
        private TmpBean tmp;

        private String spd;

        private String hum;

        private String pop;

        public String getDate() {
            return date;
        }

        public String getWeather() {
            return weather;
        }

        public String getWeather_img() {
            return weather_img;
        }

        public TmpBean getTmp() {
            return tmp;
        }

        public String getSpd() {
            return spd;
        }

        public String getHum() {
            return hum;
        }

        public String getPop() {
            return pop;
        }

        /**
         * 最低和最高温度
         */
        public static class TmpBean {

            private String min;

            private String max;

            public String getMin() {
                return min;
            }

            public String getMax() {
                return max;
            }
        }
    }
}
