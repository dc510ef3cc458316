package com.lanvelor.model;

/**
 * Drama summary of the older home page API. image starts as a relative path; the home reply's
 * initData prefixes it with the base address.
 */
public class DramaInfo {
    private String dname;
    private String rdate;
    private String rtval;
    /**
     * Relative until the home reply's initData adds the base address; read it as a full address
     * only after that.
     */
    private String image;
    private int dolby;
    private int resolution;
    private int msub;
    private int mtrack;

    public String getDname() {
        return dname;
    }

    public String getRdate() {
        return rdate;
    }

    public String getRtval() {
        return rtval;
    }

    public String getImage() {
        return image;
    }

    /**
     * Used by initData to replace the relative path with the full address.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public int getDolby() {
        return dolby;
    }

    public int getResolution() {
        return resolution;
    }

    public int getMsub() {
        return msub;
    }

    public int getMtrack() {
        return mtrack;
    }
}
