/*
 * Response that carries an uploaded photo as three bitmaps: small, medium and large.
 */
package com.fentarex.niu.entity;

import android.graphics.Bitmap;

public class PhotoUploadResult extends BaseResponse {

    /**
     * The class never scales the bitmaps itself; these 96, 64 and 48 values are only exposed for
     * callers that produce or lay out the three images.
     */
    public static final int SIZE_LARGE = 96;
    public static final int SIZE_MEDIUM = 64;
    public static final int SIZE_SMALL = 48;

    private Bitmap smallPhoto;
    private Bitmap mediumPhoto;
    private Bitmap largePhoto;

    public Bitmap getSmallPhoto() {
        return smallPhoto;
    }

    public void setSmallPhoto(Bitmap smallPhoto) {
        this.smallPhoto = smallPhoto;
    }

    public Bitmap getMediumPhoto() {
        return mediumPhoto;
    }

    public void setMediumPhoto(Bitmap mediumPhoto) {
        this.mediumPhoto = mediumPhoto;
    }

    public Bitmap getLargePhoto() {
        return largePhoto;
    }

    public void setLargePhoto(Bitmap largePhoto) {
        this.largePhoto = largePhoto;
    }
}
