/*
 * Holds a list of trips, each described by the server as tripid, begin, end and mileage. Each trip
 * also carries int fields outside that payload: a trip start and end, two contains flags, and a
 * foot start and end index. These change only through their setters. The class computes no values;
 * it stores what parsing or other code assigns.
 */
package com.fentarex.niu.entity.ebicycle;

import com.fentarex.niu.entity.BaseResponse;

import java.util.List;

/**
 * Trip的对象
 * <p>
 * trips: [{tripid, begin, end, mileage}, ...]
 */
public class EbicycleFootTripObject extends BaseResponse {
    private List<FootTrip> trips;

    public List<FootTrip> getTrips() {
        return trips;
    }

    public void setTrips(List<FootTrip> trips) {
        this.trips = trips;
    }

    /**
     * Non-static inner class, so code outside EbicycleFootTripObject needs an enclosing instance
     * to create one (outer.new FootTrip()).
     */
    public class FootTrip {
        /**
         * 骑行id
         */
        private Integer tripid;
        /**
         * 开始时间戳
         */
        private Integer begin;
        /**
         * 结束时间戳
         */
        private Integer end;
        /**
         * 该骑行段骑行里程
         */
        private Float mileage;

        /**
         * These fields are not part of the listed trip payload. tripStart and tripEnd hold 0 and
         * both flags hold false until their setters run.
         */
        private int tripStart;
        private int tripEnd;
        private boolean containsFirstFoot;
        private boolean containsLastFoot;

        /**
         * -1 means no index has been assigned yet. getFootStartIndex and getFootEndIndex return -1
         * until their setters run, so using the result directly as a list index would throw.
         */
        private int footStartIndex = -1;
        private int footEndIndex = -1;

        public Integer getTripid() {
            return tripid;
        }

        public Integer getBegin() {
            return begin;
        }

        public Integer getEnd() {
            return end;
        }

        public Float getMileage() {
            return mileage;
        }

        public void setTripid(Integer tripid) {
            this.tripid = tripid;
        }

        public void setBegin(Integer begin) {
            this.begin = begin;
        }

        public void setEnd(Integer end) {
            this.end = end;
        }

        public void setMileage(Float mileage) {
            this.mileage = mileage;
        }

        public int getFootStartIndex() {
            return footStartIndex;
        }

        public int getFootEndIndex() {
            return footEndIndex;
        }

        public void setFootStartIndex(int footStartIndex) {
            this.footStartIndex = footStartIndex;
        }

        public void setFootEndIndex(int footEndIndex) {
            this.footEndIndex = footEndIndex;
        }

        public int getTripStart() {
            return tripStart;
        }

        public int getTripEnd() {
            return tripEnd;
        }

        public void setTripStart(int tripStart) {
            this.tripStart = tripStart;
        }

        public void setTripEnd(int tripEnd) {
            this.tripEnd = tripEnd;
        }

        public boolean getContainsLastFoot() {
            return containsLastFoot;
        }

        public void setContainsLastFoot(boolean containsLastFoot) {
            this.containsLastFoot = containsLastFoot;
        }

        public boolean getContainsFirstFoot() {
            return containsFirstFoot;
        }

        public void setContainsFirstFoot(boolean containsFirstFoot) {
            this.containsFirstFoot = containsFirstFoot;
        }
    }
}
