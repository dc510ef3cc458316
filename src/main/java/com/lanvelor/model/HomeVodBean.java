/*
 * Collects the content of a home VOD screen as four lists: leading dramas, filter categories,
 * dramas grouped by operation tag, and trailing dramas. The lists are independent fields, and no
 * code here pairs filterInfos with filterDramas by position or id.
 */
package com.lanvelor.model;

import java.util.List;

public class HomeVodBean {

    /**
     * The leading and trailing drama lists both hold NewDramaInfo items, so the same card model
     * serves both ends of the screen.
     */
    private List<NewDramaInfo> firstDramas;
    /**
     * Filter entries use NewVodCateInfo. Its tag fields are the same ones HomeFilterDramas carries
     * next to its dramas.
     */
    private List<NewVodCateInfo> filterInfos;
    private List<HomeFilterDramas> filterDramas;
    private List<NewDramaInfo> lastDramas;


    public List<NewDramaInfo> getFirstDramas() {
        return firstDramas;
    }

    public void setFirstDramas(List<NewDramaInfo> firstDramas) {
        this.firstDramas = firstDramas;
    }

    public List<NewVodCateInfo> getFilterInfos() {
        return filterInfos;
    }

    public void setFilterInfos(List<NewVodCateInfo> filterInfos) {
        this.filterInfos = filterInfos;
    }

    public List<HomeFilterDramas> getFilterDramas() {
        return filterDramas;
    }

    public void setFilterDramas(List<HomeFilterDramas> filterDramas) {
        this.filterDramas = filterDramas;
    }

    public List<NewDramaInfo> getLastDramas() {
        return lastDramas;
    }

    public void setLastDramas(List<NewDramaInfo> lastDramas) {
        this.lastDramas = lastDramas;
    }

    /**
     * One tag group. It pairs provider id, operation tag id, name, title, picture address and
     * video type id with the dramas shown under that tag. The fields are plain values set by the
     * caller or the deserializer, with no checks.
     */
    public static class HomeFilterDramas {

        private int cpId;
        private int operationTagId;
        private String operationTagName;
        private String picUrl;
        private List<NewDramaInfo> dramas;
        private String operationTagTitle;
        private int videotypeid;

        public int getCpId() {
            return cpId;
        }

        public void setCpId(int cpId) {
            this.cpId = cpId;
        }

        public int getOperationTagId() {
            return operationTagId;
        }

        public void setOperationTagId(int operationTagId) {
            this.operationTagId = operationTagId;
        }

        public String getOperationTagName() {
            return operationTagName;
        }

        public void setOperationTagName(String operationTagName) {
            this.operationTagName = operationTagName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public List<NewDramaInfo> getDramas() {
            return dramas;
        }

        public void setDramas(List<NewDramaInfo> dramas) {
            this.dramas = dramas;
        }

        public String getOperationTagTitle() {
            return operationTagTitle;
        }

        public void setOperationTagTitle(String operationTagTitle) {
            this.operationTagTitle = operationTagTitle;
        }

        public int getVideotypeid() {
            return videotypeid;
        }

        public void setVideotypeid(int videotypeid) {
            this.videotypeid = videotypeid;
        }
    }

}
