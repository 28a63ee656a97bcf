/*
 * Holds DirectoryItem entries in two levels, a flat list in first and a list of lists in second,
 * set and read only through plain accessors.
 */
package com.velveto.pojo;

import java.util.List;

public class BookDirectory {
    /**
     * Stays null until setFirst is called.
     */
    private List<DirectoryItem> first;
    private List<List<DirectoryItem>> second;

    public List<DirectoryItem> getFirst() {
        return first;
    }

    public void setFirst(List<DirectoryItem> first) {
        this.first = first;
    }

    public List<List<DirectoryItem>> getSecond() {
        return second;
    }

    public void setSecond(List<List<DirectoryItem>> second) {
        this.second = second;
    }
}
