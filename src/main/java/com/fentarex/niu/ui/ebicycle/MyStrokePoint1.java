package com.fentarex.niu.ui.ebicycle;

import com.fentarex.niu.entity.MyStorkeLocationBean;

/**
 * A point of a track on screen (pixels) with the length of the segment ending at it (L) and the
 * track length before (Sl) and after (El) that segment, so an animation can find the point at
 * any fraction of the whole track.
 */
public class MyStrokePoint1 {

    private float x;
    private float y;
    private float l;
    private float sl;
    private float el;
    private MyStorkeLocationBean msl;

    public MyStrokePoint1(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getL() {
        return l;
    }

    public void setL(float l) {
        this.l = l;
    }

    public float getSl() {
        return sl;
    }

    public void setSl(float sl) {
        this.sl = sl;
    }

    public float getEl() {
        return el;
    }

    public void setEl(float el) {
        this.el = el;
    }

    public MyStorkeLocationBean getMsl() {
        return msl;
    }

    public void setMsl(MyStorkeLocationBean msl) {
        this.msl = msl;
    }
}
