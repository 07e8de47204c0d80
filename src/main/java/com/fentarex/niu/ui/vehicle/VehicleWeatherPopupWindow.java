/*
 * A popup window that shows weather details. The constructor inflates the layout, fills the
 * current temperature, description and address, adds one row for each daily forecast, and sets the
 * popup's size, focus, background and animation. The close icon dismisses the popup, and so does a
 * tap outside it.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.WeatherNewResponse;

import java.util.List;

/**
 * 旧版车辆页的天气预报弹窗：当前天气、温度、地址和之后几天的预报。
 */
public class VehicleWeatherPopupWindow extends PopupWindow {

    public VehicleWeatherPopupWindow(Activity activity, WeatherNewResponse response, String text, String temperature, String address) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.weather_dialog, null);
        ((TextView) view.findViewById(R.id.tv_weather_dialog_temp)).setText(temperature + "°C");
        ((TextView) view.findViewById(R.id.tv_weather_dialog_desc)).setText(text);
        ((TextView) view.findViewById(R.id.tv_weather_dialog_extreme)).setText(address);
        LinearLayout forecast = (LinearLayout) view.findViewById(R.id.ll_weather_dialog_forecast);
        List<WeatherNewResponse.DailyForecastBean> days = response.getDaily_forecast();
        // A null forecast list ends the loop at once, so the popup then shows only the current
        // weather.
        for (int i = 0; days != null && i < days.size(); i++) {
            WeatherNewResponse.DailyForecastBean day = days.get(i);
            // Inflating with the container as parent but without attaching it gives each row the
            // LinearLayout's layout params; the row is then added by hand below.
            View row = LayoutInflater.from(activity).inflate(R.layout.weather_dialog_item, forecast, false);
            ((TextView) row.findViewById(R.id.tv_forecast_date)).setText(day.getDate());
            ((TextView) row.findViewById(R.id.tv_forecast_text)).setText(day.getTxt_d());
            ((TextView) row.findViewById(R.id.tv_forecast_temp)).setText(day.getTmp_min() + "~" + day.getTmp_max() + "°C");
            forecast.addView(row);
        }
        view.findViewById(R.id.iv_weather_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup fills the width of the screen and is only as tall as its content.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With focus and outside touch enabled, a tap outside the popup dismisses it. The
        // transparent background drawable lets that happen on older platform versions, and it does
        // not hide the layout's own background.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.take_photo_weather_anim);
    }
}
