package com.lanvelor.model;

import java.util.List;

/**
 * Holds one search result group: a titled set of drama entries with a count and sort value. Fields
 * start at zero or null until a setter runs.
 */
public class SearchDataBean {
    private int count;
    private int cpId;
    private List<NewDramaInfo> dramaVo;
    private String name;
    private String operationTitle;
    private int sort;


    public int getCount() {
        return this.count;
    }

    public int getCpId() {
        return this.cpId;
    }

    public List<NewDramaInfo> getDramaVo() {
        return this.dramaVo;
    }

    public String getName() {
        return this.name;
    }

    public String getOperationTitle() {
        return this.operationTitle;
    }

    public int getSort() {
        return this.sort;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setCpId(int i) {
        this.cpId = i;
    }

    /**
     * Stores the caller's list as given, so later changes to that list show through this bean.
     */
    public void setDramaVo(List<NewDramaInfo> list) {
        this.dramaVo = list;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setOperationTitle(String str) {
        this.operationTitle = str;
    }

    public void setSort(int i) {
        this.sort = i;
    }
}
