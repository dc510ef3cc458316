/*
 * Mutable data holder with name, operationTitle, count, cpId and sort fields and a list of
 * NewDramaInfo entries. Every field is read and written through a plain getter and setter with no
 * checks.
 */
package com.lanvelor.model;

import java.util.List;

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

    /**
     * Returns the stored list itself rather than a copy, so caller changes show in this bean. It
     * is null until setDramaVo is called.
     */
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

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setDramaVo(List<NewDramaInfo> dramaVo) {
        this.dramaVo = dramaVo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperationTitle(String operationTitle) {
        this.operationTitle = operationTitle;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
