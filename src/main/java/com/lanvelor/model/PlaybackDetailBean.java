/*
 * Models one day of playback listings: day and week labels plus a list of entries, each with a
 * drama id, an hour string, a link and a name.
 */
package com.lanvelor.model;

import java.util.List;

public class PlaybackDetailBean {

    private String day;
    private String week;
    private List<CmsDramaInfoVosDTO> cmsDramaInfoVos;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public List<CmsDramaInfoVosDTO> getCmsDramaInfoVos() {
        return cmsDramaInfoVos;
    }

    public void setCmsDramaInfoVos(List<CmsDramaInfoVosDTO> cmsDramaInfoVos) {
        this.cmsDramaInfoVos = cmsDramaInfoVos;
    }

    /**
     * One listing entry. The hour is kept as text, and nothing here checks or sorts the entries by
     * it.
     */
    public static class CmsDramaInfoVosDTO {

        private int dramaId;
        private String hour;
        private String link;
        private String name;

        public int getDramaId() {
            return dramaId;
        }

        public void setDramaId(int dramaId) {
            this.dramaId = dramaId;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
