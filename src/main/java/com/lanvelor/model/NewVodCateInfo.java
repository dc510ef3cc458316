/*
 * Models one VOD category or filter entry as plain fields: ids, a name, tag data, picture address,
 * position values, a version and a video type id. There is no logic beyond storing and returning
 * what the caller sets.
 */
package com.lanvelor.model;

public class NewVodCateInfo {

    private int businessType;
    private int cpId;
    /**
     * Defaults to false when it is never set, so entries that are left empty read as disabled.
     */
    private boolean enable;
    /**
     * Kept as an opaque string, and nothing here parses it.
     */
    private String extendData;
    private int id;
    private String name;
    private int operationTagId;
    private String operationTagName;
    private String operationTagTitle;
    private String picUrl;
    /**
     * position and seq are separate integers, and nothing in this class orders entries by either
     * one.
     */
    private int position;
    private int seq;
    private int tagType;
    private int version;
    private int videotypeid;

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getOperationTagTitle() {
        return operationTagTitle;
    }

    public void setOperationTagTitle(String operationTagTitle) {
        this.operationTagTitle = operationTagTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVideotypeid() {
        return videotypeid;
    }

    public void setVideotypeid(int videotypeid) {
        this.videotypeid = videotypeid;
    }

}
