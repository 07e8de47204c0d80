/*
 * Holds image URLs for three screens (main, inspect and lock), each in a 2x and a 3x variant, and
 * picks one URL by mode and screen density. Both pickers read the device dpi through
 * PhoneInfoUtils.getDpi and count anything above 320 as high density, which favours the 3x
 * variant. The EB_IMG_MODE_* constants choose which of the three pairs is consulted.
 * getRightImgUrl returns the matching variant as is, while getImgUrl falls back to the other
 * variant when the preferred one is empty.
 */
package com.fentarex.niu.entity.ebicycle;

import android.app.Activity;

import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;

/**
 * ebicycle开锁或者检查页面的图片
 */
public class EbicycleImgObject extends BaseResponse {

    /**
     * images : {"img2x_main": "", "img3x_main": "", "img2x_inspect": "",
     * "img3x_inspect": "", "img2x_lock": "", "img3x_lock": ""}
     */

    private EbicycleImg images;

    /* ********** 本地常量 *********** */
    public static final int EB_IMG_MODE_MAIN = 0;
    /**
     * These are the only mode values the two switches handle. Any other int matches no case, so
     * both pickers return null.
     */
    public static final int EB_IMG_MODE_CHECK = 1;
    public static final int EB_IMG_MODE_LOCK = 2;


    public EbicycleImg getImages() {
        return images;
    }

    public void setImages(EbicycleImg images) {
        this.images = images;
    }

    /**
     * Non-static inner class, so creating one outside EbicycleImgObject needs an enclosing
     * instance.
     */
    public class EbicycleImg {
        private String img2x_main;
        private String img3x_main;

        private String img2x_inspect;
        private String img3x_inspect;

        private String img2x_lock;
        private String img3x_lock;

        public String getImg2x_main() {
            return img2x_main;
        }

        public String getImg3x_main() {
            return img3x_main;
        }

        public String getImg2x_inspect() {
            return img2x_inspect;
        }

        public String getImg3x_inspect() {
            return img3x_inspect;
        }

        public String getImg2x_lock() {
            return img2x_lock;
        }

        public String getImg3x_lock() {
            return img3x_lock;
        }

        public void setImg2x_main(String img2x_main) {
            this.img2x_main = img2x_main;
        }

        public void setImg3x_main(String img3x_main) {
            this.img3x_main = img3x_main;
        }

        public void setImg2x_inspect(String img2x_inspect) {
            this.img2x_inspect = img2x_inspect;
        }

        public void setImg3x_inspect(String img3x_inspect) {
            this.img3x_inspect = img3x_inspect;
        }

        public void setImg2x_lock(String img2x_lock) {
            this.img2x_lock = img2x_lock;
        }

        public void setImg3x_lock(String img3x_lock) {
            this.img3x_lock = img3x_lock;
        }

        /**
         * Strict pick: returns exactly the variant for the density, even if that string is null or
         * empty. For example, dpi 480 in lock mode returns img3x_lock whatever img2x_lock holds.
         */
        public String getRightImgUrl(int mode, Activity mContext) {
            String url = null;
            // The test is strictly greater than 320, so a device that reports exactly 320 is
            // treated as low density and gets the 2x URL.
            boolean isHighDensity = PhoneInfoUtils.getDpi(mContext) > 320;
            switch (mode) {
                case EB_IMG_MODE_MAIN:
                    url = isHighDensity ? img3x_main : img2x_main;
                    break;
                case EB_IMG_MODE_CHECK:
                    url = isHighDensity ? img3x_inspect : img2x_inspect;
                    break;
                case EB_IMG_MODE_LOCK:
                    url = isHighDensity ? img3x_lock : img2x_lock;
                    break;
            }

            return url;
        }

        /**
         * 优先显示2x图，如果2x图为空显示3x图，3x同理
         */
        public String getImgUrl(int mode, Activity mContext) {
            // Same mode switch as getRightImgUrl, but each branch passes both variants to the
            // helper so an empty one can be replaced; an unknown mode still yields null.
            String url = null;
            boolean isHighDensity = PhoneInfoUtils.getDpi(mContext) > 320;
            switch (mode) {
                case EB_IMG_MODE_MAIN:
                    url = getImgUrl(isHighDensity, img2x_main, img3x_main);
                    break;
                case EB_IMG_MODE_CHECK:
                    url = getImgUrl(isHighDensity, img2x_inspect, img3x_inspect);
                    break;
                case EB_IMG_MODE_LOCK:
                    url = getImgUrl(isHighDensity, img2x_lock, img3x_lock);
                    break;
            }
            return url;
        }

        /**
         * Reuses url2x as the result. High density takes url3x only if StringUtils.isEmpty rejects
         * it not, otherwise it keeps url2x even when that is empty. Low density keeps url2x unless
         * it is empty, then takes url3x. Example: high density with url2x "a" and url3x null gives
         * "a"; low density with url2x null and url3x "b" gives "b".
         */
        private String getImgUrl(boolean isHighDensity, String url2x, String url3x) {
            if (isHighDensity) {
                if (!StringUtils.isEmpty(url3x))
                    url2x = url3x;
            } else {
                url2x = !StringUtils.isEmpty(url2x) ? url2x : url3x;
            }
            return url2x;
        }
    }
}
