/*
 * Holds a fixed pixel position, set once in the constructor, plus an optional location record the
 * trip animations can attach later.
 */
package com.fentarex.niu.ui.ebicycle;

import com.fentarex.niu.entity.MyStorkeLocationBean;

/**
 * A point on screen (pixels) used by the trip animations, optionally with the track location it
 * stands for.
 */
public class MyStrokePoint {

    private float x;
    private float y;
    /**
     * Null until setMsl is called; the constructor only sets x and y.
     */
    private MyStorkeLocationBean msl;

    public MyStrokePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public MyStorkeLocationBean getMsl() {
        return msl;
    }

    public void setMsl(MyStorkeLocationBean msl) {
        this.msl = msl;
    }
}
