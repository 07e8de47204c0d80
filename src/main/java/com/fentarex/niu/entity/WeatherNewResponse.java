/*
 * A city forecast as a list of daily entries, each a DailyForecastBean whose values are all
 * strings as received. Even numbers such as humidity, visibility and temperatures are text, so any
 * comparison or arithmetic needs parsing. The yyyy-MM-dd date, though, sorts correctly as text.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * Answer of /weather/cityForecast: the forecast of a city, one entry a day, today first.
 */
public class WeatherNewResponse extends BaseResponse {

    private List<DailyForecastBean> daily_forecast;

    public List<DailyForecastBean> getDaily_forecast() {
        return daily_forecast;
    }

    public void setDaily_forecast(List<DailyForecastBean> daily_forecast) {
        this.daily_forecast = daily_forecast;
    }

    /**
     * One day of the forecast. Only the daytime text and code are kept; there are no night fields.
     */
    public static class DailyForecastBean {
        private String date;//日期 yyyy-MM-dd
        private String hum;//湿度 %
        private String vis;//能见度 km
        private String sc;//风力
        /**
         * Both temperatures are strings, so comparing them as text misorders values: "9" sorts
         * after "10".
         */
        private String tmp_max;//最高温度
        private String tmp_min;//最低温度
        private String txt_d;//白天天气
        private String code_d;//白天天气代码

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getHum() {
            return hum;
        }

        public void setHum(String hum) {
            this.hum = hum;
        }

        public String getVis() {
            return vis;
        }

        public void setVis(String vis) {
            this.vis = vis;
        }

        public String getSc() {
            return sc;
        }

        public void setSc(String sc) {
            this.sc = sc;
        }

        public String getTmp_max() {
            return tmp_max;
        }

        public void setTmp_max(String tmp_max) {
            this.tmp_max = tmp_max;
        }

        public String getTmp_min() {
            return tmp_min;
        }

        public void setTmp_min(String tmp_min) {
            this.tmp_min = tmp_min;
        }

        public String getTxt_d() {
            return txt_d;
        }

        public void setTxt_d(String txt_d) {
            this.txt_d = txt_d;
        }

        public String getCode_d() {
            return code_d;
        }

        public void setCode_d(String code_d) {
            this.code_d = code_d;
        }
    }
}
