/*
 * Carries the data needed to start a playback: a start time, category id, alias, id and EPG
 * address. It is Parcelable, and writeToParcel and the protected Parcel constructor must keep the
 * same five-field order.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayBackBean implements Parcelable {
    private long startTime;
    private int classifyId;
    private String alias;
    private String id;
    private String epgurl;

    public PlayBackBean() {
        super();
    }

    public String getAlias() {
        return alias;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes startTime as a long and classifyId as an int, then the three strings. The Parcel
     * constructor must read with matching types in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeInt(this.classifyId);
        dest.writeString(this.alias);
        dest.writeString(this.id);
        dest.writeString(this.epgurl);
    }

    /**
     * Rebuilds the bean positionally. Reading an int where a long was written would shift every
     * later field.
     */
    protected PlayBackBean(Parcel in) {
        this.startTime = in.readLong();
        this.classifyId = in.readInt();
        this.alias = in.readString();
        this.id = in.readString();
        this.epgurl = in.readString();
    }

    /**
     * Android locates this field by name to rebuild PlayBackBean instances and typed arrays from
     * parcels.
     */
    public static final Creator<PlayBackBean> CREATOR = new Creator<PlayBackBean>() {
        @Override
        public PlayBackBean createFromParcel(Parcel source) {
            return new PlayBackBean(source);
        }

        @Override
        public PlayBackBean[] newArray(int size) {
            return new PlayBackBean[size];
        }
    };
}
