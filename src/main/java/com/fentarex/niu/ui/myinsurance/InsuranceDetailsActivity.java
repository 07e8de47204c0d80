/*
 * Shows the details of one insurance order, fetched from the server using the orderId and status
 * passed in the launching Intent. onCreate binds the views first, then sends the details request;
 * its callback fills the views and stores insureId and udid, which the PDF button later sends in a
 * second request. A successful PDF-URL response leads to downloadPdf, which reuses a file of the
 * same name in external storage or downloads it on a worker thread through downLoad. The worker
 * reports back through the handler, which opens a PDF chooser or shows a toast on the main thread.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.InsuranceDetailsResponse;
import com.fentarex.niu.entity.InsurancePdfUrlResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.DataFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen state is filled in two stages: view references and Intent extras in initViews, then order
 * data in the details callback.
 */
public class InsuranceDetailsActivity extends CommonActivity {
    private TextView insuranceNameView;
    private TextView agreementView;
    private TextView callPhoneView;
    private ImageView carStateImage;
    private TextView servicePhoneView;
    private TextView electricCarNameView;
    private TextView brandView;
    private TextView chassisIdView;
    private TextView plateNumberView;
    private TextView modeTextView;
    private TextView nameView;
    private TextView idCardView;
    private TextView phoneView;
    private TextView addressView;
    private TextView policyNumberView;
    private TextView timeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView moneyView;
    /**
     * orderId is the key of the details request; status only chooses the state image, with values
     * "1", "2" and "3" recognised.
     */
    private String orderId;
    private String status;
    private String intentUdid;
    private TextView insuranceClaimsView;
    private TextView openUrlView;

    private static final String TAG = InsuranceDetailsActivity.class.getSimpleName();
    /**
     * udid and insureId stay null until the details response arrives; requestPdfUrl sends whatever
     * they hold when the PDF link is tapped.
     */
    private String udid;
    private String insureId;
    /**
     * Set on the main thread in downloadPdf and read by the worker thread it starts, so each
     * download uses the path computed just before its thread starts.
     */
    private File pdfFile;
    /**
     * Assigned only inside the insure_type switch; types 11 and 12 and unlisted types leave the
     * value from any earlier response, or null on the first one.
     */
    private String termsUrl;
    /**
     * Values for Message.what, sent by the download thread and dispatched in handler.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_ERROR = 2;

    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, the main
     * thread, so startActivity and Toast below run there even though messages come from the worker
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    // On success the worker always puts the finished File in msg.obj; the error
                    // message carries no object.
                    File mOpenFile = (File) msg.obj;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets the viewer start as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(mOpenFile), "application/pdf");

                    InsuranceDetailsActivity.this.startActivity(Intent.createChooser(intent, "标题"));
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(InsuranceDetailsActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public InsuranceDetailsActivity() {
        super(TAG, R.string.insurance_for_device_title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_details_activity);
        // Called after setContentView and before the views are looked up.
        setSlideFinishEnable(false);
        // Must run before loadInsuranceDetails, because the response callback and the click
        // listeners set up there write to these view fields.
        initViews();
        loadInsuranceDetails();
    }

    private void initViews() {
        // Missing extras come back as null; status is later called with equalsIgnoreCase, so the
        // launcher is expected to supply it.
        orderId = getIntent().getStringExtra("orderId");
        status = getIntent().getStringExtra("status");
        intentUdid = getIntent().getStringExtra("udid");

        agreementView = (TextView) findViewById(R.id.v_text12);
        callPhoneView = (TextView) findViewById(R.id.tv_call_phone);
        carStateImage = (ImageView) findViewById(R.id.iv_car_state);
        insuranceNameView = (TextView) findViewById(R.id.tv_insurance_name);
        electricCarNameView = (TextView) findViewById(R.id.tv_electric_car_name);
        brandView = (TextView) findViewById(R.id.tv_brand);
        chassisIdView = (TextView) findViewById(R.id.tv_number);
        plateNumberView = (TextView) findViewById(R.id.tv_number2);
        nameView = (TextView) findViewById(R.id.tv_name);
        idCardView = (TextView) findViewById(R.id.tv_id_card);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        policyNumberView = (TextView) findViewById(R.id.tv_number3);
        timeView = (TextView) findViewById(R.id.tv_time);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        moneyView = (TextView) findViewById(R.id.tv_money);
        servicePhoneView = (TextView) findViewById(R.id.service_phone);
        insuranceClaimsView = (TextView) findViewById(R.id.tv_insurance_details);
        openUrlView = (TextView) findViewById(R.id.tv_open_url);
        modeTextView = (TextView) findViewById(R.id.tv_mode_text);
    }

    private void loadInsuranceDetails() {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("ord", orderId);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());

        // The brace names match the keys put into params above.
        String url = "https://api.service.example/insurance/insureinfo?ord={ord}&uid={uid}&token={token}";
        new RequestTemplate().getForObject(url, InsuranceDetailsResponse.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object responseData) {
                        handleDetailsResponse((InsuranceDetailsResponse) responseData);
                    }

                    protected void handleDetailsResponse(InsuranceDetailsResponse responseData) {
                        // Views are filled only when the code equals HttpCodes.OK and info is
                        // present; otherwise they keep their layout contents and no ids are
                        // stored.
                        if (responseData.getCode() == HttpCodes.OK && responseData != null && responseData.getInfo() != null) {
                            Log.i("jijilll", "onResponseNormal: ");
                            InsuranceDetailsResponse.InfoBean info = responseData.getInfo();
                            // Each insure_type case uses the array entry one below its number,
                            // e.g. type "7" uses insuranceName[6]; types 5, 6 and unlisted values
                            // set no name.
                            String[] insuranceName = getResources().getStringArray(R.array.insurance_details_name);
                            // Kept for the later PDF request.
                            insureId = info.getInsure_id();
                            udid = info.getUdid();
                            switch (info.getInsure_type()) {
                                case "1":
                                    insuranceNameView.setText(insuranceName[0]);
                                    termsUrl = "file:///android_asset/insurance_terms_pilfer_1.htm";
                                    break;
                                case "2":
                                    insuranceNameView.setText(insuranceName[1]);
                                    termsUrl = "file:///android_asset/insurance_terms_pilfer_1.htm";
                                    break;
                                case "3":
                                    insuranceNameView.setText(insuranceName[2]);
                                    termsUrl = "file:///android_asset/insurance_terms_accident_2.htm";
                                    break;
                                case "4":
                                    insuranceNameView.setText(insuranceName[3]);
                                    termsUrl = "file:///android_asset/insurance_terms_responsibility_3.htm";
                                    break;
                                case "7":
                                    insuranceNameView.setText(insuranceName[6]);
                                    termsUrl = "file:///android_asset/insurance_terms_accident_and_responsibility_7.htm";
                                    break;
                                case "8":
                                    insuranceNameView.setText(insuranceName[7]);
                                    termsUrl = "file:///android_asset/insurance_terms_10_3.html";
                                    break;
                                case "9":
                                    insuranceNameView.setText(insuranceName[8]);
                                    termsUrl = "file:///android_asset/insurance_terms_10_1.html";
                                    break;
                                case "10":
                                    insuranceNameView.setText(insuranceName[9]);
                                    termsUrl = "file:///android_asset/insurance_terms_10_2.html";
                                    break;
                                // Types 11 and 12 hide the agreement line, so the span built below
                                // is never shown for them.
                                case "11":
                                    insuranceNameView.setText(insuranceName[10]);
                                    agreementView.setVisibility(View.GONE);
                                    break;
                                case "12":
                                    insuranceNameView.setText(insuranceName[11]);
                                    agreementView.setVisibility(View.GONE);
                                    break;
                                case "13":
                                    insuranceNameView.setText(insuranceName[12]);
                                    termsUrl = "file:///android_asset/insurance_terms_10_3.html";
                                    break;
                                case "14":
                                    insuranceNameView.setText(insuranceName[13]);
                                    termsUrl = "file:///android_asset/insurance_terms_10_3.html";
                                    break;
                            }

                            // The agreement line is plain text str followed by str2, with the
                            // whole of str2 made clickable.
                            String str = getResources().getString(R.string.insurance_agreement_text);
                            String str2 = getResources().getString(R.string.insurance_agreement_text2);
                            SpannableString spannableString = new SpannableString(str2);
                            // termsUrl is passed in here, so the switch above must run first; the
                            // span keeps the value held at this moment.
                            CustomClickableSpan clickableSpan = new CustomClickableSpan(str2,
                                    InsuranceDetailsActivity.this,
                                    InsuranceTermsActivity.class,
                                    termsUrl);
                            spannableString.setSpan(clickableSpan, 0, str2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            agreementView.setText(str);
                            agreementView.append(spannableString);
                            // Without LinkMovementMethod the TextView would not deliver taps to
                            // the clickable span.
                            agreementView.setMovementMethod(LinkMovementMethod.getInstance());

                            // The vehicle name comes from the locally cached device for this udid,
                            // not from the response.
                            DeviceConfig device = UserMemoryCache.getInstance().getDevice(info.getUdid());
                            electricCarNameView.setText(DeviceHelper.formatName(device));
                            chassisIdView.setText(info.getChassis_id());
                            plateNumberView.setText(info.getPlate_number());
                            nameView.setText(info.getName());
                            idCardView.setText(info.getIdcard());
                            phoneView.setText(info.getContact());
                            addressView.setText(info.getAddress());
                            policyNumberView.setText(info.getInsure_id());
                            // Duration in months, shown with the Chinese month suffix.
                            timeView.setText(info.getTime_length() + "个月");
                            modeTextView.setText(info.getEbike_model());

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // Start and end come back as strings and go through Integer.valueOf
                            // before DataFormat.toDate; a non-numeric value throws
                            // NumberFormatException.
                            Date startTime = DataFormat.toDate(Integer.valueOf(info.getInsure_start()));
                            Date endTime = DataFormat.toDate(Integer.valueOf(info.getInsure_end()));
                            startTimeView.setText(sdf.format(startTime));
                            endTimeView.setText(sdf.format(endTime));
                            moneyView.setText(info.getPayment_limit());

                            // Any status other than "1", "2" or "3" leaves the image from the
                            // layout.
                            if (status.equalsIgnoreCase("1")) {
                                carStateImage.setImageResource(R.drawable.details_insurance_not_image);
                            } else if (status.equalsIgnoreCase("2")) {
                                carStateImage.setImageResource(R.drawable.details_insurance_yes_image);
                            } else if (status.equalsIgnoreCase("3")) {
                                carStateImage.setImageResource(R.drawable.details_insurance_overdue_image);
                            }
                            brandView.setText(info.getEbike_brand());
                        }
                    }
                }, params);

        // Listeners are attached as soon as the request is sent, without waiting for the response,
        // so the PDF link can be tapped before udid and insureId are set.
        callPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });

        insuranceClaimsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InsuranceDetailsActivity.this, InsuranceClaimsActivity.class);
                startActivity(intent);
            }
        });

        openUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPdfUrl();
            }
        });
    }

    /**
     * Fetches the policy PDF address for the order shown, then hands it to downloadPdf.
     */
    private void requestPdfUrl() {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("insure_id", insureId);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());

        String url = "https://api.service.example/insurance/pdf?udid={udid}&insure_id={insure_id}&uid={uid}&token={token}";
        new RequestTemplate().getForObject(url, InsurancePdfUrlResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object responseData) {
                handlePdfUrlResponse((InsurancePdfUrlResponse) responseData);
            }

            protected void handlePdfUrlResponse(InsurancePdfUrlResponse responseData) {
                // Only an OK code with a non-empty fileUrl starts a download; any other response
                // does nothing here.
                if (responseData.getCode() == HttpCodes.OK && !TextUtils.isEmpty(responseData.getFileUrl())) {
                    downloadPdf(responseData.getFileUrl());
                }
            }
        }, params);
    }

    private void downloadPdf(String url) {
        String[] strs = url.split("/");
        Toast.makeText(this, strs[strs.length - 1], Toast.LENGTH_SHORT).show();
        // The file goes in the root of external storage, so orders whose URLs end in the same name
        // share one local file.
        pdfFile = new File(Environment.getExternalStorageDirectory(), strs[strs.length - 1]);

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(pdfFile.getAbsolutePath());
                // An existing file with this name is opened as is, with no new download.
                if (file.exists()) {
                    Message message = Message.obtain();
                    message.obj = file;
                    message.what = DOWNLOAD_SUCCESS;
                    handler.sendMessage(message);
                } else {//如果文件不存在下载文件
                    // downLoad blocks on network I/O, which is why it runs on this thread and not
                    // the main one.
                    File f = downLoad(url, pdfFile.getAbsolutePath());
                    Log.i("Log", pdfFile.getAbsolutePath());
                    Message message = Message.obtain();
                    if (f != null) {
                        message.obj = f;
                        message.what = DOWNLOAD_SUCCESS;
                    } else {
                        message.what = DOWNLOAD_ERROR;
                    }
                    //            通知主线程
                    handler.sendMessage(message);
                }
            }
        }).start();


    }


    /**
     * Downloads url into fileName and returns that File, or null for a non-200 status, any
     * exception, a length mismatch or a failed rename. It blocks, so it must not run on the main
     * thread.
     */
    public static File downLoad(String url, String fileName) {
        File f = null;
        try {
            URL httpUrl = new URL(url);
            //连接文件
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            // Only the connect timeout is set; reads use the connection's default.
            conn.setConnectTimeout(5000);
            // A non-200 status skips the body and returns the initial null without writing
            // anything.
            if (conn.getResponseCode() == 200) {
                //返回文件内容大小
                int fileLength = conn.getContentLength();
                //读取文件流的方法
                InputStream is = conn.getInputStream();
                //获得文件的路径 通过file的形式用流输出的
                f = new File(fileName + ".part");
                FileOutputStream os = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int len = 0;
                //循环读数据
                int count = 0;
                // read returns -1 at end of stream; count keeps the total of bytes written.
                while ((len = is.read(buffer)) != -1) {
                    count += len;
                    os.write(buffer, 0, len);
                }
                os.flush();
                os.close();
                is.close();
                File done = new File(fileName);
                // With a declared length of 2048, reading 2048 bytes keeps and renames the file,
                // while reading 1500 deletes it and returns null; with length -1 any count is
                // accepted. A failed rename also deletes the partial file.
                if ((fileLength < 0 || count == fileLength) && f.renameTo(done)) {
                    f = done;
                } else {
                    f.delete();
                    f = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including in URL parsing or stream I/O, ends in a null return, which
            // downloadPdf turns into DOWNLOAD_ERROR.
            f = null;
        }
        return f;
    }


    /**
     * Asks for confirmation before calling the fixed number shown in the message.
     */
    private void showCallDialog() {
        CommonDialog callDialog = new CommonDialog(this);
        callDialog.setTitle("呼叫确认");
        callDialog.setMessage("即将呼叫客服电话\n" + "95522-3");
        callDialog.setConfirmButton(getString(R.string.device_friend_call_positive),
                new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(View v,
                                        DialogInterface dialogInterface) {
                        Intent intent = new Intent();
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which on Android needs the CALL_PHONE permission.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("tel:" + "95522-3"));
                        InsuranceDetailsActivity.this.startActivity(intent);
                        // The dialog is dismissed only after the call activity has been started.
                        dialogInterface.dismiss();
                    }
                });
        callDialog.show();
    }
}
