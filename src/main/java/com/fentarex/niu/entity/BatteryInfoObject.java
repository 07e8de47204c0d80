/*
 * Holds battery data from a BaseResponse-derived reply: energy and charge as integers, power and
 * reduce as floats, and a list of Voltage samples, each pairing an integer time with a float vol
 * reading.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class BatteryInfoObject extends BaseResponse {
    private Integer energy;
    private Float power;
    private Integer charge;
    private Float reduce;
    /**
     * Every member is a boxed type, so any value that was never set is null rather than 0. Check
     * before unboxing: assigning getEnergy() to an int throws a NullPointerException when energy
     * is null.
     */
    private List<Voltage>  voltage;


    public Integer getEnergy() {
        return energy;
    }

    public Float getPower() {
        return power;
    }

    public Integer getCharge() {
        return charge;
    }

    public Float getReduce() {
        return reduce;
    }

    public List<Voltage> getVoltage() {
        return voltage;
    }


    public void setEnergy(Integer energy) {
        this.energy = energy;
    }

    public void setCharge(Integer charge) {
        this.charge = charge;
    }

    public void setReduce(Float reduce) {
        this.reduce = reduce;
    }

    public void setVoltage(List<Voltage> voltage) {
        this.voltage = voltage;
    }

    public void setPower(Float power) {
        this.power = power;
    }

    public class  Voltage {
        private Integer time;
        private Float vol;

        public Integer getTime() {
            return time;
        }

        public Float getVol() {
            return vol;
        }


        public void setTime(Integer time) {
            this.time = time;
        }

        public void setVol(Float vol) {
            this.vol = vol;
        }
    }
}
