/*
 * Loads app-level data for screens such as about, boot and home images, home content, feedback
 * choices and version checks, and sends feedback, reporting each outcome to an OnLoadListener.
 * Every method builds a proxy with ServiceGenerator, sends one request, applies BaseFunc through
 * flatMap, does the work on the IO scheduler and delivers results on the Android main thread. The
 * listener gets onStart, then onSuccess with the caller's which value or onFail with a code and
 * message, and complete when the stream ends. getNewVersion alone first checks reachability
 * through MainApp and reads the installed versionName. When offline it calls an OnNetErrorListener
 * and sends nothing.
 */
package com.velveto.model;

import android.content.pm.PackageManager;

import com.velveto.MainApp;
import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IOtherService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.AboutUs;
import com.velveto.pojo.BootPage;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.pojo.HomeBean;
import com.velveto.pojo.VersionUpdate;
import com.velveto.utils.CommonUtil;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Holds no fields. Every method repeats the chain used for collections, so the same callback order
 * holds: onStart, then onSuccess and complete on success, or complete and then onFail on error.
 */
public class OtherModelImpl implements IOtherModel {
    /**
     * Takes no arguments. The AboutUs object that BaseFunc emits goes to onSuccess unchanged,
     * tagged with which.
     */
    @Override
    public void getUsInfo(final OnLoadListener listener, final int which) {
        // A fresh proxy with the same fixed base address is built on each call here and in all six
        // other methods of this class.
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        // The call is subscribed at once inside this method, so invoking getUsInfo starts the
        // request immediately; nothing is returned for the caller to subscribe to later.
        service.getUsInfo()
                .flatMap(new BaseFunc<AboutUs>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe is below subscribeOn, so onStart runs on the thread that
                    // called getUsInfo, before the IO thread takes over.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                })
                .doOnTerminate(new Action0() {
                    // After observeOn, so complete runs on the main thread. On error it comes
                    // before onFail; on success it comes after onSuccess.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<AboutUs>() {
                    // Nothing to do here: completion is already reported through complete() in
                    // doOnTerminate.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors other than NetCallBackException reach the listener as a
                        // connection failure (-999).
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    // Runs on the main thread, so onSuccess may touch views. The listener is raw,
                    // so the AboutUs arrives as an untyped value the receiver must cast.
                    @Override
                    public void onNext(AboutUs o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * contents and type go to the service unchanged. A null or empty contents is not rejected
     * here, so any such check has to happen before this call.
     */
    @Override
    public void suggestBack(String contents, int type, final OnLoadListener listener, final int which) {
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        // BaseFunc<Object> is used because the reply body is not read. A successful submission
        // shows up only as an onSuccess call with the caller's which value.
        service.suggestBack(contents, type)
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
                    // Fires on both success and failure, which makes it the single place to end a
                    // sending state started in onStart.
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

                    // A NetCallBackException keeps the code and message it carries. Anything else
                    // becomes onFail(-999) with a fixed text.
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

                    // Called once per emitted item. For a submission this is normally the one
                    // success signal, followed by complete.
                    @Override
                    public void onNext(Object o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Emits a List<BootPage>. If BaseFunc emits an empty list, it reaches onSuccess like any other
     * list, so an empty result counts as success rather than failure.
     */
    @Override
    public void getBootImageList(final OnLoadListener listener, final int which) {
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        // Takes no parameters, so every call asks for the same list. Nothing here caches it
        // between calls.
        service.getBootImageList()
                .flatMap(new BaseFunc<List<BootPage>>())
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
                .subscribe(new Observer<List<BootPage>>() {
                    // Empty: completion is already signalled through complete() in doOnTerminate.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same mapping as the other methods: a NetCallBackException passes its own
                        // code and message, and any other error becomes -999.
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
                    public void onNext(List<BootPage> o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Handled exactly like getBootImageList and also yields a List<BootPage>. Only the service
     * method differs, so a listener shared by both must rely on which to tell the lists apart.
     */
    @Override
    public void getHomeImageList(final OnLoadListener listener, final int which) {
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        service.getHomeImageList()
                .flatMap(new BaseFunc<List<BootPage>>())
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
                .subscribe(new Observer<List<BootPage>>() {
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
                            // A failure without a NetCallBackException, such as one while offline,
                            // is reported with the fixed code -999.
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    @Override
                    public void onNext(List<BootPage> o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Unlike every other method here, this one can end with no OnLoadListener call at all. When
     * the reachability check fails, only errorListener.onNetError runs; onStart, complete and
     * onFail never fire.
     */
    @Override
    public void getNewVersion(final OnLoadListener listener, final OnNetErrorListener errorListener, final int which) {
        // The check comes before the proxy is built, so when offline no request is made and the
        // method returns at once. If errorListener is also null, the offline case produces no
        // callback at all.
        if (!CommonUtil.isNetWorkReachable(MainApp.getInstance())) {
            if (errorListener != null) {
                errorListener.onNetError();
            }
            return;
        }
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        // The installed version (the manifest's versionName) is sent for the server to compare.
        String version = null;
        // If the package lookup throws NameNotFoundException, the stack trace is printed and
        // version stays null. The request is still sent with that null.
        try {
            version = MainApp.getInstance().getPackageManager().getPackageInfo(MainApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The versionName string, for example 2.3.1, is passed as is. The VersionUpdate that
        // BaseFunc emits then reaches onSuccess.
        service.getNewVersion(version)
                .flatMap(new BaseFunc<VersionUpdate>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // onStart fires only after the reachability check has passed, on the thread
                    // that called getNewVersion.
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
                .subscribe(new Observer<VersionUpdate>() {
                    // Nothing to do here: the end of the stream is reported by complete() in
                    // doOnTerminate.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // NetCallBackException errors are passed to onFail as they are. Other
                        // errors reach it as a connection failure (-999).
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
                    public void onNext(VersionUpdate o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Loads one HomeBean with no parameters. There is no reachability check here, so an offline
     * device gets onFail(-999, ...) from the failed request instead of a separate network-error
     * callback.
     */
    @Override
    public void getHomeData(final OnLoadListener listener, final int which) {
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        // Subscribed immediately, so each call sends a new request even if an earlier one for the
        // same data has not finished.
        service.getHomeData()
                .flatMap(new BaseFunc<HomeBean>())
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
                .subscribe(new Observer<HomeBean>() {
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

                    // The HomeBean is delivered as one value. The raw listener means the receiver
                    // casts it back to HomeBean.
                    @Override
                    public void onNext(HomeBean o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }

    /**
     * Fetches a List<CommonSelectBean> with no parameters and reports it through the same listener
     * flow as the image lists.
     */
    @Override
    public void getFeedBackList(final OnLoadListener listener, final int which) {
        IOtherService service = ServiceGenerator.createService(IOtherService.class, "https://api.app.example");
        service.getFeedBackList()
                .flatMap(new BaseFunc<List<CommonSelectBean>>())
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
                    // Runs on the main thread whether the list arrived or the request failed. On
                    // failure it runs before onFail.
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.complete();
                        }
                    }
                })
                .subscribe(new Observer<List<CommonSelectBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same rule as the other methods: any error that is not a
                        // NetCallBackException reaches onFail as a connection failure.
                        if (e instanceof NetCallBackException) {
                            NetCallBackException exception = (NetCallBackException) e;
                            if (listener != null) {
                                listener.onFail(exception.getCode(), exception.getMsg());
                            }
                        } else if (listener != null) {
                            listener.onFail(-999, "连接失败");
                        }
                    }

                    // Delivers the list on the main thread with the caller's which value, after
                    // which doOnTerminate calls complete.
                    @Override
                    public void onNext(List<CommonSelectBean> o) {
                        if (listener != null) {
                            listener.onSuccess(o, which);
                        }
                    }

                });
    }
}
