package com.lanvelor.model;

/**
 * A live channel category as the app keeps it: id, names, password and sort order.
 */
public class LiveCateInfo {
    /**
     * Equals ChannelTypes.Classify.FAVORITE for the favourite category.
     */
    private int cateid;
    private String classify;
    private String classify_cn;
    /**
     * JSON object of the category name keyed by language.
     */
    private String classify_json;
    private String pwd;
    private int seq;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getClassify_cn() {
        return classify_cn;
    }

    public void setClassify_cn(String classify_cn) {
        this.classify_cn = classify_cn;
    }

    public String getClassify_json() {
        return classify_json;
    }

    /**
     * Takes the JSON text itself; pick the name for a language only after parsing it.
     */
    public void setClassify_json(String classify_json) {
        this.classify_json = classify_json;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
