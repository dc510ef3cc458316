/*
 * Mutable data holder with id, type, sort, cpId and an enable flag as primitives, plus text fields
 * such as name, logo, titlePic, backgroundPic, operationTitle and the showBgTag and showTitleTag
 * strings. Each field is read and written through a plain getter and setter with no validation, so
 * unset strings stay null and unset numbers stay zero.
 */
package com.lanvelor.model;

public class TabDataBean {
    private String backgroundPic;
    private int cpId;
    private boolean enable;
    private int id;
    private String logo;
    private String name;
    private String operationTitle;
    private String showBgTag;
    private String showTitleTag;
    private int sort;
    private String titlePic;
    private int type;


    public String getBackgroundPic() {
        return this.backgroundPic;
    }

    public int getCpId() {
        return this.cpId;
    }

    public int getId() {
        return this.id;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public String getOperationTitle() {
        return this.operationTitle;
    }

    /**
     * The value is returned as stored text and is never parsed into a flag here, unlike enable,
     * which is a real boolean.
     */
    public String getShowBgTag() {
        return this.showBgTag;
    }

    public String getShowTitleTag() {
        return this.showTitleTag;
    }

    public int getSort() {
        return this.sort;
    }

    public String getTitlePic() {
        return this.titlePic;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Follows the "is" prefix convention for boolean getters. It returns false until
     * setEnable(true) is called.
     */
    public boolean isEnable() {
        return this.enable;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperationTitle(String operationTitle) {
        this.operationTitle = operationTitle;
    }

    public void setShowBgTag(String showBgTag) {
        this.showBgTag = showBgTag;
    }

    public void setShowTitleTag(String showTitleTag) {
        this.showTitleTag = showTitleTag;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public void setType(int type) {
        this.type = type;
    }
}
