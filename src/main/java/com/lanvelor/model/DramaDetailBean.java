package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Detail of one drama from the VOD API: texts, images, recommendations (dramaVos) and its
 * videos (videoInfos, one per episode).
 */
public class DramaDetailBean {

    private String backgroundImg;
    private String albumTitle;
    private String name;
    private String posterpath;
    private String fanartpath;
    private String plot;
    private String premiered;
    /**
     * Running time in minutes.
     */
    private int duration;
    private int dolby;
    private String director;
    private String genres;
    private String labels;
    /**
     * Plain text, or a JSON object with a name.
     */
    private String actors;
    /**
     * A number as text.
     */
    private String rating;
    private List<NewDramaInfo> dramaVos;
    /**
     * One entry per episode, kept in the order the reply gives them.
     */
    private List<VideoInfosDTO> videoInfos;

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getName() {
        return name;
    }

    public String getPosterpath() {
        return posterpath;
    }

    public String getFanartpath() {
        return fanartpath;
    }

    public String getPlot() {
        return plot;
    }

    public String getPremiered() {
        return premiered;
    }

    public int getDuration() {
        return duration;
    }

    public int getDolby() {
        return dolby;
    }

    public String getDirector() {
        return director;
    }

    public String getGenres() {
        return genres;
    }

    public String getLabels() {
        return labels;
    }

    public String getActors() {
        return actors;
    }

    public String getRating() {
        return rating;
    }

    public List<NewDramaInfo> getDramaVos() {
        return dramaVos;
    }

    public List<VideoInfosDTO> getVideoInfos() {
        return videoInfos;
    }

    /**
     * One video (episode) of a drama, passed to the player as a Parcelable. type 1 is a film
     * without episodes.
     */
    public static class VideoInfosDTO implements Parcelable {
        private String p2purl;
        private int season;
        private int episode;
        /**
         * e.g. base ".../thumbs" gives ".../thumbs/3.jpg" for thumbnail 3.
         */
        private String thumbs;
        /**
         * 1 marks a film without episodes, so season and episode then carry no episode numbering.
         */
        private int type;

        /**
         * Public no-argument constructor beside the Parcel one, so instances can be made without a
         * Parcel.
         */
        public VideoInfosDTO() {
            super();
        }

        public String getP2purl() {
            return p2purl;
        }

        public void setP2purl(String p2purl) {
            this.p2purl = p2purl;
        }

        public int getSeason() {
            return season;
        }

        public int getEpisode() {
            return episode;
        }

        /**
         * Base address of the seek thumbnails ("/<n>.jpg" is appended).
         */
        public String getThumbs() {
            return thumbs;
        }

        public int getType() {
            return type;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        /**
         * The write order here must match the read order in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.p2purl);
            dest.writeInt(this.season);
            dest.writeInt(this.episode);
            dest.writeString(this.thumbs);
            dest.writeInt(this.type);
        }

        /**
         * Reads in the order writeToParcel wrote: string, int, int, string, int. Reordering one
         * side shifts every later field into the wrong one.
         */
        protected VideoInfosDTO(Parcel in) {
            this.p2purl = in.readString();
            this.season = in.readInt();
            this.episode = in.readInt();
            this.thumbs = in.readString();
            this.type = in.readInt();
        }

        /**
         * Required by Parcelable; Android uses it to rebuild the object on the receiving side.
         */
        public static final Creator<VideoInfosDTO> CREATOR = new Creator<VideoInfosDTO>() {
            @Override
            public VideoInfosDTO createFromParcel(Parcel source) {
                return new VideoInfosDTO(source);
            }

            @Override
            public VideoInfosDTO[] newArray(int size) {
                // Array factory for typed-array reads; its entries start as null.
                return new VideoInfosDTO[size];
            }
        };
    }
}
