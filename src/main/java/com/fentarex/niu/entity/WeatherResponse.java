/*
 * Current weather of one city, wrapped in Weather: temperature as a boxed Integer, icon address,
 * description text, code and extreme-weather notice.
 */
package com.fentarex.niu.entity;

/**
 * Answer of /weather/city: the current weather of a city.
 */
public class WeatherResponse extends BaseResponse {

    private Weather weather;

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public static class Weather {
        private Integer tmp;//温度，摄氏度
        private String img;//天气图标地址
        private String txt;//天气描述
        /**
         * In Java terms, the 7th to 4th characters from the end are code.substring(len - 7, len -
         * 3). For a code of length 10 that is indices 3 to 6, four characters, and it needs a code
         * at least 7 long.
         */
        private String code;//天气代码，图标编号在倒数第7到第4位
        private String extreme;//极端天气提示

        public Integer getTmp() {
            return tmp;
        }

        public void setTmp(Integer tmp) {
            this.tmp = tmp;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getExtreme() {
            return extreme;
        }

        public void setExtreme(String extreme) {
            this.extreme = extreme;
        }
    }
}
