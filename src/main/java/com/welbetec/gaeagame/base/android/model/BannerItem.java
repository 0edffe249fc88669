/*
 * Plain mutable holder for a banner's image URL, link URL, image resource id and show position,
 * each read and written through its own getter and setter with no checks.
 */
package com.welbetec.gaeagame.base.android.model;

public class BannerItem {
    private String imageURL;
    private String linkURL;
    /**
     * Both int fields stay 0 until their setters are called, and both strings stay null.
     */
    private int imageResouceId;
    private int showPosition;

    public String getImageURL() {
        return imageURL;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public int getImageResouceId() {
        return imageResouceId;
    }

    public void setImageResouceId(int imageResouceId) {
        this.imageResouceId = imageResouceId;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }
}
