/*
 * Fetches collected books and courses one page at a time, and adds or removes collection entries,
 * reporting each result to an OnLoadListener. All four methods build the same RxJava chain. A
 * proxy from ServiceGenerator sends the request and BaseFunc is applied through flatMap. The work
 * runs on the IO scheduler and results come back on the Android main thread. The listener gets
 * onStart when the chain is subscribed, then either onSuccess with the caller's which value or
 * onFail with a code and message, and complete when the stream ends. The class holds no fields, so
 * calls share no state and may overlap.
 */
package com.velveto.model;

import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IMyCollectionService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.Collect;
import com.velveto.pojo.Course;

import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Each method builds its own proxy and subscription, and the returned Subscription is not kept.
 * Once started, a request runs to its end and nothing here can cancel it.
 */
public class MyCollectionModelImpl implements IMyCollectionModel {

    /**
     * Requests one page of the book collection. page and limit are passed to the service
     * unchanged, so their numbering and bounds are whatever the service accepts.
     */
    @Override
    public void getCollectBook(int page, int limit, final OnLoadListener listener, final int which) {
        // A new proxy is built on every call with the same fixed base address. That address is
        // written out separately in each of the four methods, so changing it means editing each
        // one.
        IMyCollectionService service = ServiceGenerator.createService(IMyCollectionService.class, "https://api.app.example");
        // subscribeOn(Schedulers.io()) moves the request and BaseFunc's work off the calling
        // thread. observeOn(mainThread) puts every later step, including complete, onSuccess and
        // onFail, on the Android main thread, so listeners may update views directly.
        service.getCollectBook(page, limit)
                .flatMap(new BaseFunc<Collect<BookItem>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe sits below subscribeOn, so onStart runs synchronously on the
                    // thread that called getCollectBook, just before the request is scheduled on
                    // the IO thread.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    // doOnTerminate fires on both success and error, on the main thread. On error
                    // it runs before the onError below, giving the order onStart, complete,
                    // onFail. On success the order is onStart, onSuccess, complete.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<Collect<BookItem>>() {
                    // Left empty because the end of the stream is already reported through
                    // complete() in doOnTerminate above.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A NetCallBackException reaches onFail with its code and message. Any
                        // other error reaches it as a connection failure (-999).
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    // which is not read here, only echoed to onSuccess so a listener shared by
                    // several requests can tell whose result arrived. onFail gets no which value.
                    @Override
                    public void onNext(Collect<BookItem> o) {
                        // Every callback checks listener for null, so a null listener still sends
                        // the request, but all outcomes are dropped.
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });


    }

    /**
     * Same chain as getCollectBook, but for courses. The chain is copied in each method rather
     * than shared, so a change to threading or error mapping must be repeated in all four methods.
     */
    @Override
    public void getCollectCourse(int page, int limit, final OnLoadListener listener, final int which) {
        IMyCollectionService service = ServiceGenerator.createService(IMyCollectionService.class, "https://api.app.example");
        // BaseFunc is typed with Collect<Course>, so onSuccess receives that object. Because the
        // listener is a raw OnLoadListener, the receiving code must cast the data it gets.
        service.getCollectCourse(page, limit)
                .flatMap(new BaseFunc<Collect<Course>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Runs on the caller's thread before any network work, so a loading indicator
                    // shown here appears before the request starts.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<Collect<Course>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // -999 is used for every failure that is not a NetCallBackException, such
                        // as an IOException from the network layer. The message is then a fixed
                        // text rather than anything taken from the error.
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    // Called once for each item the chain emits, on the main thread, after
                    // observeOn.
                    @Override
                    public void onNext(Collect<Course> o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });


    }

    /**
     * Sends the map to the service as is. Its keys and values are not checked here, so a wrong or
     * missing entry can only show up later through onFail.
     */
    @Override
    public void addCollection(Map<String, Object> map, final OnLoadListener listener, final int which) {
        IMyCollectionService service = ServiceGenerator.createService(IMyCollectionService.class, "https://api.app.example");
        // BaseFunc<Object> leaves the payload untyped. onSuccess receives whatever object BaseFunc
        // emits, and the caller's which value is what tells an add result apart.
        service.addCollection(map)
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A NetCallBackException keeps its own code and message. For example, one
                    // carrying code 1 and a message reaches onFail(1, message) instead of -999.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Mirrors addCollection but calls the delete endpoint. Both report outcomes the same way, so a
     * shared listener can only tell an add from a delete by the which value the caller passed.
     */
    @Override
    public void deleteCollection(Map<String, Object> map, final OnLoadListener listener, final int which) {
        IMyCollectionService service = ServiceGenerator.createService(IMyCollectionService.class, "https://api.app.example");
        service.deleteCollection(map)
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    // Also runs when the request fails, so anything started in onStart, such as a
                    // progress view, is ended here on both paths.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<Object>() {
                    // Empty for the same reason as the other onCompleted methods: termination is
                    // reported by doOnTerminate.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    // The payload is passed on without inspection. With BaseFunc<Object> its type
                    // is decided by what BaseFunc emits.
                    @Override
                    public void onNext(Object o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }
}
