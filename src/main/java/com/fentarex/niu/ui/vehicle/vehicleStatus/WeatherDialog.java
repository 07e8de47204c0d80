/*
 * Builds a weather dialog once, in the constructor, from the values passed in plus the daily
 * forecast list of a WeatherNewResponse, so new data needs a new instance. The header shows the
 * given temperature and description. The extreme-weather line hides when it has no text. One
 * inflated row per forecast day is appended to a LinearLayout, and the dialog closes from the
 * close icon or a touch outside.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.WeatherNewResponse;

import java.util.List;

/**
 * 天气详情：当前温度、天气、极端天气提示，以及之后几天的预报（日期、天气、最低/最高温度）。
 */
public class WeatherDialog extends Dialog {

    public WeatherDialog(Context context, int theme, WeatherNewResponse response, String code, String desc,
                         String temperature, String extreme) {
        super(context, theme);
        setContentView(R.layout.weather_dialog);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tv_weather_dialog_temp)).setText(temperature + "°C");
        ((TextView) findViewById(R.id.tv_weather_dialog_desc)).setText(desc);
        TextView extremeText = (TextView) findViewById(R.id.tv_weather_dialog_extreme);
        // TextUtils.isEmpty treats null and "" alike, so either one removes the warning line with
        // GONE and frees its space.
        if (TextUtils.isEmpty(extreme)) {
            extremeText.setVisibility(View.GONE);
        } else {
            extremeText.setText(extreme);
        }
        LinearLayout forecast = (LinearLayout) findViewById(R.id.ll_weather_dialog_forecast);
        List<WeatherNewResponse.DailyForecastBean> days = response.getDaily_forecast();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null forecast list just adds no rows. Rows are added in list order, so the first entry
        // is on top; a day with min 12 and max 20 shows "12~20°C".
        for (int i = 0; days != null && i < days.size(); i++) {
            WeatherNewResponse.DailyForecastBean day = days.get(i);
            // Inflating with the parent but attachToRoot false gives the row the LinearLayout's
            // layout params without attaching it; addView below attaches it exactly once.
            View row = inflater.inflate(R.layout.weather_dialog_item, forecast, false);
            ((TextView) row.findViewById(R.id.tv_forecast_date)).setText(day.getDate());
            ((TextView) row.findViewById(R.id.tv_forecast_text)).setText(day.getTxt_d());
            ((TextView) row.findViewById(R.id.tv_forecast_temp)).setText(day.getTmp_min() + "~" + day.getTmp_max() + "°C");
            forecast.addView(row);
        }
        findViewById(R.id.iv_weather_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
