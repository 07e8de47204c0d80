/*
 * One banner of the recharge screen: an image reference and the link it leads to, both plain
 * strings set from outside.
 */
package com.fentarex.niu.entity;

/**
 * A banner of the recharge screen: its image and the link it opens.
 */
public class RechargeImageInfo {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
