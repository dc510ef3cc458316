package com.lanvelor.model;

/**
 * Describes one tab with its pictures, tags, sort order and enable flag. Unset strings stay null
 * and unset numbers stay zero.
 */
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

    public boolean isEnable() {
        return this.enable;
    }

    public void setBackgroundPic(String str) {
        this.backgroundPic = str;
    }

    public void setCpId(int i) {
        this.cpId = i;
    }

    /**
     * Setting false only changes this flag; nothing here filters disabled tabs out.
     */
    public void setEnable(boolean z) {
        this.enable = z;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setLogo(String str) {
        this.logo = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setOperationTitle(String str) {
        this.operationTitle = str;
    }

    public void setShowBgTag(String str) {
        this.showBgTag = str;
    }

    public void setShowTitleTag(String str) {
        this.showTitleTag = str;
    }

    public void setSort(int i) {
        this.sort = i;
    }

    public void setTitlePic(String str) {
        this.titlePic = str;
    }

    public void setType(int i) {
        this.type = i;
    }
}
