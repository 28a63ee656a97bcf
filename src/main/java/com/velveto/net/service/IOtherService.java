package com.velveto.net.service;

import com.velveto.pojo.AboutUs;
import com.velveto.pojo.BaseResult;
import com.velveto.pojo.BootPage;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.pojo.HomeBean;
import com.velveto.pojo.VersionUpdate;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 轮播图、首页、关于、反馈、版本更新等其他接口
 */

public interface IOtherService {
    /**
     * The boot-screen and home banners share the BootPage element type and differ only in path.
     */
    @GET("/banner/boot")
    Observable<BaseResult<List<BootPage>>> getBootImageList();

    @GET("/banner/home")
    Observable<BaseResult<List<BootPage>>> getHomeImageList();

    @GET("/other/home")
    Observable<BaseResult<HomeBean>> getHomeData();

    @GET("/other/about")
    Observable<BaseResult<AboutUs>> getUsInfo();

    @GET("/other/reasons")
    Observable<BaseResult<List<CommonSelectBean>>> getFeedBackList();

    /**
     * Form-posts feedback text together with an integer type_id. The response payload is an
     * untyped Object.
     */
    @FormUrlEncoded
    @POST("/other/feedback")
    Observable<BaseResult<Object>> suggestBack(@Field("contents") String contents, @Field("type_id") int typeId);

    /**
     * Sends the given version string as the appVersion query parameter and returns a
     * VersionUpdate.
     */
    @GET("/other/update-version")
    Observable<BaseResult<VersionUpdate>> getNewVersion(@Query("appVersion") String version);
}
