/*
 * Extends a screen point with a segment length and two running track lengths. All three start at 0
 * and change only through their setters, so the code that builds a track must fill them in before
 * they are read.
 */
package com.fentarex.niu.ui.ebicycle;

/**
 * A point of a track on screen (pixels) with the length of the segment ending at it (L) and the
 * track length before (Sl) and after (El) that segment, so an animation can find the point at
 * any fraction of the whole track.
 */
public class MyStrokePoint1 extends MyStrokePoint {

    private float l;
    private float sl;
    /**
     * Nothing in this class keeps l, sl and el consistent with each other; the caller sets all
     * three.
     */
    private float el;

    public MyStrokePoint1(float x, float y) {
        super(x, y);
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
}
