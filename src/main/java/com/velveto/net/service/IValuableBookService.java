/*
 * Declares the book endpoints that ValuableBookModelImpl calls: the directory, lists and detail by
 * id, the read count and keyword search. Each returns an Observable of BaseResult, which the model
 * unwraps with BaseFunc.
 */
package com.velveto.net.service;

import com.velveto.pojo.BaseResult;
import com.velveto.pojo.BookDetail;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.DirectoryItem;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 有价值的书接口
 */

public interface IValuableBookService {
    @GET("/book/directory")
    Observable<BaseResult<List<DirectoryItem>>> getBookDirectory();

    @GET("/book/list")
    Observable<BaseResult<List<BookItem>>> getBookItems(@Query("id") int id);

    /**
     * The read-count call has an untyped Object payload, which the model passes to onSuccess as
     * is.
     */
    @GET("/book/read")
    Observable<BaseResult<Object>> countReadNumber(@Query("id") int id);

    @GET("/book/detail")
    Observable<BaseResult<BookDetail>> getBookDetail(@Query("id") int id);

    @GET("/book/search")
    Observable<BaseResult<List<BookItem>>> searchBookItems(@Query("keyword")String keyword);
}
