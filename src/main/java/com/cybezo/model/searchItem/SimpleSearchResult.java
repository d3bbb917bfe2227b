/*
 * Merges departments and file hits into one list for a search page, departments first. Page number
 * and page count are set separately and stay 0 until their setters run.
 */
package com.cybezo.model.searchItem;

import com.cybezo.model.department.Department;
import com.cybezo.model.item.SearchItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Departments found for the search words followed by the file hits of one page.
 */
public class SimpleSearchResult implements ISearchResult<Serializable> {
    private final String keywords;
    private final List<Serializable> items = new ArrayList<>();
    private int pageNumber;
    private int pageCount;

    public SimpleSearchResult(String keywords, List<Department> departments, List<SearchItem> searchItems) {
        this.keywords = keywords;
        // Either list may be null and is then skipped, leaving only the other kind of entry.
        if (departments != null) {
            items.addAll(departments);
        }
        if (searchItems != null) {
            items.addAll(searchItems);
        }
    }

    @Override
    public List<Serializable> items() {
        return items;
    }

    @Override
    public String keywords() {
        return keywords;
    }

    @Override
    public int pageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public int pageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int totalNumber() {
        // Counts only the entries held in this object, so 2 departments and 20 hits give 22, not a
        // total across all pages.
        return items.size();
    }
}
