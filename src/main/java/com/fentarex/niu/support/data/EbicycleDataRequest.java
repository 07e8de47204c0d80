/*
 * Sends authenticated GET requests for one electric bicycle's data: mileage, daily or monthly ride
 * statistics, self-check items and results, the battery-level reminder switch, the bike image,
 * single trips, daily footprints and tracks, the safety-check list, trip history and one day's
 * trip detail. Each public method fills a map with the cached uid and token, the device udid and
 * its own extra values, and each {name} in its URL matches a key in that map. It then wraps the
 * caller's DataRequestListener in an anonymous DefaultHttpListener and passes the URL, response
 * class, listener and map to a RequestTemplate. The wrapper turns the base listener's callbacks
 * into onSuccessResponse or onErrorResponse with a DataRequestException, and every such call
 * passes 1 as the second argument.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleResultObject;
import com.fentarex.niu.entity.MyStorkeFootMapListResponse;
import com.fentarex.niu.entity.SafeCheckObject;
import com.fentarex.niu.entity.TripInfoResponse;
import com.fentarex.niu.entity.TripListResponse;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckDataResponse;
import com.fentarex.niu.entity.ebicycle.EbicycleDistanceList;
import com.fentarex.niu.entity.ebicycle.EbicycleFootTripObject;
import com.fentarex.niu.entity.ebicycle.EbicycleImgObject;
import com.fentarex.niu.entity.ebicycle.EbicycleTripObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.ebicycle.EbicycleCheckingActivity;

import java.util.HashMap;

/**
 * 电动车相关数据请求
 */
public class EbicycleDataRequest extends BaseDataRequest {
    private static final String TAG = EbicycleDataRequest.class.getSimpleName();

    /**
     * Passes the context and requestor class to BaseDataRequest, and each request later hands
     * getContext() to its listener.
     */
    public EbicycleDataRequest(Context context, @SuppressWarnings("rawtypes") Class requestorClass) {
        super(context, requestorClass);
    }


    //打开电池电量提醒
    public static final String POWER_ON = "1";
    //关闭电池电量提醒
    public static final String POWER_OFF = "0";

    //最新结果
    public static final String RESULT_LATEST = "1";
    //历史结果
    public static final String RESULT_HISTORY = "0";

    /**
     * 获得里程
     */
    public void getDistance(String udid, String start, String end, final DataRequestListener<EbicycleDistanceList> listener) {
        // The uid and token are read from UserMemoryCache on every call, so a request uses
        // whatever session is cached at that moment.
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);
        // start and end are already Strings, so String.valueOf only matters for null, which
        // becomes the text "null" instead of throwing.
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));

        // Only the normal path and Volley errors are overridden here. An abnormal server response
        // is left to the base class and the caller's listener is not notified.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext()) {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleDistanceList ebicycleDistanceList = (EbicycleDistanceList) response;
                handleDistanceResponse(ebicycleDistanceList);
            }

            // A null parsed body produces no callback at all, so the caller hears nothing for that
            // outcome.
            protected void handleDistanceResponse(EbicycleDistanceList response) {
                if (response != null) {
                    listener.onSuccessResponse(response, 1);
                }
            }

            // The base class's default error handling runs first, then the caller gets the Volley
            // error wrapped by DataRequestException.fromVolleyError.
            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ev/driving?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";
        getRequestTemplate().getForObject(URL, EbicycleDistanceList.class, httpListener, params);
    }

    /**
     * Selectors for getTravelByDayOrMonth; any value other than these two makes that method throw.
     */
    public static final int BY_DAY = 0;//按天 行程统计
    public static final int BY_MONTH = 1;//按月 行程统计

    /**
     * 按天或者按月统计行车记录
     */
    public void getTravelByDayOrMonth(String udid, String start, String end, final int byDayOrMonth, final DataRequestListener<EbicycleDistanceList> listener) {
        String URL;
        // Picks the endpoint before anything else is built. For example, byDayOrMonth = 1 selects
        // the month URL, while 2 throws a RuntimeException and no map or request is ever created.
        switch (byDayOrMonth) {
            case BY_DAY:
                URL = "https://api.ebike-service.example/ev/day?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";
                break;
            case BY_MONTH:
                URL = "https://api.ebike-service.example/ev/month?uid={uid}&token={token}&udid={udid}&start={start}&end={end}";
                break;
            default:
                throw new RuntimeException("param byDayOrMonth must be equals 0 or 1");
        }
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));

        // This typed listener uses the single onFinish hook instead of separate normal, abnormal
        // and error callbacks. Success needs both the successed flag and a non-null body; every
        // other outcome is reported as an error.
        DefaultHttpListener httpListener = new DefaultHttpListener<EbicycleDistanceList>(getContext()) {
            @Override
            public void onFinish(EbicycleDistanceList response, boolean successed) {
                if (successed && response != null) {
                    listener.onSuccessResponse(response, 1);
                } else {
                    // The error is built from a fresh BaseResponse, so it carries no server code
                    // or message, and the caller cannot tell a server rejection from a transport
                    // failure.
                    listener.onErrorResponse(DataRequestException.fromResponse(new BaseResponse()), 1);
                }
            }
        };
        getRequestTemplate().getForObject(URL, EbicycleDistanceList.class, httpListener, params);
    }

    /**
     * 自检清单
     */
    public void getCheckItems(String udid, final DataRequestListener<EbicycleCheckDataResponse> listener) {
        // Convenience overload that shows the progress indicator by default.
        getCheckItems(udid, true, listener);
    }

    public void getCheckItems(String udid, boolean isShowProgress, final DataRequestListener<EbicycleCheckDataResponse> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);

        // The second constructor argument decides whether the base listener shows a progress
        // indicator while the request runs.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleCheckDataResponse checkResult = (EbicycleCheckDataResponse) response;
                handleCheckItems(checkResult);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                EbicycleCheckDataResponse checkResult = (EbicycleCheckDataResponse) response;
                handleCheckItemsError(checkResult);
            }

            // If the base pre-request check returns false, the caller is told with a "network
            // error" exception. The same boolean is then returned unchanged to the base class.
            @Override
            public boolean onPreRequest() {
                boolean result = super.onPreRequest();
                if (!result) {
                    listener.onErrorResponse(new DataRequestException("network error"), 1);
                }
                return result;
            }

            protected void handleCheckItems(EbicycleCheckDataResponse response) {
                listener.onSuccessResponse(response, 1);
            }

            // Runs the base class's abnormal-response handling first, then passes the server's
            // message on in a new DataRequestException.
            protected void handleCheckItemsError(EbicycleCheckDataResponse response) {
                super.onResponseUnnormal(response);
                listener.onErrorResponse(new DataRequestException(response.getMsg()), 1);
            }

            // Reverses the order used by the other methods: the caller's listener sees the error
            // first. Only when it returns false, meaning it did not handle the error, does the
            // base default handling run; returning true suppresses it.
            @Override
            public void onErrorResponse(VolleyError error) {
                boolean result = listener.onErrorResponse(DataRequestException.fromVolleyError(error), 1);
                if (!result) {
                    super.onErrorResponse(error);
                }
            }
        };
        final String URL = "https://api.ebike-service.example/ev/items?token={token}&udid={udid}&uid={uid}";
        // Builds its own RequestTemplate named with the checking activity's simple name instead of
        // using getRequestTemplate(). startCheck and getCheckResult do the same, so the three
        // self-check requests share that name.
        new RequestTemplate(EbicycleCheckingActivity.class.getSimpleName())
                .getForObject(URL, EbicycleCheckDataResponse.class, httpListener, params);
    }

    /**
     * 开始自检
     */
    public void startCheck(String udid, final DataRequestListener<BaseResponse> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);

        // Always created with the progress flag false, so starting a check shows no progress
        // indicator.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), false) {
            @Override
            protected void onResponseNormal(Object response) {
                BaseResponse resp = (BaseResponse) response;
                handleStartCheck(resp);
            }

            protected void handleStartCheck(BaseResponse response) {
                listener.onSuccessResponse(response, 1);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                // Base abnormal handling runs first, then the body is cast to BaseResponse and its
                // message goes to the caller.
                super.onResponseUnnormal(response);
                listener.onErrorResponse(new DataRequestException(((BaseResponse) response).getMsg()), 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // The base handler runs before the caller is notified, so any default error
                // reaction happens first.
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ev/check?uid={uid}&token={token}&udid={udid}";
        new RequestTemplate(EbicycleCheckingActivity.class.getSimpleName())
                .getForObject(URL, BaseResponse.class, httpListener, params);
    }

    /**
     * 获取自检结果
     */
    public void getCheckResult(String udid, String resultType, boolean showProgress, final DataRequestListener<EbicycleResultObject> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache myCache = UserMemoryCache.getInstance();
        params.put("uid", myCache.getUid());
        params.put("token", myCache.getToken());
        params.put("udid", udid);
        // rt carries the result type; the class constants RESULT_LATEST ("1") and RESULT_HISTORY
        // ("0") are the values defined for it.
        params.put("rt", resultType);
        // Only normal responses and Volley errors are forwarded. An abnormal response is handled
        // by the base class alone.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), showProgress) {

            @Override
            protected void onResponseNormal(Object response) {
                EbicycleResultObject ebicycleResultObject = (EbicycleResultObject) response;
                handleCheckResult(ebicycleResultObject);
            }

            protected void handleCheckResult(EbicycleResultObject response) {
                listener.onSuccessResponse(response, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ev/callback?token={token}&udid={udid}&uid={uid}&rt={rt}";
        new RequestTemplate(EbicycleCheckingActivity.class.getSimpleName())
                .getForObject(URL, EbicycleResultObject.class, httpListener, params);
    }

    /**
     * 打开或者取消电池电量安全提醒
     */
    public void openOrClosePowerRemind(String udid, String guard, final DataRequestListener<BaseResponse> listener) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // guard carries the switch state; POWER_ON ("1") turns the battery reminder on and
        // POWER_OFF ("0") turns it off.
        params.put("guard", guard);
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext()) {
            @Override
            protected void onResponseNormal(Object response) {
                BaseResponse br = (BaseResponse) response;
                handleRemindResponse(br);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                BaseResponse br = (BaseResponse) response;
                handleRemindError(br);
            }

            protected void handleRemindResponse(BaseResponse resp) {
                listener.onSuccessResponse(resp, 1);
            }

            // Base abnormal handling runs first. DataRequestException.fromResponse is then given
            // the whole server response, not just its message.
            protected void handleRemindError(BaseResponse resp) {
                super.onResponseUnnormal(resp);
                listener.onErrorResponse(DataRequestException.fromResponse(resp), 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // When the base pre-request check fails, the caller's onErrorResponse receives null as
            // the exception, so that handler must accept a null first argument.
            @Override
            public boolean onPreRequest() {
                boolean result = super.onPreRequest();
                if (!result) listener.onErrorResponse(null, 1);
                return result;
            }
        };
        final String URL = "https://api.ebike-service.example/ev/guard?token={token}&udid={udid}&uid={uid}&guard={guard}";
        getRequestTemplate().getForObject(URL, BaseResponse.class, httpListener, params);
    }


    /**
     * 获得电动车的图片
     */
    public void getEbImgUrl(String udid, final DataRequestListener<EbicycleImgObject.EbicycleImg> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());

        // Uses the no-argument constructor, so this listener is given no context or progress flag.
        // Only the normal path is forwarded, and errors of any kind reach only the base class.
        DefaultHttpListener httpListener = new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleImgObject resp = (EbicycleImgObject) response;
                handleImgResponse(resp);
            }

            // The caller receives the nested images object, not the whole response; when that
            // object is null no callback is made.
            protected void handleImgResponse(EbicycleImgObject ebicycleImgObject) {
                EbicycleImgObject.EbicycleImg imgResult = ebicycleImgObject.getImages();
                if (imgResult != null) listener.onSuccessResponse(imgResult, 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ebike/image?uid={uid}&token={token}&udid={udid}";
        getRequestTemplate().getForObject(URL, EbicycleImgObject.class, httpListener, params);
    }

    /**
     * 获得最新行程日志
     */
    public void getLastTripData(String udid, final DataRequestListener<EbicycleTripObject> listener) {
        // Sends no trip id, so the server decides which trip is the latest; getTripData below adds
        // one.
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());

        DefaultHttpListener httpListener = new DefaultHttpListener(getContext()) {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleTripObject result = (EbicycleTripObject) response;
                handleTripResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                EbicycleTripObject result = (EbicycleTripObject) response;
                handleTripError(result);
            }

            // The parsed trip object is forwarded unchanged on a normal response.
            protected void handleTripResponse(EbicycleTripObject ebicycleTripObject) {
                listener.onSuccessResponse(ebicycleTripObject, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // Base abnormal handling runs first. A missing server code is replaced by -1, so a
            // body with code null and message "x" gives DataRequestException(-1, "x").
            protected void handleTripError(EbicycleTripObject ebicycleTripObject) {
                super.onResponseUnnormal(ebicycleTripObject);
                // Unboxing happens only after the null check, which is why getCode() is tested
                // first.
                listener.onErrorResponse(new DataRequestException(ebicycleTripObject.getCode() == null ? -1 : ebicycleTripObject.getCode(), ebicycleTripObject.getMsg()), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ebike/trip?uid={uid}&udid={udid}&token={token}";
        getRequestTemplate().getForObject(URL, EbicycleTripObject.class, httpListener, params);
    }

    /**
     * 按行程id获得行程日志
     */

    public void getTripData(String udid, int tripId, final DataRequestListener<EbicycleTripObject> listener) {
        // Same flow as getLastTripData; only the URL differs.
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext()) {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleTripObject result = (EbicycleTripObject) response;
                handleTripResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                EbicycleTripObject result = (EbicycleTripObject) response;
                handleTripError(result);
            }

            protected void handleTripResponse(EbicycleTripObject ebicycleTripObject) {
                listener.onSuccessResponse(ebicycleTripObject, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            protected void handleTripError(EbicycleTripObject ebicycleTripObject) {
                super.onResponseUnnormal(ebicycleTripObject);
                listener.onErrorResponse(new DataRequestException(ebicycleTripObject.getCode() == null ? -1 : ebicycleTripObject.getCode(), ebicycleTripObject.getMsg()), 1);
            }
        };
        // The template ends with "tripid=" and has no placeholder for the id. The id is added by
        // string concatenation instead, so tripId 42 gives a URL ending in "&tripid=42" before the
        // other placeholders are filled from the map.
        final String URL = "https://api.ebike-service.example/ebike/trip?uid={uid}&udid={udid}&token={token}&tripid=";
        getRequestTemplate().getForObject(URL + tripId, EbicycleTripObject.class, httpListener, params);
    }

    /**
     * 获取足迹
     */
    public void getFootTrip(String udid, String day, final boolean isShowProgress, final DataRequestListener<EbicycleFootTripObject> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // day is sent as given; this method does not check its format.
        params.put("day", day);
        // Shows a progress indicator only when isShowProgress is true; the two-argument overload
        // below passes false.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                EbicycleFootTripObject result = (EbicycleFootTripObject) response;
                handleFootTripResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                EbicycleFootTripObject result = (EbicycleFootTripObject) response;
                handleFootTripError(result);
            }

            @Override
            public boolean onPreRequest() {
                // As in getCheckItems, a failed pre-request check turns into a "network error"
                // exception for the caller, and the boolean is passed back unchanged.
                boolean result = super.onPreRequest();
                if (!result) {
                    listener.onErrorResponse(new DataRequestException("network error"), 1);
                }
                return result;
            }

            protected void handleFootTripResponse(EbicycleFootTripObject ebicycleFootTripObject) {
                listener.onSuccessResponse(ebicycleFootTripObject, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // Unlike the trip handlers above, this does not call super.onResponseUnnormal, so the
            // base class's abnormal handling is skipped and only the caller reacts.
            protected void handleFootTripError(EbicycleFootTripObject ebicycleFootTripObject) {
                listener.onErrorResponse(DataRequestException.fromResponse(ebicycleFootTripObject), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/ebike/daytrip?uid={uid}&udid={udid}&token={token}&day={day}";
        getRequestTemplate().getForObject(URL, EbicycleFootTripObject.class, httpListener, params);
    }

    /**
     * 获得按天轨迹 有是否弹出进度框的参数
     */
    public void getMyStrokeFootTrip(String udid, String dateString, boolean isShowProgress, final DataRequestListener<MyStorkeFootMapListResponse> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // This endpoint names its date key "date", while getFootTrip uses "day".
        params.put("date", dateString);
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                MyStorkeFootMapListResponse result = (MyStorkeFootMapListResponse) response;
                handleStrokeFootTripResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                MyStorkeFootMapListResponse result = (MyStorkeFootMapListResponse) response;
                handleStrokeFootTripError(result);
            }

            @Override
            public boolean onPreRequest() {
                boolean result = super.onPreRequest();
                if (!result) {
                    listener.onErrorResponse(new DataRequestException("network error"), 1);
                }
                return result;
            }

            // The track list response goes to the caller as parsed.
            protected void handleStrokeFootTripResponse(MyStorkeFootMapListResponse ebicycleFootTripObject) {
                listener.onSuccessResponse(ebicycleFootTripObject, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // As in getFootTrip, only the caller is notified of an abnormal response; base
            // abnormal handling is not run.
            protected void handleStrokeFootTripError(MyStorkeFootMapListResponse ebicycleFootTripObject) {
                listener.onErrorResponse(DataRequestException.fromResponse(ebicycleFootTripObject), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/device/getTripsAndTrails?udid={udid}&date={date}&uid={uid}&token={token}";
        getRequestTemplate().getForObject(URL, MyStorkeFootMapListResponse.class, httpListener, params);
    }

    /**
     * 获取足迹
     */
    public void getFootTrip(String udid, String day, final DataRequestListener<EbicycleFootTripObject> listener) {
        // Convenience overload that hides the progress indicator, the opposite default from
        // getCheckItems.
        getFootTrip(udid, day, false, listener);
    }

    /**
     * 获取安全检查项列表
     */
    public void getSafeCheckResult(String udid, final DataRequestListener<SafeCheckObject> listener, boolean isShowProgress) {
        // The listener comes before the progress flag in this method's parameters, unlike the
        // other methods in this class.
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // Only normal responses are forwarded. Abnormal responses and Volley errors go to the base
        // class alone, and the caller is not told.
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                SafeCheckObject result = (SafeCheckObject) response;
                handleSafeCheckResponse(result);
            }

            protected void handleSafeCheckResponse(SafeCheckObject safeCheckObject) {
                // This is the only handler that allows a null listener; the other methods call
                // their listener without checking.
                if (listener != null) {
                    listener.onSuccessResponse(safeCheckObject, 1);
                }
            }
        };
        final String URL = "https://api.ebike-service.example/check/item?udid={udid}&uid={uid}&token={token}";
        getRequestTemplate().getForObject(URL, SafeCheckObject.class, httpListener, params);
    }

    /**
     * 获得历史行程列表
     */
    public void getMyStrokeFootTripList
    (String udid, String page, boolean isShowProgress
            , final DataRequestListener<TripListResponse> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // page is passed as a string and put into the URL as is; this method does not check it.
        params.put("page", page);
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                TripListResponse result = (TripListResponse) response;
                handleTripListResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                TripListResponse result = (TripListResponse) response;
                handleTripListError(result);
            }

            // A failed pre-request check is reported as "network error" before the result is
            // handed back.
            @Override
            public boolean onPreRequest() {
                boolean result = super.onPreRequest();
                if (!result) {
                    listener.onErrorResponse(new DataRequestException("network error"), 1);
                }
                return result;
            }

            protected void handleTripListResponse(TripListResponse response) {
                listener.onSuccessResponse(response, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // The caller alone handles an abnormal history response, through
            // DataRequestException.fromResponse; base abnormal handling is not run.
            protected void handleTripListError(TripListResponse ebicycleFootTripObject) {
                listener.onErrorResponse(DataRequestException.fromResponse(ebicycleFootTripObject), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/device/historyTrip?udid={udid}&page={page}&uid={uid}&token={token}";
        getRequestTemplate().getForObject(URL, TripListResponse.class, httpListener, params);
    }

    /**
     * 获取某天的行程详情
     */
    public void getMyDataTripInfo
    (String udid, String date, boolean isShowProgress
            , final DataRequestListener<TripInfoResponse> listener) {
        HashMap<String, String> params = new HashMap<>();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        params.put("udid", udid);
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        // date selects which day's trip detail is fetched, under the same "date" key as
        // getMyStrokeFootTrip.
        params.put("date", date);
        DefaultHttpListener httpListener = new DefaultHttpListener(getContext(), isShowProgress) {
            @Override
            protected void onResponseNormal(Object response) {
                TripInfoResponse result = (TripInfoResponse) response;
                handleTripInfoResponse(result);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                TripInfoResponse result = (TripInfoResponse) response;
                handleTripInfoError(result);
            }

            // Same pre-request rule as the other progress-aware methods: a false check produces a
            // "network error" callback.
            @Override
            public boolean onPreRequest() {
                boolean result = super.onPreRequest();
                if (!result) {
                    listener.onErrorResponse(new DataRequestException("network error"), 1);
                }
                return result;
            }

            protected void handleTripInfoResponse(TripInfoResponse response) {
                listener.onSuccessResponse(response, 1);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                listener.onErrorResponse(DataRequestException.fromVolleyError(e), 1);
            }

            // The abnormal response goes to the caller through fromResponse without running base
            // abnormal handling, as in the other footprint and history requests.
            protected void handleTripInfoError(TripInfoResponse ebicycleFootTripObject) {
                listener.onErrorResponse(DataRequestException.fromResponse(ebicycleFootTripObject), 1);
            }
        };
        final String URL = "https://api.ebike-service.example/device/tripDetail?udid={udid}&date={date}&uid={uid}&token={token}";
        getRequestTemplate().getForObject(URL, TripInfoResponse.class, httpListener, params);
    }
}
