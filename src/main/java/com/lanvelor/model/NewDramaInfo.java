/*
 * Models a drama card that Android can pass between components as a Parcelable. writeToParcel and
 * the protected Parcel constructor move the same fourteen fields in the same order, and CREATOR
 * rebuilds instances from a Parcel through that constructor.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewDramaInfo implements Parcelable {

    private String albumTitle;
    private int contentId;
    private int id;
    private String posterpath;
    private String name;
    private int type;
    private int msub;
    private String rating;
    private int is3d;
    private int resolution;
    private int have_4k;
    private int mtrack;
    private int dolby;
    private String fanartpath;


    public NewDramaInfo() {
        super();
    }


    // Always reports no Dolby support, whatever value was stored
    public int getDolby() {
        return 0;
    }
    /**
     * Stores the value, and writeToParcel carries it across a parcel, even though getDolby ignores
     * it.
     */
    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHave_4k() {
        return have_4k;
    }

    public void setHave_4k(int have_4k) {
        this.have_4k = have_4k;
    }

    public int getIs3d() {
        return is3d;
    }

    public void setIs3d(int is3d) {
        this.is3d = is3d;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosterpath() {
        return posterpath;
    }

    public void setPosterpath(String posterpath) {
        this.posterpath = posterpath;
    }

    public String getFanartpath() {
        return fanartpath;
    }

    public void setFanartpath(String fanartpath) {
        this.fanartpath = fanartpath;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. If one field is
     * moved, every later read gets the wrong value, because the parcel stores values by position,
     * not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.msub);
        dest.writeString(this.rating);
        dest.writeInt(this.is3d);
        dest.writeInt(this.type);
        dest.writeInt(this.resolution);
        dest.writeInt(this.have_4k);
        dest.writeString(this.albumTitle);
        dest.writeString(this.fanartpath);
        dest.writeInt(this.id);
        dest.writeInt(this.mtrack);
        dest.writeString(this.posterpath);
        // Writes the stored field directly rather than through getDolby, so the original value
        // survives the round trip.
        dest.writeInt(this.dolby);
        dest.writeString(this.name);
        dest.writeInt(this.contentId);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them: msub, rating, is3d, type,
     * resolution, have_4k, albumTitle, fanartpath, id, mtrack, posterpath, dolby, name, contentId.
     */
    protected NewDramaInfo(Parcel in) {
        this.msub = in.readInt();
        this.rating = in.readString();
        this.is3d = in.readInt();
        this.type = in.readInt();
        this.resolution = in.readInt();
        this.have_4k = in.readInt();
        this.albumTitle = in.readString();
        this.fanartpath = in.readString();
        this.id = in.readInt();
        this.mtrack = in.readInt();
        this.posterpath = in.readString();
        this.dolby = in.readInt();
        this.name = in.readString();
        this.contentId = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling. newArray lets it size typed
     * arrays.
     */
    public static final Creator<NewDramaInfo> CREATOR = new Creator<NewDramaInfo>() {
        @Override
        public NewDramaInfo createFromParcel(Parcel source) {
            return new NewDramaInfo(source);
        }

        @Override
        public NewDramaInfo[] newArray(int size) {
            return new NewDramaInfo[size];
        }
    };
}
