/*
 * Shows a trip report dialog for one vehicle. Given a summary, the constructor fills the inflated
 * view and shows the dialog at once. Given none, a background thread waits 10 seconds and posts a
 * message to myHandler, which fetches the last trip and shows the dialog only if that request
 * succeeds. bindSummary writes the date and time range, duration, distance, speed, power, honour
 * title and device name into the view, and stores checkTime for the detail button.
 */
package com.fentarex.niu.ui.ebicycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.ebicycle.EbicycleTripObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 骑行报告dialog
 */
public class EbicycleTripDialog {

    private View dialogView=null;
    private Context context=null;
    /**
     * The dialog view is inflated up front. With a summary the dialog is shown at once; without
     * one it is shown only after loadTripData succeeds.
     */
    AlertDialog dialog;
    private String udid;
    /**
     * Trip date in seconds, taken from the summary. It stays null until bindSummary runs, and
     * while it is null the detail button only dismisses the dialog.
     */
    private Integer checkTime;

    //用于10s后，刷新UI界面
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loadTripData(udid);
        }
    };

    public EbicycleTripDialog(Context context,String udid,EbicycleTripObject.Summary summary) {

        this.udid=udid;
        this.context=context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.ebicycle_trip_dialog, null);
        // The buttons are bound before any data arrives; their listeners read dialog and checkTime
        // only when clicked.
        bindButtons(udid);
        if(null == summary){
            //没有数据时，新建线程，用来计时10s后刷新UI界面
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                        Message message = new Message();
                        message.what = 1;
                        // The sleeping thread only posts a message, so the data request and the
                        // dialog work run on the handler's thread.
                        myHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            bindSummary(summary);
            showDialog();
        }
    }

    private void loadTripData(String udid){
        new EbicycleDataRequest(this.context, EbicycleTripActivity.class)
                .getLastTripData(udid, new DataRequestListener<EbicycleTripObject>() {
                    @Override
                    public void onSuccessResponse(EbicycleTripObject data, int requestId) {
                        bindSummary(data.getSummary());
                        showDialog();
                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException de, int requestId) {
                        return false;
                    }
                });
    }


    private void showDialog(){
        if(null != dialogView){
            // The AlertDialog is created once and reused on later calls.
            if(null == dialog){
                dialog = new AlertDialog.Builder(context).create();
            }
            if(null != dialog){
                try{
                    // context is cast to Activity inside the try, so a non-Activity context, a
                    // finishing activity or any exception from show() ends in a log line rather
                    // than a crash.
                    if(context!=null && !(((Activity)context).isFinishing())){
                        dialog.show();
                        // The background and content are replaced after show(), because the
                        // dialog's window content is set up when it is first shown; dialogView
                        // then takes the place of the default layout.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().setContentView(dialogView);
                    }
                }catch(Exception e){
                    Log.i("EbicycleTripDialog", "show: Activity 已被销毁");
                }
            }
        }
    }

    private void bindButtons(final String udid) {
        //查看详情
        dialogView.findViewById(R.id.eb_detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Any open MyStrokeFootMapActivity is finished first, then the second map screen
                // is started with the udid and the trip time.
                if (checkTime != null) {
                    MyScreenManager.getInstance().finishActivity(
                            MyStrokeFootMapActivity.class);
                    Intent intent = new Intent(context,
                            MyStrokeFootMapActivity2.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("checkTime", checkTime);
                    context.startActivity(intent);
                }
            }
        });
        //关闭
        dialogView.findViewById(R.id.eb_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * summary data
     */
    private void bindSummary(EbicycleTripObject.Summary data) {
        Calendar calendar = Calendar.getInstance();
        checkTime = data.getDate();
        if (checkTime != null) {
            // Seconds are turned into milliseconds with a long multiplier. A value near 1.7e9
            // seconds times 1000 would overflow an int.
            calendar.setTimeInMillis(checkTime * 1000L);
        }

        //只要有checkTime，就显示日期
        String dateString ="";
        if (checkTime != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateString=sdf.format(calendar.getTime());
            Integer begin = data.getBegin();
            Integer end = data.getEnd();
            // Begin and end are also in seconds. Both must be positive to add a start time, and
            // the end time is appended only when it is after begin, giving "date HH:mm—HH:mm".
            if (begin != null && end != null && begin > 0 && end > 0) {
                SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");
                calendar.setTimeInMillis(begin * 1000L);
                dateString = dateString + " " +sdf2.format(calendar.getTime());
                if(end > begin){
                    calendar.setTimeInMillis(end * 1000L);
                    dateString = dateString + "—" +sdf2.format(calendar.getTime());
                }
            }
            ((TextView)dialogView.findViewById(R.id.eb_tv_date)).setText(dateString);
        }
        String honour = data.getHonour();
        // The title is replaced only when honour is non-empty; otherwise the layout's own text
        // stays.
        if(!StringUtils.isEmpty(honour)) {
            ((TextView) dialogView.findViewById(R.id.eb_tv_title)).setText(String.format(this.context.getResources().getString(R.string.eb_dialog_honour),honour));
        }
        String desc = data.getDcpt();
        ((TextView)dialogView.findViewById(R.id.eb_tv_desc)).setText(StringUtils.isEmpty(desc)?"":desc);
        Integer time = data.getTime();
        if (null != time){
            // For example, 3725 seconds gives hour 1, min 2, sec 5, shown as "01:02:05". Each part
            // is zero-padded to two digits, and hours of 100 or more show three.
            int hour=time/3600;
            int min=(time-hour*60*60)/60;
            int sec=time-hour*60*60-min*60;
            String timeToDisplay = (hour<10?("0"+hour):hour)+":"+(min<10?("0"+min):min)+":"+(sec<10?("0"+sec):sec);
            ((TextView)dialogView.findViewById(R.id.eb_tv_drive_time)).setText(timeToDisplay);
        }
        Float mileage = data.getMileage();
        if(null != mileage){
            ((TextView)dialogView.findViewById(R.id.eb_tv_drive_distance)).setText(String.valueOf(mileage));
        }
        Float averspd = data.getAverspd();
        if(null != averspd){
            ((TextView)dialogView.findViewById(R.id.eb_tv_avg_speed)).setText(String.valueOf(averspd));
        }
        Float power = data.getPower();
        if(null != power){
            ((TextView)dialogView.findViewById(R.id.eb_tv_power_usage)).setText(MathUtils.formatDecimalToStringRoundForce(power,1));
        }

        // The device name comes from the cached configuration for this udid.
        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
        ((TextView)dialogView.findViewById(R.id.eb_tv_device_name)).setText(DeviceHelper.formatName(deviceConfig));
    }


}
