/*
 * Models an advertisement reply: a close flag plus one cover AdInfo with title, image, link,
 * click_image, duration and show, converted to and from JSON with Gson. entity2Json and
 * json2Entity each build a new Gson instance and map fields by their own names. Both print the
 * stack trace and return null instead of throwing when conversion fails, so callers must check for
 * null.
 */
package com.fentarex.niu.entity;

import com.google.gson.Gson;

public class AdObject extends BaseResponse {

    private Integer close;
    private AdInfo cover;


    /**
     * AD_SKIP and AD_SHOW are the 0 and 1 values documented on AdInfo.show; AD_OPEN and AD_CLOSE
     * use the same two numbers for close.
     */
    public static final int AD_OPEN = 0;
    public static final int AD_CLOSE = 1;

    public static final int AD_SKIP = 0;
    public static final int AD_SHOW = 1;

    public Integer getClose() {
        return close;
    }

    public AdInfo getCover() {
        return cover;
    }




    public void setClose(Integer close) {
        this.close = close;
    }

    public void setCover(AdInfo cover) {
        this.cover = cover;
    }

    public class AdInfo {

        private String ad_title;
        // 广告图片地址
        private String image;

        /**
         * 广告点击连接
         */
        private String link;

        /**
         * 广告展示时长
         */
        private Integer duration;

        /**
         * 是否显示
         * 0 跳过
         * 1 展示
         */
        private Integer show;

        public String getAd_title() {
            return ad_title;
        }

        public void setAd_title(String ad_title) {
            this.ad_title = ad_title;
        }

        /**
         * Gson reads and writes the click_image field directly, so the JSON key is click_image
         * even though the setter is named setClick_img.
         */
        public String getClick_image() {
            return click_image;
        }

        public void setClick_img(String click_image) {
            this.click_image = click_image;
        }

        /**
         * 点击广告连接
         */
        private String click_image;
        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public Integer getDuration() {
            return duration;
        }

        public Integer getShow() {
            return show;
        }


        public void setImage(String image) {
            this.image = image;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public void setShow(Integer show) {
            this.show = show;
        }
    }


    public String entity2Json()
    {
        String jsonString = null;
        try
        {
            Gson gson = new Gson();
            jsonString = gson.toJson(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return jsonString;
    }

    public static AdObject json2Entity(String jsonStr)
    {
        // Fields missing from the JSON stay null because every member is a boxed or object type. A
        // malformed string gives null rather than an exception.
        AdObject baseResult = null;
        try
        {
            Gson gson = new Gson();
            baseResult = gson.fromJson(jsonStr, AdObject.class);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return baseResult;
    }
}
