/*
 * Fetches a device's location trail for one day, the set of days with trails in a date range, a
 * month's trip calendar, and one day's trips with their trail points, by combining a local store
 * with HTTP calls. getFootList and getHasFootDay first check locally saved day statistics and
 * location days, and answer straight from them when they are enough. Otherwise they call the
 * server, save the reply through the three manager fields, and answer from the store. Listener
 * callbacks get a second argument that is mostly 0 when the answer came from local data and 1 when
 * it followed a server reply. getMyStrokeDate and getMyStrokeFootList go straight to the server
 * and never touch the store.
 */
package com.fentarex.niu.support.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.FootMark;
import com.fentarex.niu.entity.LocationDay;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.LocationStat;
import com.fentarex.niu.entity.MyStorkeFootMapListResponse;
import com.fentarex.niu.entity.MyStorkeFootMapObject;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.entity.MyStrokeTripInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.LocationDayManager;
import com.fentarex.niu.support.biz.LocationManager;
import com.fentarex.niu.support.biz.LocationStatManager;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FootDataRequest extends BaseDataRequest {
    private static final String TAG = FootDataRequest.class.getSimpleName();
    /**
     * Per-day statistics; a stat's existLocation tells whether a day has points, and getHasFootDay
     * counts these rows against the days in the range.
     */
    private LocationStatManager statManager = new LocationStatManager();
    /**
     * Stores and reads trail points, and derives a LocationDay from what is stored for a day.
     */
    private LocationManager locationManager = new LocationManager();
    /**
     * Keeps one LocationDay per udid and yyyyMMdd code, whose full flag decides whether
     * getFootList can skip the server.
     */
    private LocationDayManager locationDayManager = new LocationDayManager();
    /**
     * When non-blank, loadFootMarkCalendar builds its own RequestTemplate with this tag instead of
     * using the shared template.
     */
    private String footMarkRequestTag = null;
    /**
     * getMyStrokeDate resets both counters to 0 when it is asked for a first page.
     */
    int tripIndex = 0;
    int tripCount = 0;

    public FootDataRequest(Context context, Class outputClass) {
        super(context, outputClass);
    }

    public void setFootMarkRequestTag(String footMarkRequestTag) {
        this.footMarkRequestTag = footMarkRequestTag;
    }

    /**
     * Same as the four-argument form with loadingShow true, which is passed on to
     * DefaultHttpListener.
     */
    public void getFootList(String udid, Date date, DataRequestListener<LocationObject> listener) {
        getFootList(udid, date, listener, true);
    }

    public void getFootList(String udid, Date date, DataRequestListener<LocationObject> listener, boolean loadingShow) {
        final LocationObject response = new LocationObject();
        // Preset to 200 so that the local short-cut answers and the unnormal-reply answer all look
        // successful to the listener.
        response.setCode(200);

        LocationStat stat = this.statManager.findDayStat(udid, date);
        // A stored stat with existLocation 0 marks a day known to have no points, so the listener
        // gets count 0 without any lookup; a missing stat falls through.
        if ((stat != null) && (stat.getExistLocation().intValue() == 0)) {
            response.setCount(0);
            listener.onSuccessResponse(response, 0);
        } else {
            String timeCode = DataFormat.dateToString(date, "yyyyMMdd");
            LocationDay locationDay = this.locationDayManager.find(udid, timeCode);
            // Only a stored flag of exactly 1 counts as full; a missing LocationDay or a null flag
            // means the server must be asked.
            boolean full = (locationDay != null) && (locationDay.getFull() != null) && (locationDay.getFull().intValue() == 1);
            boolean isToday = DateUtils.isSameDay(date, new Date());
            // The current day is always answered from the store, even when it is not full, so no
            // request is made for it here.
            if ((full) || (isToday)) {
                List<DeviceLocation> location = this.locationManager.findList(udid, date);
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "本地存储足迹数据，从本地获取即可，数据条数 = " + location.size() + "，是否完整：" + full + "，是否当天：" + DateUtils.isSameDay(date, new Date()));
                }
                response.setCount(location.size());
                response.setLocation(location);
                listener.onSuccessResponse(response, 0);
                return;
            }

            // The start and end ids of this LocationDay become the start and end query parameters;
            // with no stored LocationDay, or with null ids, both are sent as 0.
            LocationDay locationDayInfo = this.locationManager.extractLocationDay(udid, date);
            if (locationDayInfo == null) {
                locationDayInfo = new LocationDay();
                locationDayInfo.setUdid(udid);
                locationDayInfo.setTimeCode(timeCode);
            }
            if (locationDayInfo.getStartId() == null) {
                locationDayInfo.setStartId(0);
            }
            if (locationDayInfo.getEndId() == null) {
                locationDayInfo.setEndId(0);
            }
            UserMemoryCache userCache = UserMemoryCache.getInstance();
            HashMap<String, String> urlVariables = new HashMap<>();
            urlVariables.put("uid", userCache.getUid());
            urlVariables.put("udid", udid);
            urlVariables.put("token", userCache.getToken());
            urlVariables.put("date", timeCode);
            urlVariables.put("start", String.valueOf(locationDayInfo.getStartId()));
            urlVariables.put("end", String.valueOf(locationDayInfo.getEndId()));
            // A final copy so the anonymous listener below can capture it and update its full
            // flag.
            final LocationDay locationDayInfoFinal = locationDayInfo;
            getRequestTemplate().getForObject("https://api.service.example/service/history?uid={uid}&token={token}&udid={udid}&date={date}&start={start}&end={end}", LocationObject.class,
                    new DefaultHttpListener(getContext(), loadingShow) {
                        protected void onResponseNormal(Object object) {
                            LocationObject foot = (LocationObject) object;
                            handleFootResponse(foot);
                        }

                        protected void onResponseUnnormal(Object object) {
                            handleUnnormalResponse((LocationObject) object);
                        }

                        protected void handleFootResponse(LocationObject foot) {
                            int locationSize = 0;
                            if (foot.getLocation() == null)
                                locationSize = 0;
                            else {
                                locationSize = foot.getLocation().size();
                            }
                            // The day stat records how many points this reply carried, so a reply
                            // with zero points saves a stat that later makes getFootList answer
                            // count 0 locally.
                            FootDataRequest.this.statManager.saveDayStatByDay(udid, date, locationSize);
                            locationDayInfoFinal.setFull(foot.getFull());
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(FootDataRequest.TAG,
                                        "设备[" + udid + "]，日期" + timeCode +
                                                "，起始点：" + locationDayInfoFinal.getStartId() +
                                                "，结束点：" + locationDayInfoFinal.getEndId() + "获取足迹是否完整：" + foot.getFull());
                            }

                            // Only with points to store is the LocationDay re-extracted; with
                            // none, the pre-request LocationDay is saved with the new full flag.
                            if (locationSize > 0) {
                                foot.setUdid(udid);
                                List location = foot.getLocation();
                                // Sorts by time ascending, with null entries or null times placed
                                // first, before the list is stored.
                                Collections.sort(location, new FootDataRequest.FootComparator());
                                // Lists of more than 200 points are stored on an AsyncTask worker
                                // thread. onPostExecute then runs on the main thread, reads the
                                // day back and calls the listener, so the callback for large
                                // replies arrives later.
                                if (location.size() > 200) {
                                    Logger.debug(FootDataRequest.TAG, "足迹点个数大于200，异步存储足迹点");
                                    new AsyncTask<LocationObject, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(LocationObject... params) {
                                            LocationObject targetFoot = params[0];
                                            FootDataRequest.this.locationManager.storeList(targetFoot.getUdid(), targetFoot);

                                            // Re-extracted after storeList so that the saved
                                            // LocationDay comes from the store, then given the
                                            // reply's full flag.
                                            LocationDay locationDayInfo = FootDataRequest.this.locationManager.extractLocationDay(udid, date);
                                            locationDayInfo.setFull(foot.getFull());
                                            FootDataRequest.this.locationDayManager.save(locationDayInfo);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void v) {
                                            // The listener gets what findList reads back from the
                                            // store, not the raw reply list; count is set to that
                                            // list's size.
                                            List<DeviceLocation> locationList = FootDataRequest.this.locationManager.findList(udid, date);
                                            foot.setCount(locationList.size());
                                            foot.setLocation(locationList);
                                            listener.onSuccessResponse(foot, 1);
                                        }
                                    }.execute(new LocationObject[]{foot});
                                } else {
                                    // Same steps as the background branch, done inline on the
                                    // calling thread.
                                    FootDataRequest.this.locationManager.storeList(udid, foot);
                                    LocationDay locationDayInfo = FootDataRequest.this.locationManager.extractLocationDay(udid, date);
                                    locationDayInfo.setFull(foot.getFull());
                                    FootDataRequest.this.locationDayManager.save(locationDayInfo);
                                    List<DeviceLocation> locationList = FootDataRequest.this.locationManager.findList(udid, date);
                                    foot.setCount(locationList.size());
                                    foot.setLocation(locationList);
                                    listener.onSuccessResponse(foot, 1);
                                }
                            } else {
                                FootDataRequest.this.locationDayManager.save(locationDayInfoFinal);
                                List<DeviceLocation> locationList = FootDataRequest.this.locationManager.findList(udid, date);
                                foot.setCount(locationList.size());
                                foot.setLocation(locationList);
                                listener.onSuccessResponse(foot, 1);
                            }
                        }

                        // After the base class handles the unnormal reply, the listener still gets
                        // the preset empty response with code 200.
                        protected void handleUnnormalResponse(LocationObject foot) {
                            super.onResponseUnnormal(foot);
                            listener.onSuccessResponse(response, 1);
                        }

                        // The listener returns true when it has dealt with the error; on false the
                        // base class's default handling runs.
                        public void onErrorResponse(VolleyError error) {
                            DataRequestException e = DataRequestException.fromVolleyError(error);
                            if (!listener.onErrorResponse(e, 1)) {
                                super.onErrorResponse(error);
                            }
                        }

                        // When the base pre-request check fails, the listener gets a
                        // DataRequestException and false is passed on, as the base check returned.
                        public boolean onPreRequest() {
                            if (!super.onPreRequest()) {
                                DataRequestException e = new DataRequestException("network error");
                                listener.onErrorResponse(e, 1);
                                return false;
                            }

                            return true;
                        }
                    }, urlVariables);
        }
    }

    /**
     * Answers which days between beginDate and endDate have trail points. A future begin gives an
     * empty answer, an end after today is clamped to today, and complete local stats are used
     * directly. Otherwise a calendar request is made through loadFootMarkCalendar, or local stats
     * are used when there is no network.
     */
    public void getHasFootDay(String udid, Date beginDate, Date endDate, CareDataRequestListener<HasFootData> listener) {
        final HasFootData response = new HasFootData();
        response.setCode(200);
        response.setUdid(udid);
        response.setBeginDate(beginDate);
        response.setEndDate(endDate);

        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String todayString = sdf.format(today);

        String beginString = sdf.format(beginDate);
        String endString = sdf.format(endDate);
        // yyyyMMdd codes are fixed-width digits, so string order matches calendar order and
        // compareTo works as a day comparison that ignores the time of day.
        if (beginString.compareTo(todayString) > 0) {
            // With the whole range in the future, the response has no date set, so getHasFootDays
            // on it returns null.
            listener.onNormalResponse(response, 0);
            return;
        }

        if (endString.compareTo(todayString) > 0) {
            response.setEndDate(today);
            // Clamping both the response and the local variable keeps the day count and the stat
            // query limited to days up to today.
            endDate = today;
        }
        int dayCount = DateUtils.getDayCount(beginDate, endDate);

        List<LocationStat> stats = this.statManager.findDayStatList(udid, beginDate, endDate);
        Logger.debug(TAG, "need location stat count = " + dayCount + ", local has count = " + (stats == null ? 0 : stats.size()));
        // Fewer stored stats than days in the range means some days were never fetched, so the
        // month containing beginDate is requested with loadCount 1.
        if ((stats == null) || (stats.size() < dayCount)) {
            if (isNetworkAvailable()) {
                Calendar begin = Calendar.getInstance();
                begin.setTime(beginDate);
                // Calendar field 1 is YEAR and field 2 is the zero-based MONTH, so 1 is added to
                // get the month number sent to the server.
                loadFootMarkCalendar(begin.get(1), begin.get(2) + 1, response, listener, 1);
            } else {
                Logger.debug(TAG, "没有网络连接，只能获取本地数据");
                response.setHasFootDateSet(collectFootDateCodes(stats));
                listener.onNormalResponse(response, 0);
            }

        } else {
            if (!isNetworkAvailable()) {
                Logger.debug(TAG, "没有网络连接，只能获取本地数据");
            } else {
                Logger.debug(TAG, "本地存储足迹统计数据，从本地获取即可");
            }
            response.setHasFootDateSet(collectFootDateCodes(stats));
            listener.onNormalResponse(response, 0);
        }
    }

    /**
     * Requests the trail calendar for one year and month, saves it as day stats, then checks again
     * whether the response's range is covered. If it is not covered and loadCount is 1, it asks
     * once more for the month of the range's end date with loadCount 2. The second call always
     * answers, so the listener gets at most one result after two requests.
     */
    private void loadFootMarkCalendar(final int year, final int month, final HasFootData response,
                                      final CareDataRequestListener<HasFootData> listener, final int loadCount) {
        Logger.debug(TAG, "从远端获取有足迹标记：year = " + year + ", month = " + month);
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        HashMap<String, String> urlVariables = new HashMap<>();
        urlVariables.put("uid", userCache.getUid());
        urlVariables.put("udid", response.getUdid());
        urlVariables.put("token", userCache.getToken());
        urlVariables.put("year", String.valueOf(year));
        urlVariables.put("month", String.valueOf(month));
        // A blank or null tag falls back to the shared template from the base class.
        RequestTemplate requestTemplate = StringUtils.isBlank(this.footMarkRequestTag)
                ? getRequestTemplate() : new RequestTemplate(this.footMarkRequestTag);
        requestTemplate.getForObject("https://api.service.example/device/trailsCalendar?uid={uid}&token={token}&udid={udid}&year={year}&month={month}", FootMark.class,
                new DefaultHttpListener(getContext(), false) {
                    // Routes the untyped callback to the FootMark overload below, which does all
                    // the work.
                    public void onFinish(Object object, boolean isNormal) {
                        onFinish((FootMark) object, isNormal);
                    }

                    protected void onResponseUnnormal(Object object) {
                        handleFootMarkUnnormal((FootMark) object);
                    }

                    // Empty on purpose to the base class's handling, so non-normal replies are
                    // dealt with only through onFinish.
                    protected void handleFootMarkUnnormal(FootMark footMark) {
                    }

                    // The empty body means network errors get no handling here.
                    public void onErrorResponse(VolleyError error) {
                    }

                    public void onFinish(FootMark footMark, boolean isNormal) {
                        Logger.debug(FootDataRequest.TAG, "onFinish response = " + footMark + ", isNormal = " + isNormal);
                        if (isNormal) {
                            response.setFootMark(footMark);
                            // Saves the month's date list from the reply as day stats, so the
                            // recount below can see the newly fetched days.
                            FootDataRequest.this.statManager.saveDayStatByMonth(response.getUdid(), year, month, footMark.getDate());

                            int dayCount = DateUtils.getDayCount(response.getBeginDate(), response.getEndDate());

                            List<LocationStat> stats = FootDataRequest.this.statManager.findDayStatList(response.getUdid(), response.getBeginDate(), response.getEndDate());
                            Logger.debug(FootDataRequest.TAG, "locationStats.size() = " + stats.size() + ", dayCount = " + dayCount);

                            // loadCount above 1 means this is already the second request, so
                            // whatever is stored is delivered even when days are still missing.
                            if ((stats != null) && (stats.size() >= dayCount) || (loadCount > 1)) {
                                if (loadCount > 1) {
                                    Logger.debug(FootDataRequest.TAG, "从服务器请求足迹点超过次数，被迫使用本地已有数据");
                                } else {
                                    Logger.debug(FootDataRequest.TAG, "从服务器获取year = " + year + ",month = " + month + "数据后，已得到时间范围内足迹点");
                                }

                                response.setHasFootDateSet(FootDataRequest.this.collectFootDateCodes(stats));
                                listener.onNormalResponse(response, 1);
                            } else {
                                // Calendar fields 1 and 2 again give the year and zero-based month
                                // of the end date; the month is shifted by 1 as at the first call.
                                Calendar end = Calendar.getInstance();
                                end.setTime(response.getEndDate());
                                int nextYear = end.get(1);
                                int nextMonth = end.get(2) + 1;
                                FootDataRequest.this.loadFootMarkCalendar(nextYear, nextMonth, response, listener, 2);
                            }
                        } else {
                            // A reply that is not normal still answers the listener, with whatever
                            // stats are stored for the range, and with 0 as the second argument.
                            FootDataRequest.this.applyHasFootDates(response);
                            listener.onNormalResponse(response, 0);
                        }
                    }
                }, urlVariables);
    }

    /**
     * Fetches the trip calendar for a month and passes it on only when the reply's code equals
     * HttpCodes.OK; any other code produces no callback. Uses a new RequestTemplate for each call.
     */
    public void getMyStrokeDate(String udid, int year, int month, DataRequestListener<FootMark> listener, boolean isFirstPage) {
        if (isFirstPage) {
            tripIndex = 0;
            tripCount = 0;
        }
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        HashMap<String, String> urlVariables = new HashMap<>();
        urlVariables.put("uid", userCache.getUid());
        urlVariables.put("udid", udid);
        urlVariables.put("token", userCache.getToken());
        urlVariables.put("year", String.valueOf(year));
        urlVariables.put("month", String.valueOf(month));
        RequestTemplate requestTemplate = new RequestTemplate();
        DefaultHttpListener httpListener = new DefaultHttpListener() {
            protected void onResponseNormal(Object object) {
                FootMark footMark = (FootMark) object;
                handleFootMark(footMark);
            }

            protected void handleFootMark(FootMark footMark) {
                if (footMark.getCode() == HttpCodes.OK) {
                    listener.onSuccessResponse(footMark, 1);
                }
            }

            public void onErrorResponse(VolleyError error) {
                DataRequestException e = DataRequestException.fromVolleyError(error);
                if (!listener.onErrorResponse(e, 1)) {
                    super.onErrorResponse(error);
                }
            }

            public boolean onPreRequest() {
                if (!super.onPreRequest()) {
                    DataRequestException e = new DataRequestException("网络连接错误，请重试");
                    listener.onErrorResponse(e, 1);
                    return false;
                }

                return true;
            }
        };
        // Set before getForObject so that it applies to this request.
        httpListener.setLoadingDialogCancel(false);
        requestTemplate.getForObject("https://api.service.example/device/trailsCalendar?uid={uid}&token={token}&udid={udid}&year={year}&month={month}", FootMark.class, httpListener, urlVariables);
    }

    /**
     * Rebuilds the response's date set from stored stats for its udid, begin date and end date.
     */
    private void applyHasFootDates(HasFootData response) {
        List<LocationStat> stats = this.statManager.findDayStatList(response.getUdid(), response.getBeginDate(), response.getEndDate());
        response.setHasFootDateSet(collectFootDateCodes(stats));
    }

    /**
     * Returns the time codes of stats whose existLocation is exactly 1; null or 0 flags are
     * skipped, a null or empty list gives an empty set, and repeated codes collapse to one.
     */
    private Set<String> collectFootDateCodes(List<LocationStat> stats) {
        Set result = new HashSet();
        if ((stats != null) && (stats.size() != 0)) {
            for (LocationStat stat : stats) {
                if ((stat.getExistLocation() != null) && (1 == stat.getExistLocation().intValue())) {
                    result.add(stat.getTimeCode());
                }
            }
        }
        return result;
    }

    /**
     * Fetches one day's trips and builds two views for the listener: every trail point of every
     * trip sorted by time, and per-trip summaries with start and end landmarks. The listener is
     * called only when the reply is non-null with code HttpCodes.OK.
     */
    public void getMyStrokeFootList(String udid, Date date, DataRequestListener<MyStorkeFootMapObject> listener) {
        final MyStorkeFootMapObject response = new MyStorkeFootMapObject();
        final List<MyStorkeLocationBean> allBeanList = new ArrayList();
        String dateCode = DataFormat.dateToString(date, "yyyyMMdd");
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        HashMap<String, String> urlVariables = new HashMap<>();
        urlVariables.put("udid", udid);
        urlVariables.put("date", dateCode);
        urlVariables.put("uid", userCache.getUid());
        urlVariables.put("token", userCache.getToken());
        RequestTemplate requestTemplate = new RequestTemplate();
        requestTemplate.getForObject("https://api.service.example/device/getTripsAndTrails?udid={udid}&date={date}&uid={uid}&token={token}", MyStorkeFootMapListResponse.class,
                new DefaultHttpListener() {
                    public void onFinish(Object object, boolean isNormal) {
                        onFinish((MyStorkeFootMapListResponse) object, isNormal);
                    }

                    protected void onResponseNormal(Object object) {
                        MyStorkeFootMapListResponse footResponse = (MyStorkeFootMapListResponse) object;
                        handleFootMapResponse(footResponse);
                    }

                    public void onFinish(MyStorkeFootMapListResponse response, boolean isNormal) {
                        super.onFinish(response, isNormal);
                        // A null response is a network error that onErrorResponse already reported.
                        if (!isNormal && response != null) {
                            // The listener gets a generic error built from a fresh BaseResponse,
                            // not from the reply's own contents.
                            listener.onErrorResponse(DataRequestException.fromResponse(new BaseResponse()), 1);
                        }
                    }

                    public void onErrorResponse(VolleyError error) {
                        DataRequestException e = DataRequestException.fromVolleyError(error);
                        if (!listener.onErrorResponse(e, 1)) {
                            super.onErrorResponse(error);
                        }
                    }

                    public boolean onPreRequest() {
                        if (!super.onPreRequest()) {
                            DataRequestException e = new DataRequestException("网络连接错误，请重试");
                            listener.onErrorResponse(e, 1);
                            return false;
                        }

                        return true;
                    }

                    protected void handleFootMapResponse(MyStorkeFootMapListResponse footResponse) {
                        if ((footResponse != null) && (footResponse.getCode() == HttpCodes.OK)) {
                            Log.i("ALLEN_TEST", "setCarStartStatus: ");
                            List<MyStorkeLocationBean> beanList = new ArrayList<>();
                            List<MyStrokeTripInfo> tripList = new ArrayList<>();
                            for (int i = 0; i < footResponse.getTrips().size(); i++) {
                                if (footResponse.getTrips().get(i).getTrail_mileage() != null) {
                                    // Points of every trip go into the combined list, even trips
                                    // that later get no summary.
                                    beanList.addAll(footResponse.getTrips().get(i).getTrail_mileage());
                                }
                                MyStorkeFootMapListResponse.TripsBean bean = footResponse.getTrips().get(i);
                                List<MyStorkeLocationBean> locations = bean.getTrail_mileage();
                                MyStrokeTripInfo tripInfo = new MyStrokeTripInfo();
                                tripInfo.setBegin(bean.getBegin());
                                tripInfo.setEnd(bean.getEnd());
                                tripInfo.setMile(bean.getMile());
                                tripInfo.setDuration(bean.getDuration());
                                tripInfo.setSpeed(bean.getSpeed());
                                tripInfo.setEnergy(bean.getEnergy());
                                // A trip without points gets no summary, so tripList can be
                                // shorter than the reply's trip list.
                                if ((locations != null) && (locations.size() > 0)) {
                                    // Sorts the reply's own list in place, so the points stored in
                                    // the summary through setBeanList are in time order.
                                    Collections.sort(locations, new FootComparator1());
                                    // first non-empty landmark among the first five points
                                    String startAddress = "";
                                    for (int i2 = 0; i2 < 5 && i2 < locations.size(); i2++) {
                                        if (!locations.get(i2).getLandmark().isEmpty()) {
                                            startAddress = locations.get(i2).getLandmark();
                                            break;
                                        }
                                    }
                                    tripInfo.setStartAddress(startAddress);
                                    // last non-empty landmark among the last four points
                                    String endAddress = "";
                                    // The bound j > size - 5 checks at most four points. For ten
                                    // points, j runs 9, 8, 7, 6; for three points it runs 2, 1, 0,
                                    // stopped by j >= 0.
                                    for (int j = locations.size() - 1; j > locations.size() - 5 && j >= 0; j--) {
                                        if (!locations.get(j).getLandmark().isEmpty()) {
                                            endAddress = locations.get(j).getLandmark();
                                            break;
                                        }
                                    }
                                    tripInfo.setEndAddress(endAddress);
                                    tripInfo.setBeanList(locations);
                                    tripList.add(tripInfo);
                                }
                            }
                            allBeanList.addAll(beanList);
                            // Points from different trips can interleave in time, so the combined
                            // list is sorted again after all trips are added.
                            Collections.sort(allBeanList, new FootComparator1());
                            response.setLocation(allBeanList);
                            response.setMyStrokeTripInfos(tripList);
                            listener.onSuccessResponse(response, 1);
                        }
                    }
                }, urlVariables);
    }

    /**
     * Result of getHasFootDay: the udid and range asked about (end possibly clamped to today), the
     * fetched calendar when there was one, and the yyyyMMdd codes of days with points.
     */
    public static class HasFootData extends BaseResponse {
        private Set<String> hasFootDateSet;
        private FootMark footMark;
        private String udid;
        private Date beginDate;
        private Date endDate;

        public Set<String> getHasFootDateSet() {
            return this.hasFootDateSet;
        }

        /**
         * Parses each code as yyyyMMdd. A code that fails to parse has its stack trace printed and
         * is left out, and a null set gives null. The order follows the set's iteration, which for
         * the HashSet built by collectFootDateCodes is unspecified.
         */
        public List<Date> getHasFootDays() {
            if (hasFootDateSet == null) {
                return null;
            }
            List<Date> dates = new ArrayList<Date>(hasFootDateSet.size());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            for (String dateCode : hasFootDateSet) {
                try {
                    date = sdf.parse(dateCode);
                    dates.add(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return dates;
        }

        public void setHasFootDateSet(Set<String> hasFootDateSet) {
            this.hasFootDateSet = hasFootDateSet;
        }

        public FootMark getFootMark() {
            return this.footMark;
        }

        public void setFootMark(FootMark footMark) {
            this.footMark = footMark;
        }

        public String getUdid() {
            return this.udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public Date getBeginDate() {
            return this.beginDate;
        }

        public void setBeginDate(Date beginDate) {
            this.beginDate = beginDate;
        }

        public Date getEndDate() {
            return this.endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
    }

    /**
     * Orders points by time ascending. A null point or a null time on the first argument returns
     * -1 before the second is examined, so such entries end up near the front.
     */
    private static class FootComparator implements Comparator<DeviceLocation> {
        public int compare(DeviceLocation first, DeviceLocation second) {
            if ((first == null) || (first.getTime() == null)) {
                return -1;
            }
            if ((second == null) || (second.getTime() == null)) {
                return 1;
            }
            int firstTime = first.getTime().intValue();
            int secondTime = second.getTime().intValue();

            return firstTime > secondTime ? 1 : firstTime == secondTime ? 0 : -1;
        }
    }

    /**
     * Same ordering as FootComparator, for the trail points of getMyStrokeFootList.
     */
    private static class FootComparator1 implements Comparator<MyStorkeLocationBean> {
        public int compare(MyStorkeLocationBean first, MyStorkeLocationBean second) {
            if ((first == null) || (first.getTime() == null)) {
                return -1;
            }
            if ((second == null) || (second.getTime() == null)) {
                return 1;
            }
            int firstTime = first.getTime();
            int secondTime = second.getTime();

            return firstTime > secondTime ? 1 : firstTime == secondTime ? 0 : -1;
        }
    }
}
