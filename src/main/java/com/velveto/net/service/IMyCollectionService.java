/*
 * Declares the collection endpoints: paged lists of collected books and courses, each wrapped in
 * Collect, plus calls that add and delete a collection entry.
 */
package com.velveto.net.service;

import com.velveto.pojo.BaseResult;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.Collect;
import com.velveto.pojo.Course;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface IMyCollectionService {
    @GET("/collection/book-list")
    Observable<BaseResult<Collect<BookItem>>> getCollectBook(@Query("page") int page, @Query("limit") int limit);

    @GET("/collection/course-list")
    Observable<BaseResult<Collect<Course>>> getCollectCourse(@Query("page") int page, @Query("limit") int limit);

    /**
     * add and del take a free-form map. Each entry becomes a query parameter, so the keys the
     * caller supplies are sent exactly as given.
     */
    @GET("/collection/add")
    Observable<BaseResult<Object>> addCollection(@QueryMap Map<String, Object> map);

    @GET("/collection/del")
    Observable<BaseResult<Object>> deleteCollection(@QueryMap Map<String, Object> map);
}
