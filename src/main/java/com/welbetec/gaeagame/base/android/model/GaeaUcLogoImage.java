/*
 * Mutable holder that pairs an int logo name and resource id with an optional URL, red-point flag
 * and position, all exposed through getters and setters with no checks.
 */
package com.welbetec.gaeagame.base.android.model;

public class GaeaUcLogoImage {
    private int logoName;
    private int resourceId;
    private String url;
    private boolean isShowRedPoint;
    private int position;

    /**
     * Leaves every field at its default: url null, the flag false and both position and the ints
     * 0.
     */
    public GaeaUcLogoImage() {

    }

    /**
     * Sets only the two ints, so url stays null, the flag false and position 0.
     */
    public GaeaUcLogoImage(int logoName,int resourceId) {
        this.logoName = logoName;
        this.resourceId = resourceId;
    }

    /**
     * Sets all five fields; the assignment order differs from the argument order, which has no
     * effect.
     */
    public GaeaUcLogoImage(int logoName,int resourceId,String url,boolean isShowRedPoint,int position) {
        this.logoName = logoName;
        this.resourceId = resourceId;
        this.url = url;
        this.position = position;
        this.isShowRedPoint = isShowRedPoint;
    }

    public int getLogoName() {
        return logoName;
    }

    public void setLogoName(int logoName) {
        this.logoName = logoName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowRedPoint() {
        return isShowRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        isShowRedPoint = showRedPoint;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
