/*
 * Declares the user-center endpoints for Retrofit: logout, two login routes, verification codes,
 * file upload, profile editing, the user's exam scores and courses, company binding and lookup,
 * and phone or password changes. Each method maps to one HTTP path. The form-encoded POSTs send
 * fixed field names, while the QueryMap and PartMap methods let callers supply the parameter names
 * themselves.
 */
package com.velveto.net.service;

import com.velveto.pojo.BaseResult;
import com.velveto.pojo.BoundMechanism;
import com.velveto.pojo.ExamScore;
import com.velveto.pojo.FileUpload;
import com.velveto.pojo.LoginResult;
import com.velveto.pojo.MyCourse;
import com.velveto.pojo.UserInfo;
import com.velveto.pojo.VerifyCodeBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface IUserCenterService {
    @GET("/login/out")
    Observable<BaseResult<Object>> loginOut();

    /**
     * Takes only a mobile query parameter. getVerifyCode below instead accepts an arbitrary map of
     * query parameters.
     */
    @GET("/login/code")
    Observable<BaseResult<VerifyCodeBean>> getLoginVerifyCode(@Query("mobile") String phone);

    /**
     * The two login routes return the same LoginResult: one sends idcard and passwd, the other
     * sends mobile and code.
     */
    @FormUrlEncoded
    @POST("/login/idcard")
    Observable<BaseResult<LoginResult>> loginUsePwd(@Field("idcard") String idCard, @Field("passwd") String password);

    @FormUrlEncoded
    @POST("/login/mobile")
    Observable<BaseResult<LoginResult>> loginUseMobile(@Field("mobile") String phone, @Field("code") String verifyCode);

    @GET("/site/sms")
    Observable<BaseResult<VerifyCodeBean>> getVerifyCode(@QueryMap Map<String, String> map);

    /**
     * Multipart upload. Each map key becomes a part name, and its RequestBody supplies that part's
     * content and media type.
     */
    @Multipart
    @POST("/site/upload")
    Observable<BaseResult<FileUpload>> fileUpload(@PartMap Map<String, RequestBody> filemap);

    /**
     * The whole edit goes in a single form field named form, so the caller serializes every change
     * into that string.
     */
    @FormUrlEncoded
    @POST("/user/edit")
    Observable<BaseResult<Object>> editUserInfo(@Field("form") String form);

    @GET("/mine/exam-list")
    Observable<BaseResult<List<ExamScore>>> getExamScoreList();

    @GET("/mine/course-list")
    Observable<BaseResult<List<MyCourse>>> getMyCourseList();

    /**
     * Binds by company id, and passes from through unchanged as a second integer query parameter.
     */
    @GET("/user/bind-company")
    Observable<BaseResult<Object>> bindCompany(@Query("id") int companyId, @Query("from") int from);

    @GET("/user/company")
    Observable<BaseResult<BoundMechanism>> getBoundMechanism();

    @GET("/user/info")
    Observable<BaseResult<UserInfo>> getUserInfo(@Query("uid") int uid);

    @GET("/user/get-company-info")
    Observable<BaseResult<BoundMechanism>> getCompanyInfo(@Query("code") String code);

    /**
     * Sends two codes, oldcode and newcode, together with mobile as form fields.
     */
    @FormUrlEncoded
    @POST("/user/rebound")
    Observable<BaseResult<Object>> modifyPhone(@Field("oldcode") String oldCode, @Field("newcode") String newCode, @Field("mobile") String phone);

    @FormUrlEncoded
    @POST("/user/reset-passwd")
    Observable<BaseResult<Object>> modifyPwd(@Field("code") String code, @Field("passwd") String password);
}
