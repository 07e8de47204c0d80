/*
 * Describes one stay on a device's track: a place, its coordinates and the time span spent there.
 * listFromLocationList walks a DeviceLocation list in order and merges consecutive entries with
 * the same landmark, ignoring case, into one Foot. Place and coordinates come from the first entry
 * of each run and the end time from its last. Each time is kept both raw in startState/endState
 * and converted by DataFormat.timeToMillis in startTime/endTime, which diffTimeInMinutes uses.
 */
package com.fentarex.niu.entity;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * foot路径
 */

public class Foot {

    private String landmark;

    private String address;
    private String locationDesc;

    private Double lat;

    private Double lng;

    /**
     * Set to DataFormat.timeToMillis of the same location time that startState keeps unconverted.
     */
    private Long startTime;

    private Long endTime;

    /**
     * 出发状态时间
     */
    private Integer startState;
    /**
     * 到达状态时间
     */
    private Integer endState;

    private Integer landmarkType;

    /**
     * 路径是否有效
     */
    private Boolean valid = true;

    /**
     * 出发时间
     *
     * @return the startTime
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * 到达时间
     *
     * @return the endTime
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * 出发状态时间
     * @return
     */
    public Integer getStartState() {
        return startState;
    }
    public void setStartState(Integer startState) {
        this.startState = startState;
    }
    /**
     * 到达状态时间
     * @return
     */
    public Integer getEndState() {
        return endState;
    }
    public void setEndState(Integer endState) {
        this.endState = endState;
    }

    /**
     * @return the landmark
     */
    public String getLandmark() {
        return landmark;
    }

    /**
     * @param landmark
     *            the landmark to set
     */
    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    /**
     * @return the landmarkType
     */
    public Integer getLandmarkType() {
        return landmarkType;
    }

    /**
     * @param landmarkType
     *            the landmarkType to set
     */
    public void setLandmarkType(Integer landmarkType) {
        this.landmarkType = landmarkType;
    }

    /**
     * @return the valid
     */
    public Boolean getValid() {
        return valid;
    }

    /**
     * @param valid
     *            the valid to set
     */
    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    /**
     * @return the lat
     */
    public Double getLat() {
        return lat;
    }

    /**
     * @param lat
     *            the lat to set
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * @return the lng
     */
    public Double getLng() {
        return lng;
    }

    /**
     * @param lng
     *            the lng to set
     */
    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    /**
     * Returns the stay length in whole minutes, or null if either end time is missing. Both times
     * pass through DataFormat.timeToMillis, the difference is divided by 60000, and the cast
     * truncates toward zero, so two values 150000 apart give 2.
     */
    public Integer diffTimeInMinutes() {
        if (startTime == null || endTime == null)
            return null;
        else {
            long s = DataFormat.timeToMillis(startTime), e = DataFormat.timeToMillis(endTime);
            return (int) ((e - s) / 60000);
        }
    }

    /**
     * 根据位置数据列表，生成路径列表
     * @param locationList 设备位置列表
     * @return 路径列表，如果输入数据为空，返回null
     */
    public static List<Foot> listFromLocationList(List<DeviceLocation> locationList) {
        // A null list returns null, whereas an empty list returns an empty list because no Foot is
        // ever created.
        if (locationList == null)
            return null;

        List<Foot> footList = new ArrayList<Foot>();
        // Holds the previous entry's landmark with null mapped to the empty string. It is null
        // only before the first entry, so the first entry always opens a new Foot.
        String landmark = null;
        Foot foot = null;
        for (DeviceLocation location : locationList) {
            String currentLandmark = location.getLandmark();
            if (currentLandmark == null)
                currentLandmark = "";
            // Builds the display text in stages. It starts with the landmark alone, then adds the
            // address in parentheses when that is non-blank, so Park and North Gate give "Park
            // (North Gate)". Failing both, it uses the localized longitude and latitude if both
            // exist, and otherwise the localized unknown text.
            String locationDesc = currentLandmark;
            if (!StringUtils.isBlank(location.getAddress()))
                locationDesc = currentLandmark + " (" + location.getAddress() + ")";
            if (StringUtils.isBlank(locationDesc) && location.getLng() != null && location.getLat() != null) {
                locationDesc = AppContext.getInstance().getString(R.string.device_longitude) + location.getLng() + ", "
                        + AppContext.getInstance().getString(R.string.device_latitude) + location.getLat();
            }
            if (StringUtils.isBlank(locationDesc))
                locationDesc = AppContext.getInstance().getString(R.string.care_unknown);

            // Compares against the current entry's raw landmark, not the null-mapped one, and
            // equalsIgnoreCase of null is false. So Park followed by park merges, while two
            // consecutive entries without a landmark give two Foots. foot is non-null here because
            // landmark is set only after a Foot exists.
            if (landmark != null && landmark.equalsIgnoreCase(location.getLandmark())) {
                //合并进入相同位置的时间段
                foot.setEndState(location.getTime());
                foot.setEndTime(DataFormat.timeToMillis(location.getTime()));
            } else {
                //旧路径结束，开始记录新路径
                if (foot != null) {
                    footList.add(foot);
                }
                // A new Foot starts and ends at this entry's time, so a run of a single entry has
                // a zero-length span.
                foot = new Foot();
                foot.setLandmark(currentLandmark);

                foot.setAddress(location.getAddress());
                foot.setLocationDesc(locationDesc);

                foot.setLat(location.getLat());
                foot.setLng(location.getLng());

                foot.setStartState(location.getTime());
                foot.setStartTime(DataFormat.timeToMillis(location.getTime()));

                foot.setEndState(location.getTime());
                foot.setEndTime(DataFormat.timeToMillis(location.getTime()));
            }
            landmark = currentLandmark;
        }
        //最后一个路径记录结束
        if (foot != null && locationList.size() > 0) {
            // The loop adds a Foot only when the next one begins, so the pending last Foot is
            // closed at the final entry's time and added here.
            DeviceLocation location = locationList.get(locationList.size() - 1);

            foot.setEndState(location.getTime());
            foot.setEndTime(DataFormat.timeToMillis(location.getTime()));

            footList.add(foot);
        }

        // Output follows input order with no sorting, so a landmark that reappears after a
        // different one opens a fresh Foot.
        return footList;
    }
}
