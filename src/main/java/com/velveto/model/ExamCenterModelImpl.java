/*
 * Exam-center data layer. Each method builds an IExamCenterService for one fixed base URL and maps
 * its response through BaseFunc into a typed stream. The request runs on the io scheduler, and
 * results come back on the Android main thread. The caller's OnLoadListener gets onStart at
 * subscription, then either onSuccess with the payload and the caller's which code or onFail with
 * a code and message, and complete() when the stream ends. Only getExamList checks reachability
 * first; when offline it reports through OnNetErrorListener instead. No state is kept between
 * calls.
 */
package com.velveto.model;

import com.velveto.MainApp;
import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IExamCenterService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.CourseItemExamDetail;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.ExamCenter;
import com.velveto.pojo.Question;
import com.velveto.utils.CommonUtil;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * desciption：考试中心接口<br>
 */
public class ExamCenterModelImpl implements IExamCenterModel {
    /**
     * Fetches the exam detail for id. which comes back untouched only through onSuccess, so one
     * listener serving several requests can tell the results apart; onStart, complete and onFail
     * carry no such code.
     */
    @Override
    public void getExamDetail(int id, final OnLoadListener loadListener, final int which) {
        // A new service object is built on every call; nothing is cached in this class.
        IExamCenterService service = ServiceGenerator.createService(IExamCenterService.class, "https://api.sample-host.example");
        // flatMap through BaseFunc maps the raw response into a CourseItemExamDetail stream; any
        // error it raises arrives in the Observer's onError rather than onNext.
        Observable<CourseItemExamDetail> observable = service.getExamDetail(id).flatMap(new BaseFunc<CourseItemExamDetail>());
        // subscribeOn(io) moves the request off the caller's thread. observeOn(mainThread) puts
        // every later step, including doOnTerminate and the Observer, on the main thread, so
        // listener callbacks may touch the UI.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe sits below subscribeOn, so onStart runs synchronously on the
                    // thread that called getExamDetail, before the request is issued.
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    // doOnTerminate fires on both completion and error, ahead of the terminal
                    // event. On success, onSuccess runs first and then complete(). On failure,
                    // complete() runs first and then onFail.
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.complete();
                        }
                    }
                })
                .subscribe(new Observer<CourseItemExamDetail>() {
                    // Left empty because the end of the stream is already reported through
                    // doOnTerminate.
                    @Override
                    public void onCompleted() {

                    }

                    // A NetCallBackException reaches the listener with its code and message. Any
                    // other Throwable is reported as a connection failure (-999).
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exp = (NetCallBackException) e;
                            if (loadListener != null) {
                                loadListener.onFail(exp.getCode(), exp.getMsg());
                            }
                        } else if (loadListener != null) {
                            loadListener.onFail(-999, "连接失败");
                        }
                    }

                    @Override
                    public void onNext(CourseItemExamDetail examDetail) {
                        if (loadListener != null) {
                            loadListener.onSuccess(examDetail, which);
                        }
                    }
                });
    }

    /**
     * Sends the answer string result for exam id. Threading and callback order match
     * getExamDetail, and the CourseItemExamResult from the server goes to onSuccess.
     */
    @Override
    public void submitExamResult(int id, String result, final OnLoadListener loadListener, final int which) {
        IExamCenterService service = ServiceGenerator.createService(IExamCenterService.class, "https://api.sample-host.example");
        Observable<CourseItemExamResult> observable = service.submitExamResult(id, result).flatMap(new BaseFunc<CourseItemExamResult>());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.complete();
                        }
                    }
                })
                .subscribe(new Observer<CourseItemExamResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Same mapping as getExamDetail. The exception's own code and message pass
                    // through unchanged; only other throwables are collapsed into -999.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exp = (NetCallBackException) e;
                            if (loadListener != null) {
                                loadListener.onFail(exp.getCode(), exp.getMsg());
                            }
                        } else if (loadListener != null) {
                            loadListener.onFail(-999, "连接失败");
                        }
                    }

                    @Override
                    public void onNext(CourseItemExamResult courseItemExamResult) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseItemExamResult, which);
                        }
                    }
                });
    }

    /**
     * Loads the exam-center list, checking reachability before any request is built. When offline,
     * only errorListener.onNetError() is called, and loadListener receives no onStart, onFail or
     * complete. When online, it behaves like getExamDetail.
     */
    @Override
    public void getExamList(OnLoadListener loadListener, OnNetErrorListener errorListener, final int which) {
        // Only this method in the file checks the network. The others go straight to the request,
        // and a failure there reaches onFail.
        if (CommonUtil.isNetWorkReachable(MainApp.getInstance())) {
            IExamCenterService service = ServiceGenerator.createService(IExamCenterService.class, "https://api.sample-host.example");
            Observable<ExamCenter> observable = service.getExamList().flatMap(new BaseFunc<ExamCenter>());
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (loadListener != null) {
                                loadListener.onStart();
                            }
                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (loadListener != null) {
                                loadListener.complete();
                            }
                        }
                    })
                    .subscribe(new Observer<ExamCenter>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof NetCallBackException) {
                                NetCallBackException exp = (NetCallBackException) e;
                                if (loadListener != null) {
                                    loadListener.onFail(exp.getCode(), exp.getMsg());
                                }
                            } else if (loadListener != null) {
                                loadListener.onFail(-999, "连接失败");
                            }
                        }

                        @Override
                        public void onNext(ExamCenter examCenter) {
                            if (loadListener != null) {
                                loadListener.onSuccess(examCenter, which);
                            }
                        }
                    });
        } else {
            // Offline path. With a null errorListener the call does nothing at all.
            if (errorListener != null) {
                errorListener.onNetError();
            }
        }
    }

    /**
     * Fetches the practice questions for course item id as one Question object. loadListener and
     * which flow exactly as in getExamDetail.
     */
    @Override
    public void getCourseItemQuestions(int id, OnLoadListener loadListener, final int which) {
        IExamCenterService service = ServiceGenerator.createService(IExamCenterService.class, "https://api.sample-host.example");
        Observable<Question> observable = service.getCourseItemQuestions(id).flatMap(new BaseFunc<Question>());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.complete();
                        }
                    }
                })
                .subscribe(new Observer<Question>() {
                    // Empty for the same reason as the other Observers: complete() already signals
                    // the end.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exp = (NetCallBackException) e;
                            if (loadListener != null) {
                                loadListener.onFail(exp.getCode(), exp.getMsg());
                            }
                        } else if (loadListener != null) {
                            loadListener.onFail(-999, "连接失败");
                        }
                    }

                    @Override
                    public void onNext(Question courseItemQuestions) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseItemQuestions, which);
                        }
                    }
                });
    }
}
