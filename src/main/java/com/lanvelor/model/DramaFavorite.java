/*
 * Describes one favourite drama as a mutable bean kept as a row of that table, with the same
 * columns as DramaHistory except that score is missing and favtype is added.
 */
package com.lanvelor.model;

/**
 * A favourite drama, a row of the FinalDb table DramaFavorite (id is the primary key), filed
 * under the folder favtype. dolby, mtrack, msub and resolution come with the version 2
 * upgrade, favtype with version 3.
 */
public class DramaFavorite {
    /**
     * The primary key has no getter or setter in this class, so Java code using this type can
     * neither read nor set it.
     */
    private int id;
    private int dramaid;
    private String dramaname;
    private String image;
    private int videotype;
    /**
     * season, num, seek, cateid and date have setters but no getters, so values written to them
     * cannot be read back through this class.
     */
    private int season;
    private int num;
    private int seek;
    private String rtval;
    private int cateid;
    private String date;
    /**
     * These four fields are 0 in a new object until their setters are called.
     */
    private int dolby;
    private int mtrack;
    private int msub;
    private int resolution;
    /**
     * Name of the favourites folder.
     */
    private String favtype;

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public String getDramaname() {
        return dramaname;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDolby() {
        return dolby;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public int getMtrack() {
        return mtrack;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public int getMsub() {
        return msub;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getFavtype() {
        return favtype;
    }

    /**
     * Stored as given; no check rejects null, empty or repeated folder names.
     */
    public void setFavtype(String favtype) {
        this.favtype = favtype;
    }
}
