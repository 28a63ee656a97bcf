/*
 * Declares the micro-course endpoints: paged free courses, the catalog, course lists and details,
 * and per-item detail, exam detail, questions and answer submission. The last three use the same
 * return types as IExamCenterService but different paths under /course, so the two interfaces
 * reach different endpoints.
 */
package com.velveto.net.service;

import com.velveto.pojo.BaseResult;
import com.velveto.pojo.Catalog;
import com.velveto.pojo.CourseDetail;
import com.velveto.pojo.CourseItemDetail;
import com.velveto.pojo.CourseItemExamDetail;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.CourseListDetail;
import com.velveto.pojo.FreeCourse;
import com.velveto.pojo.Question;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface IMicroCourseService {
    /**
     * Paged by the page and limit query parameters. Whether page numbering starts at zero or one
     * is not fixed by this code.
     */
    @GET("/course/free-items")
    Observable<BaseResult<List<FreeCourse>>> getFreeItems(@Query("page") int page,@Query("limit")int limit);

    /**
     * Takes an id and returns a single CourseListDetail rather than a list.
     */
    @GET("/course/items")
    Observable<BaseResult<CourseListDetail>> getCourseList(@Query("id") int id);

    @GET("/course/list")
    Observable<BaseResult<List<Catalog>>> getCourseCatalog();

    @GET("/course/detail")
    Observable<BaseResult<CourseDetail>> getCourseDetail(@Query("id") int id);

    @GET("/course/item-detail")
    Observable<BaseResult<CourseItemDetail>> getCourseItemDetail(@Query("id") int id);

    @GET("/course/item-exam-detail")
    Observable<BaseResult<CourseItemExamDetail>> getCourseItemExamDetail(@Query("id") int id);

    @GET("/course/item-exam-questions")
    Observable<BaseResult<Question>> getCourseItemQuestions(@Query("id") int id);

    /**
     * Form-encoded like IExamCenterService.submitExamResult, but posted to /course/item-exam-post.
     */
    @FormUrlEncoded
    @POST("/course/item-exam-post")
    Observable<BaseResult<CourseItemExamResult>> submitExamResult(@Field("id") int id, @Field("answers") String answer);
}
