package com.lanvelor.model;

/**
 * Watch history of one drama, a row of the FinalDb table DramaHistory (id is the primary key):
 * the episode last played (season, num) with the position reached (seek) and the drama's
 * summary. dolby, mtrack, msub and resolution are the columns added by the version 2 upgrade.
 */
public class DramaHistory {
    /**
     * Primary key of the DramaHistory table; with no getter or setter, this class never sets it.
     */
    private int id;
    private int dramaid;
    private String dramaname;
    private String image;
    private int videotype;
    /**
     * season and num together name the last-played episode that seek belongs to.
     */
    private int season;
    private int num;
    /**
     * Position reached, in seconds.
     */
    private int seek;
    /**
     * Set only; the class offers no getter for score.
     */
    private float score;
    private String rtval;
    /**
     * "yyyy-MM-dd HH:mm:ss" of the last play.
     */
    private String date;
    /**
     * These four came with the version 2 upgrade; rows from before it predate them.
     */
    private int dolby;
    private int mtrack;
    private int msub;
    private int resolution;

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

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSeek() {
        return seek;
    }

    /**
     * Seconds, e.g. 125 for 2:05 into the episode.
     */
    public void setSeek(int seek) {
        this.seek = seek;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public String getDate() {
        return date;
    }

    /**
     * Keep the "yyyy-MM-dd HH:mm:ss" form, which sorts in time order as plain text.
     */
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
}
