/*
 * Response for a single ride. It combines a Summary of the ride's totals, a Data block of
 * timestamp and speed arrays, and three boxed ids (mileid, lastid, nextid). Neither constructor
 * sets the ids; the two-argument one fills only summary and data. Every field and nested field is
 * boxed or an object reference, so anything the source omitted reads back as null.
 */
package com.fentarex.niu.entity.ebicycle;

import com.fentarex.niu.entity.BaseResponse;

/**
 * 骑行的对象
 * data是指速度数组
 */
public class EbicycleTripObject extends BaseResponse {
    private Summary summary;
    private Data data;
    /**
     * The three ids stay null until their setters run. Nothing in this class relates them to each
     * other or to summary and data.
     */
    private Integer mileid;
    private Integer lastid;
    private Integer nextid;

    /**
     * Leaves every field null; used when the fields are filled afterwards through setters.
     */
    public EbicycleTripObject() {
    }

    /**
     * Stores both references as given, without copying them or checking them for null.
     */
    public EbicycleTripObject(Summary summary, Data data) {
        this.summary = summary;
        this.data = data;
    }

    public Summary getSummary() {
        return summary;
    }

    public Data getData() {
        return data;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Integer getMileid() {
        return mileid;
    }

    public Integer getLastid() {
        return lastid;
    }

    public void setMileid(Integer mileid) {
        this.mileid = mileid;
    }

    public void setLastid(Integer lastid) {
        this.lastid = lastid;
    }

    public Integer getNextid() {
        return nextid;
    }

    public void setNextid(Integer nextid) {
        this.nextid = nextid;
    }

    /**
     * Non-static inner class, so creating one outside EbicycleTripObject needs an enclosing
     * instance. date, time, begin and end are Integer; mileage, averspd and power are Float.
     * consum is an Integer, so unlike the Float energy in EbicycleDistanceObject it cannot hold a
     * fractional value.
     */
    public class Summary {
        /**
         * 日期
         */
        private Integer date;
        /**
         * 骑行描述
         */
        private String dcpt;
        /**
         * 骑行时长
         */

        private Integer time;
        /**
         * 称号
         */
        private String honour;
        /**
         * 开始时间
         */
        private Integer begin;
        /**
         * 结束时间
         */
        private Integer end;
        /**
         * 骑行里程
         */
        private Float mileage;
        /**
         * 平均速度
         */
        private Float averspd;
        /**
         * 消耗能量
         */
        private Integer consum;
        /**
         * 功率
         */
        private Float power;

        public Integer getDate() {
            return date;
        }

        public String getHonour() {
            return honour;
        }

        public String getDcpt() {
            return dcpt;
        }

        public Integer getTime() {
            return time;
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

        public Float getAverspd() {
            return averspd;
        }

        public Integer getConsum() {
            return consum;
        }

        public Float getPower() {
            return power;
        }

        public void setDate(Integer date) {
            this.date = date;
        }

        public void setHonour(String honour) {
            this.honour = honour;
        }

        public void setDcpt(String dcpt) {
            this.dcpt = dcpt;
        }

        public void setTime(Integer time) {
            this.time = time;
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

        public void setAverspd(Float averspd) {
            this.averspd = averspd;
        }

        public void setConsum(Integer consum) {
            this.consum = consum;
        }

        public void setPower(Float power) {
            this.power = power;
        }
    }

    /**
     * Two arrays read together as a series. Entries are paired only by their position, so reading
     * speed[i] for each timestamps[i] relies on both arrays being non-null and the same length.
     * Neither is checked here.
     */
    public class Data {
        private Integer[] timestamps;
        private Float[] speed;

        public Integer[] getTimestamps() {
            return timestamps;
        }

        public Float[] getSpeed() {
            return speed;
        }

        public void setTimestamps(Integer[] timestamps) {
            this.timestamps = timestamps;
        }

        public void setSpeed(Float[] speed) {
            this.speed = speed;
        }
    }
}
