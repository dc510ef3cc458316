/*
 * Describes a two-level filter tree. Each FilterDataBean carries its own id, code, parent id, sort
 * key and title, plus a list of DramaDataDTO children that have the same scalar fields but no
 * further list.
 */
package com.lanvelor.model;

import java.util.List;

public class FilterDataBean {

    private int id;
    private String mcode;
    private int parentid;
    private int sort;
    private String title;
    /**
     * Holds the child entries. The bean does not check that a child's parentid matches this bean's
     * id, and it does not order the children by sort.
     */
    private List<DramaDataDTO> dramaData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DramaDataDTO> getDramaData() {
        return dramaData;
    }

    public void setDramaData(List<DramaDataDTO> dramaData) {
        this.dramaData = dramaData;
    }

    /**
     * Child node with the same five scalar fields as the outer bean. Because it has no list of its
     * own, the tree stops at two levels.
     */
    public static class DramaDataDTO {

        private int id;
        private String mcode;
        private int parentid;
        private int sort;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public int getParentid() {
            return parentid;
        }

        public void setParentid(int parentid) {
            this.parentid = parentid;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
