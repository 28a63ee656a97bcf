/*
 * Fetches book data (the directory, book lists, detail and search results) and calls the
 * read-count endpoint through IValuableBookService, passing each outcome to an OnLoadListener.
 * Every method builds the same RxJava chain. The Retrofit call runs on the IO scheduler, and
 * BaseFunc, applied through flatMap, turns the BaseResult<T> response into the T the observer
 * expects. Callbacks then arrive on the Android main thread. The listener sees onStart, then
 * either onSuccess with the payload and the caller's which value or onFail with a code and
 * message, with complete fired on termination. No state is kept between calls, and only
 * getBookDirectory checks network reachability first.
 */
package com.velveto.model;

import com.velveto.MainApp;
import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IValuableBookService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.BookDetail;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.DirectoryItem;
import com.velveto.utils.CommonUtil;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ValuableBookModelImpl implements IValuableBookModel {
    /**
     * Loads the book directory only when the device reports a reachable network. Otherwise it
     * calls errorListener.onNetError, sends no request and gives listener no callbacks at all. A
     * null listener still lets the request run but drops every result, and a null errorListener
     * makes the offline case silent.
     */
    @Override
    public void getBookDirectory(final OnLoadListener listener, OnNetErrorListener errorListener, final int which) {
        if (CommonUtil.isNetWorkReachable(MainApp.getInstance())){
            // Each call asks ServiceGenerator for a service bound to the API host. Paths that
            // start with a slash, such as /book/directory, resolve against that host.
            IValuableBookService service = ServiceGenerator.createService(IValuableBookService.class, "https://api.bookapp.example");
            // The order matters. subscribeOn moves the HTTP call onto the IO scheduler, while
            // observeOn moves everything below it, including the doOnTerminate action and the
            // observer, onto the main thread. doOnSubscribe also sits below subscribeOn, so
            // onStart runs on the thread that called this method, as soon as subscribe is reached.
            service.getBookDirectory()
                    .flatMap(new BaseFunc<List<DirectoryItem>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        // Runs once per subscription, before the request is sent upstream.
                        @Override
                        public void call() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    })
                    .doOnTerminate(new Action0() {
                        // doOnTerminate fires just before the terminal event reaches the observer.
                        // On success the order is onStart, onSuccess, complete. On failure it is
                        // onStart, complete, onFail, so complete comes before the error callback.
                        @Override
                        public void call() {
                            if (listener != null) {
                                listener.complete();
                            }
                        }
                    })
                    .subscribe(new Observer<List<DirectoryItem>>() {
                        // Nothing to do here, because the doOnTerminate action already reports
                        // termination to the listener.
                        @Override
                        public void onCompleted() {

                        }

                        // Unlike onSuccess, the failure callback carries no which value, so a
                        // listener shared by several requests cannot tell from onFail alone which
                        // request failed.
                        @Override
                        public void onError(Throwable e) {
                            // A NetCallBackException is reported with its code and message. Any
                            // other error is reported as a connection failure (-999).
                            if (e instanceof NetCallBackException) {
                                NetCallBackException exception = (NetCallBackException) e;
                                if (listener != null) {
                                    listener.onFail(exception.getCode(), exception.getMsg());
                                }
                            } else if (listener != null) {
                                listener.onFail(-999, "连接失败");
                            }
                        }

                        // Retrofit emits one response per call, so this runs at most once. The
                        // caller's which value is passed back unchanged, letting one listener
                        // route results from different calls.
                        @Override
                        public void onNext(List<DirectoryItem> o) {
                            if (listener != null) {
                                listener.onSuccess(o, which);
                            }
                        }
                    });
        }else {
            // Offline branch: no request is made, there is no onStart or complete, and only
            // onNetError is called.
            if (errorListener!=null){
                errorListener.onNetError();
            }
        }

    }

    /**
     * Loads the book list for an id, sent as the id query parameter of /book/list. There is no
     * reachability check here, so an offline failure reaches onError and, unless it is a
     * NetCallBackException, is reported with code -999.
     */
    @Override
    public void getBookItems(int id, final OnLoadListener listener, final int which) {
        IValuableBookService service = ServiceGenerator.createService(IValuableBookService.class, "https://api.bookapp.example");
        // The chain below mirrors getBookDirectory, with List<BookItem> as the payload type.
        service.getBookItems(id)
                .flatMap(new BaseFunc<List<BookItem>>())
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
                .subscribe(new Observer<List<BookItem>>() {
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

                    @Override
                    public void onNext(List<BookItem> o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }
                });
    }

    /**
     * Loads one book's detail by id. onSuccess receives a single BookDetail rather than a list,
     * and the error mapping matches getBookDirectory.
     */
    @Override
    public void getBookDetail(int id, final OnLoadListener listener, final int which) {
        IValuableBookService service = ServiceGenerator.createService(IValuableBookService.class, "https://api.bookapp.example");
        service.getBookDetail(id)
                .flatMap(new BaseFunc<BookDetail>())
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
                .subscribe(new Observer<BookDetail>() {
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

                    @Override
                    public void onNext(BookDetail o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }
                });
    }

    /**
     * Calls /book/read for the given id. The payload type is Object, so onSuccess receives
     * whatever BaseFunc yields, and this code does not fix its shape.
     */
    @Override
    public void countReadNumber(int id, final OnLoadListener listener, final int which) {
        IValuableBookService service = ServiceGenerator.createService(IValuableBookService.class, "https://api.bookapp.example");
        service.countReadNumber(id)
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
     * Searches books by word, sent as the keyword query parameter. Retrofit URL-encodes it, and a
     * null word leaves the parameter out. Results arrive as a List<BookItem>, the same type
     * getBookItems delivers.
     */
    @Override
    public void searchBookItems(String word, final OnLoadListener listener, final int which) {
        IValuableBookService service = ServiceGenerator.createService(IValuableBookService.class,"https://api.bookapp.example");
        service.searchBookItems(word)
                .flatMap(new BaseFunc<List<BookItem>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener!=null){
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener!=null){
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<List<BookItem>>() {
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

                    @Override
                    public void onNext(List<BookItem> o) {
                        if (listener!=null){
                            listener.onSuccess(o, which);
                        }
                    }
                });
    }
}
