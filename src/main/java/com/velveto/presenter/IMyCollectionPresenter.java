/*
 * Paged listing of collected books and courses, and adding or removing a collection entry
 * described by a map of request parameters, each tagged with a what code.
 */
package com.velveto.presenter;

import java.util.Map;

public interface IMyCollectionPresenter {
    public void getCollectBook(int page,int limit,int what);
    public void getCollectCourse(int page,int limit,int what);
    public void addCollection(Map<String,Object> map, int what);
    public void deleteCollection(Map<String,Object> map, int what);
}
