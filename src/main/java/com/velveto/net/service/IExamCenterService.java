/*
 * Declares the exam-center endpoints for Retrofit: the exam list, an exam's detail and questions
 * by id, and answer submission. Each call returns an Observable of BaseResult, with a payload type
 * fixed per call.
 */
package com.velveto.net.service;

import com.velveto.pojo.BaseResult;
import com.velveto.pojo.CourseItemExamDetail;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.ExamCenter;
import com.velveto.pojo.Question;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface IExamCenterService {
    @GET("/exam/list")
    Observable<BaseResult<ExamCenter>> getExamList();

    @GET("/exam/detail")
    Observable<BaseResult<CourseItemExamDetail>> getExamDetail(@Query("id") int id);

    @GET("/exam/questions")
    Observable<BaseResult<Question>> getCourseItemQuestions(@Query("id") int id);
    /**
     * id and answers travel as form fields. All answers share one string field, so the caller
     * decides how they are encoded.
     */
    @FormUrlEncoded
    @POST("/exam/post")
    Observable<BaseResult<CourseItemExamResult>> submitExamResult(@Field("id") int id, @Field("answers") String answer);

}
