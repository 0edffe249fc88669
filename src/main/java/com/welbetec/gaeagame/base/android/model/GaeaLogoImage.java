/*
 * Holds two int values, a logo name and a resource id, which the constructor sets and the setters
 * can change with no validation.
 */
package com.welbetec.gaeagame.base.android.model;

public class GaeaLogoImage {
    private int logoName;
    private int resourceId;

    public GaeaLogoImage(int logoName,int resourceId) {
        this.logoName = logoName;
        this.resourceId = resourceId;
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


}
