/*
 * Holds one page of drama results: the items, total item count, page count, current page index and
 * whether another page exists.
 */
package com.lanvelor.model;

import java.util.List;

public class LoadMoreVodBean {

    private List<NewDramaInfo> items;
    private int itemCount;
    private int pageCount;
    private int pageIndex;
    /**
     * Stored as received. Nothing here derives it from pageIndex and pageCount.
     */
    private boolean hasNext;

    public List<NewDramaInfo> getItems() {
        return items;
    }

    public void setItems(List<NewDramaInfo> items) {
        this.items = items;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

}
