/*
 * A book's detail: the is_collection int and a Share payload.
 */
package com.velveto.pojo;

public class BookDetail {
    private int is_collection;
    private Share share;

    public int getIs_collection() {
        return is_collection;
    }

    public Share getShare() {
        return share;
    }
}
