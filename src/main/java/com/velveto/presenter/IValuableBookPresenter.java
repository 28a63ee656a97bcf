/*
 * Book requests: directory, items by type, detail, search and read-count update, each tagged with
 * a what code.
 */
package com.velveto.presenter;

public interface IValuableBookPresenter {
    public void getBookDirectory(int what);
    public void getBookItems(int typeId,int what);
    public void getBookDetail(int id,int what);
    public void countReadNumber(int id,int what);
    public void searchBookItems(String search,int what);
}
