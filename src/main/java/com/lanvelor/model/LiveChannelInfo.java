/*
 * Describes one live channel with display fields, category, EPG address and a raw URL string.
 * getUrl parses that string with Gson into a list of ChannelUrlItem entries, while getStringUrl
 * returns the text unchanged. The class is Serializable and supports a shallow clone.
 */
package com.lanvelor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class LiveChannelInfo implements Serializable, Cloneable {
    /**
     * The list position and the favourites position both start at 0 until a caller assigns them.
     */
    private int index = 0;
    private int favIndex = 0;
    private String id;
    private String dname;
    private String alias;
    private String ico;
    private String url;
    private String hd;
    private int classifyId;
    private String seq;
    private String type;
    private String note;
    private String epgurl;
    private int pbid;


    public String getAlias() {
        return alias;
    }


    public int getClassifyId() {
        return classifyId;
    }

    public String getDname() {
        return dname;
    }


    public String getEpgurl() {
        return epgurl;
    }
    public int getFavIndex() {
        return favIndex;
    }

    public String getHd() {
        return hd;
    }

    public String getIco() {
        return ico;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getNote() {
        return note;
    }

    public int getPbid() {
        return pbid;
    }


    public String getSeq() {
        return seq;
    }

    /**
     * Returns the stored text as given, with no parsing.
     */
    public String getStringUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * Parses on every call and returns a new list each time. If the text is not valid JSON for a
     * list, the exception is swallowed and null comes back. Gson also returns null for null input.
     */
    public List<ChannelUrlItem> getUrl() {
        List<ChannelUrlItem> list = null;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChannelUrlItem objects rather than untyped maps.
            list = new Gson().fromJson(url, new TypeToken<List<ChannelUrlItem>>() {}.getType());
        } catch (Exception ignored) {

        }
        return list;
    }


    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public void setFavIndex(int favIndex) {
        this.favIndex = favIndex;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String encodeUrl) {
        this.url = encodeUrl;
    }

    /**
     * Relies on Object.clone, so the copy gets the same field values. Its String fields point at
     * the same immutable strings as the original.
     */
    @Override
    public LiveChannelInfo clone() throws CloneNotSupportedException {
        return (LiveChannelInfo) super.clone();
    }

    public LiveChannelInfo() {
        super();
    }
    /**
     * Sets only id. index and favIndex keep their field initialisers of 0.
     */
    public LiveChannelInfo(String id) {
        this.id = id;
    }
}
