/*
 * Micro-course data layer covering the catalog, free items, course and course-item details, exams,
 * questions and answer submission. Each method builds an IMicroCourseService for one fixed base
 * URL and maps the response through BaseFunc. The request runs on the io scheduler, and results
 * are reported on the Android main thread to an OnLoadListener: onStart at subscription, then
 * onSuccess with the payload and the caller's which code or onFail with a code and message, plus
 * complete() when the stream ends. loadZip is the only composite call. It combines home data from
 * IOtherService with a page of free items into one ZipModel, and it is the only method that checks
 * reachability first. The instance holds no state.
 */
package com.velveto.model;

import com.velveto.MainApp;
import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IMicroCourseService;
import com.velveto.net.service.IOtherService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.Catalog;
import com.velveto.pojo.CourseDetail;
import com.velveto.pojo.CourseItemDetail;
import com.velveto.pojo.CourseItemExamDetail;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.CourseListDetail;
import com.velveto.pojo.FreeCourse;
import com.velveto.pojo.HomeBean;
import com.velveto.pojo.Question;
import com.velveto.pojo.ZipModel;
import com.velveto.utils.CommonUtil;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * desciption：微创业课程接口<br>
 */

public class MicroCourseModelImpl implements IMicroCourseModel {
    /**
     * Loads the course catalog. The whole List<Catalog> arrives in one onSuccess call together
     * with which, not item by item.
     */
    @Override
    public void getCourseCatalog(final OnLoadListener loadListener, final int which) {
        // A new service object is created per call. Every method in this class repeats the base
        // URL literal, so a host change has to touch each createService call.
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        // BaseFunc unwraps the response into the catalog list; any error it produces skips onNext
        // and goes to onError.
        Observable<List<Catalog>> observable = service.getCourseCatalog().flatMap(new BaseFunc<List<Catalog>>());
        // subscribeOn(io) runs the request off the caller's thread. observeOn(mainThread) applies
        // to everything after it, so doOnTerminate and all Observer callbacks run on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Because this step is below subscribeOn, onStart runs synchronously on the
                    // thread that called getCourseCatalog, before the request starts.
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    // Runs on both normal completion and error. On success it runs after
                    // onSuccess, since onNext is delivered before completion.
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.complete();
                        }
                    }
                })
                .subscribe(new Observer<List<Catalog>>() {
                    // Empty because complete() in doOnTerminate already reports the end of the
                    // stream.
                    @Override
                    public void onCompleted() {

                    }

                    // Errors other than NetCallBackException reach the listener as a connection
                    // failure (-999), after complete().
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
                    public void onNext(List<Catalog> catalogs) {
                        if (loadListener != null) {
                            loadListener.onSuccess(catalogs, which);
                        }
                    }
                });
    }


    /**
     * Fetches one page of free courses. page and count reach the service unchanged, with no check
     * here for zero, negative or oversized values.
     */
    @Override
    public void getFreeItems(int page, int count, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        // The service returns the page as a List<FreeCourse>; an empty list is still delivered
        // through onSuccess, not treated as a failure.
        Observable<List<FreeCourse>> observable = service.getFreeItems(page, count).flatMap(new BaseFunc<List<FreeCourse>>());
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
                    // Order per outcome: a successful page calls onSuccess and then complete(),
                    // while a failed one calls complete() and then onFail. A listener that hides a
                    // spinner in complete() therefore does so before it shows an error.
                    @Override
                    public void call() {
                        if (loadListener != null) {
                            loadListener.complete();
                        }
                    }
                })
                .subscribe(new Observer<List<FreeCourse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A NetCallBackException keeps its own code and message. Every other throwable
                    // becomes -999 with the connection-failure text.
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
                    public void onNext(List<FreeCourse> freeCourses) {
                        if (loadListener != null) {
                            loadListener.onSuccess(freeCourses, which);
                        }
                    }
                });
    }

    /**
     * Loads the detail of course id. The callback flow is the same as getCourseCatalog, and the
     * CourseDetail goes to onSuccess with which.
     */
    @Override
    public void getCourseDetail(int id, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        Observable<CourseDetail> observable = service.getCourseDetail(id).flatMap(new BaseFunc<CourseDetail>());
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
                .subscribe(new Observer<CourseDetail>() {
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
                    public void onNext(CourseDetail courseDetail) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseDetail, which);
                        }
                    }
                });
    }

    /**
     * Loads the topic list of course id as one CourseListDetail object, not a Java list.
     */
    @Override
    public void getCourseList(int id, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        Observable<CourseListDetail> observable = service.getCourseList(id).flatMap(new BaseFunc<CourseListDetail>());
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
                .subscribe(new Observer<CourseListDetail>() {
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
                    public void onNext(CourseListDetail courseListDetail) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseListDetail, which);
                        }
                    }
                });
    }

    /**
     * Loads the detail of a single course item. Same threading and callback order as the other
     * single requests in this class.
     */
    @Override
    public void getCourseItemDetail(int courseItemId, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        Observable<CourseItemDetail> observable = service.getCourseItemDetail(courseItemId).flatMap(new BaseFunc<CourseItemDetail>());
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
                .subscribe(new Observer<CourseItemDetail>() {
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
                    public void onNext(CourseItemDetail courseItemDetail) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseItemDetail, which);
                        }
                    }
                });
    }

    /**
     * Loads the exam detail of a course item through IMicroCourseService. It has the same shape
     * and result type as ExamCenterModelImpl.getExamDetail, which goes through IExamCenterService
     * instead.
     */
    @Override
    public void getCourseItemExamDetail(int courseItemId, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        // The result type CourseItemExamDetail is shared with the exam-center model, so both paths
        // hand the listener the same kind of object.
        Observable<CourseItemExamDetail> observable = service.getCourseItemExamDetail(courseItemId).flatMap(new BaseFunc<CourseItemExamDetail>());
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
                .subscribe(new Observer<CourseItemExamDetail>() {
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
                    public void onNext(CourseItemExamDetail courseItemExamDetail) {
                        if (loadListener != null) {
                            loadListener.onSuccess(courseItemExamDetail, which);
                        }
                    }
                });
    }

    /**
     * Fetches the practice questions for course item id as one Question object. The
     * ExamCenterModelImpl method of the same name uses the exam-center service instead.
     */
    @Override
    public void getCourseItemQuestions(int id, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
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

    /**
     * Submits answer for course item id. The string is sent as given, without being parsed or
     * checked here, and the server's CourseItemExamResult goes to onSuccess.
     */
    @Override
    public void submitExamResult(int id, String answer, OnLoadListener loadListener, final int which) {
        IMicroCourseService service = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
        Observable<CourseItemExamResult> observable = service.submitExamResult(id, answer).flatMap(new BaseFunc<CourseItemExamResult>());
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

                    // Failure mapping is the same as in every other method: the exception's own
                    // code and message, or -999 for anything else.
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
     * Combines the home data and a page of free items into one ZipModel, so the screen gets both
     * in a single onSuccess call with which. When offline, only errorListener.onNetError() runs
     * and loadListener receives nothing.
     */
    @Override
    public void loadZip(int page, int pageSize, OnLoadListener loadListener, OnNetErrorListener errorListener, final int which) {
        // Reachability is checked once, up front. A connection lost afterwards surfaces through
        // onError, and it reaches the listener as a connection failure.
        if (CommonUtil.isNetWorkReachable(MainApp.getInstance())) {
            // Two services are needed because the home data comes from IOtherService and the free
            // items from IMicroCourseService; both use the same base URL.
            IOtherService otherService = ServiceGenerator.createService(IOtherService.class, "https://api.sample-host.example");
            IMicroCourseService microCourseService = ServiceGenerator.createService(IMicroCourseService.class, "https://api.sample-host.example");
            // zip subscribes to both sources and emits a ZipModel only when each has produced an
            // item. If either fails, the combined stream fails, the other result is discarded and
            // onFail receives that first error.
            Observable<ZipModel> observable = Observable.zip(otherService.getHomeData().flatMap(new BaseFunc<HomeBean>()),
                    microCourseService.getFreeItems(page, pageSize).flatMap(new BaseFunc<List<FreeCourse>>()),
                    new Func2<HomeBean, List<FreeCourse>, ZipModel>() {
                        // Called once per pair of items, pairing the first HomeBean with the first
                        // free-course list.
                        @Override
                        public ZipModel call(HomeBean homeBean, List<FreeCourse> items) {
                            // Like the single calls, both results pass through BaseFunc, so a
                            // server error code fails the stream. The data is stored as is.
                            ZipModel zipModel = new ZipModel();
                            zipModel.homeBean = homeBean;
                            zipModel.items = items;
                            return zipModel;
                        }
                    });

            // subscribeOn and observeOn apply to the zipped stream as a whole: both requests are
            // subscribed from the io scheduler, and the ZipModel reaches the listener on the main
            // thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        // onStart fires once for the combined call, not once per request, on the
                        // thread that called loadZip.
                        @Override
                        public void call() {
                            if (loadListener != null) {
                                loadListener.onStart();
                            }
                        }
                    })
                    .doOnTerminate(new Action0() {
                        // complete() also fires only once, when the zipped stream ends or fails;
                        // on failure it runs before onFail.
                        @Override
                        public void call() {
                            if (loadListener != null) {
                                loadListener.complete();
                            }
                        }
                    })
                    .subscribe(new Subscriber<ZipModel>() {
                        // Empty because the end of the zipped stream is reported through
                        // doOnTerminate.
                        @Override
                        public void onCompleted() {

                        }

                        // This Subscriber behaves like the Observers elsewhere: any other error
                        // than a NetCallBackException reaches onFail as a connection failure.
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

                        // Receives the single combined ZipModel, with both homeBean and items
                        // filled, and hands it to the listener together with which.
                        @Override
                        public void onNext(ZipModel zipModel) {
                            if (loadListener != null) {
                                loadListener.onSuccess(zipModel, which);
                            }
                        }
                    });
        } else {
            // Offline path. With a null errorListener, loadZip returns without any callback.
            if (errorListener != null) {
                errorListener.onNetError();
            }
        }
    }
}
