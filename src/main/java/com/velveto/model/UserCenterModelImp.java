/*
 * Sends the user-center requests (profile, courses, exam scores, sign-in and sign-out,
 * verification codes, phone and password changes, organisation lookup and binding) to the server
 * through IUserCenterService, and reports each outcome to an OnLoadListener. Each public method
 * that goes ahead builds a service proxy and pipes the reply through BaseFunc to get the typed
 * payload. The work runs on RxJava's io scheduler and results are handed to the Android main
 * thread. The listener gets onStart, then either onSuccess(data, which) followed by complete(), or
 * complete() followed by onFail(code, msg), and which comes back untouched. Only editUserInfo
 * chains two requests, an optional picture upload and then a profile save whose JSON body is built
 * from the caller's map, and only getBoundMechanism checks reachability first.
 */
package com.velveto.model;

import com.velveto.MainApp;
import com.velveto.exception.NetCallBackException;
import com.velveto.net.service.IUserCenterService;
import com.velveto.net.utils.BaseFunc;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.pojo.BoundMechanism;
import com.velveto.pojo.ExamScore;
import com.velveto.pojo.FileUpload;
import com.velveto.pojo.LoginResult;
import com.velveto.pojo.MyCourse;
import com.velveto.pojo.UserInfo;
import com.velveto.pojo.VerifyCodeBean;
import com.velveto.prefs.UserPref_;
import com.velveto.utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no fields, so one instance can serve many calls at once; each call's state lives in its
 * own Rx chain and in the arguments that chain captures.
 */
public class UserCenterModelImp implements IUserCenterModel {

    /**
     * Fetches the profile for uid and hands the UserInfo produced by BaseFunc to onSuccess. The
     * which value is passed along so a listener shared by several requests can match each reply to
     * its request.
     */
    @Override
    public void loadUserInfo(int uid, final OnLoadListener listener, final int which) {
        // A new service proxy is built on every call with the same base URL; this class caches
        // nothing between calls.
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        // Nothing is sent until subscribe runs at the end of the chain. The method then returns at
        // once, before any reply. subscribeOn puts the request and BaseFunc on an io thread, and
        // observeOn moves onNext, onError and the terminate hook to the main thread, so listener
        // callbacks may touch views.
        service.getUserInfo(uid)
                .flatMap(new BaseFunc<UserInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe runs on the thread that calls loadUserInfo, during subscribe,
                    // so onStart fires before this method returns and before any network work.
                    @Override
                    public void call() {
                        // The null checks let a caller pass no listener and simply ignore the
                        // outcome; the request still runs.
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    // doOnTerminate fires after the last onNext and before onCompleted, or just
                    // before onError, on the main thread. A success therefore reports onSuccess
                    // then complete, and a failure reports complete then onFail.
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<UserInfo>() {
            // Left empty because complete() has already been sent from doOnTerminate by the time
            // this runs.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // NetCallBackException is passed on as onFail. Any other error, such as an IO
                // failure, a parse failure or a NullPointerException in the chain, reaches onFail
                // as a connection failure (-999). The listener gets complete() first, from
                // doOnTerminate.
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(UserInfo userInfo) {
                // which is returned exactly as given; this class never reads or changes it.
                if (listener != null)
                    listener.onSuccess(userInfo, which);
            }
        });
    }

    /**
     * Loads the signed-in user's course list with no parameters; apart from the endpoint and the
     * List<MyCourse> payload it follows the loadUserInfo flow step for step.
     */
    @Override
    public void loadMyCourseList( final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        // The course list reaches onSuccess as whatever List BaseFunc yields; this method neither
        // filters nor sorts it.
        service.getMyCourseList()
                .flatMap(new BaseFunc<List<MyCourse>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<List<MyCourse>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only a NetCallBackException keeps the server's own code and message; callers
                // that need to single out every other failure can test for the fixed -999 code.
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(List<MyCourse> o) {
                if (listener != null)
                    listener.onSuccess(o, which);
            }
        });

    }

    /**
     * Saves profile fields from map. When need_upload is set it first uploads a picture and stores
     * its address under avatar, then saves; otherwise it saves straight away.
     */
    @Override
    public void editUserInfo(final Map<String, Object> map, final OnLoadListener listener, final int which) {
        // Declared final so the inner Func1 can reuse this same proxy for the second request.
        final IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        // need_upload must be a Boolean when present; a missing key or false takes the direct
        // path. For example, {need_upload=true, file=...} uploads first, while {nick=x} saves
        // directly.
        if (map.get("need_upload") != null && (boolean) map.get("need_upload")) {
            // type, is_base64 and compress must all be in map, or toString throws
            // NullPointerException here. That happens synchronously, before any listener call and
            // before any request.
            Map<String, RequestBody> params = new HashMap<>();
            params.put("type", toRequestBody(map.get("type").toString()));
            params.put("is_base64", toRequestBody(map.get("is_base64").toString()));
            params.put("compress", toRequestBody(map.get("compress").toString()));
            // The stored session token is read from preferences at call time and sent as one more
            // plain-text part next to the upload settings.
            params.put("AIWEI_SESSION", toRequestBody(new UserPref_(MainApp.getInstance()).token().get()));
            params.put("file\";filename=\"" + ((File) map.get("file")).getName(), RequestBody.create(MediaType.parse("image/*"), ((File) map.get("file"))));
            // The two flatMaps run in order: BaseFunc unwraps the upload reply, then the save
            // request starts from it. An error in the upload ends the chain in onError before the
            // save is made. The subscribeOn below covers the whole chain, so both requests and the
            // avatar write into map happen on an io thread, not the caller's.
            service.fileUpload(params)
                    .flatMap(new BaseFunc<FileUpload>())
                    .flatMap(new Func1<FileUpload, Observable<Object>>() {
                        @Override
                        public Observable<Object> call(FileUpload fileUpload) {
                            // The avatar value is a plain concatenation with no separator added:
                            // url "u/" plus path "p.png" gives "u/p.png". This writes into the
                            // caller's map, so the key stays there after the call. A failed upload
                            // has already reached onError through BaseFunc.
                            map.put("avatar", fileUpload.getUrl() + fileUpload.getPath());
                            // The save reply also goes through BaseFunc, so onNext gets the same
                            // kind of result on both paths. rebuildJson writes every entry of map,
                            // so need_upload, file, type, is_base64 and compress go out as strings
                            // next to avatar.
                            return service.editUserInfo(rebuildJson(map)).flatMap(new BaseFunc<Object>());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        // onStart is sent once for the whole upload-then-save sequence, not once
                        // per request.
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.onStart();

                        }
                    })
                    .doOnTerminate(new Action0() {
                        // complete() likewise comes once, after the save reply or after the first
                        // error from either request.
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.complete();
                        }
                    }).subscribe(new Observer<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof NetCallBackException) {
                        NetCallBackException exception = (NetCallBackException) e;
                        if (listener != null)
                            listener.onFail(exception.getCode(), exception.getMsg());
                    } else if (listener != null) {
                        listener.onFail(-999, "连接失败");
                    }
                }

                @Override
                public void onNext(Object o) {
                    if (listener != null)
                        listener.onSuccess(o, which);
                }
            });
        } else {
            // This path applies BaseFunc too, so onSuccess gets the unwrapped data.
            service.editUserInfo(rebuildJson(map))
                    .flatMap(new BaseFunc<Object>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.onStart();

                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.complete();
                        }
                    }).subscribe(new Observer<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Failures are mapped the same way as on the upload path, so a caller sees the
                    // same codes whichever path ran.
                    if (e instanceof NetCallBackException) {
                        NetCallBackException exception = (NetCallBackException) e;
                        if (listener != null)
                            listener.onFail(exception.getCode(), exception.getMsg());
                    } else if (listener != null) {
                        listener.onFail(-999, "连接失败");
                    }
                }

                @Override
                public void onNext(Object o) {
                    if (listener != null)
                        listener.onSuccess(o, which);
                }
            });
        }
    }

    /**
     * Signs in with a phone number and a code, passing both to the service as given. No format
     * check is made here, so empty strings still go out as a request. This class keeps nothing
     * from the LoginResult; storing it is left to the listener.
     */
    @Override
    public void loginUseMobile(String mobile, String code, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.loginUseMobile(mobile, code)
                .flatMap(new BaseFunc<LoginResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<LoginResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(LoginResult loginResult) {
                if (listener != null)
                    listener.onSuccess(loginResult, which);
            }
        });
    }

    /**
     * Password sign-in by idcard and passwd. Apart from the endpoint and arguments it matches
     * loginUseMobile, and the LoginResult is again only handed to the listener.
     */
    @Override
    public void loginUsePwd(String idcard, String passwd, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.loginUsePwd(idcard, passwd)
                .flatMap(new BaseFunc<LoginResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<LoginResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(LoginResult loginResult) {
                if (listener != null)
                    listener.onSuccess(loginResult, which);
            }
        });

    }

    /**
     * The caller's map is sent as the request parameters as it stands; its keys alone decide what
     * the server sees, and this method adds none.
     */
    @Override
    public void getVerifyCode(Map<String, String> map, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.getVerifyCode(map)
                .flatMap(new BaseFunc<VerifyCodeBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<VerifyCodeBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(VerifyCodeBean verifyCode) {
                if (listener != null)
                    listener.onSuccess(verifyCode, which);
            }
        });

    }

    /**
     * Sends the code for the old number, the code for the new number and the new mobile together
     * in one request. The reply is typed as Object, so onSuccess gets whatever BaseFunc<Object>
     * yields.
     */
    @Override
    public void modifyPhone(String oldCode, String newCode, String mobile, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.modifyPhone(oldCode, newCode, mobile)
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(Object o) {
                if (listener != null)
                    listener.onSuccess(o, which);
            }
        });
    }

    /**
     * Changes the password in one request from a code and the new passwd; like modifyPhone, the
     * success payload is untyped.
     */
    @Override
    public void modifyPwd(String code, String passwd, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.modifyPwd(code, passwd)
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(Object o) {
                if (listener != null)
                    listener.onSuccess(o, which);
            }
        });

    }

    /**
     * When the network is unreachable this method calls errorListener.onNetError and returns at
     * once. listener then gets no onStart, onFail or complete, so a caller showing progress must
     * also handle onNetError.
     */
    @Override
    public void getBoundMechanism(final OnLoadListener listener, OnNetErrorListener errorListener, final int which) {
        // The reachability check runs on the calling thread before any Rx work, so the offline
        // case is decided synchronously.
        if (CommonUtil.isNetWorkReachable(MainApp.getInstance())) {
            IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
            service.getBoundMechanism()
                    .flatMap(new BaseFunc<BoundMechanism>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.onStart();

                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (listener != null)
                                listener.complete();
                        }
                    }).subscribe(new Observer<BoundMechanism>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof NetCallBackException) {
                        NetCallBackException exception = (NetCallBackException) e;
                        if (listener != null)
                            listener.onFail(exception.getCode(), exception.getMsg());
                    } else if (listener != null) {
                        listener.onFail(-999, "连接失败");
                    }
                }

                @Override
                public void onNext(BoundMechanism boundMechanism) {
                    if (listener != null)
                        listener.onSuccess(boundMechanism, which);

                }
            });
        } else {
            // errorListener may be null; the offline case is then silent and no callback at all is
            // made.
            if (errorListener != null)
                errorListener.onNetError();
        }
    }

    /**
     * Loads the exam score list; apart from the endpoint and the List<ExamScore> payload it
     * follows the loadMyCourseList flow.
     */
    @Override
    public void getExamScoreList(final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.getExamScoreList()
                .flatMap(new BaseFunc<List<ExamScore>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<List<ExamScore>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(List<ExamScore> examScores) {
                if (listener != null)
                    listener.onSuccess(examScores, which);

            }
        });
    }

    /**
     * Looks up an organisation by code and yields it typed as BoundMechanism, the same type
     * getBoundMechanism produces. Unlike getBoundMechanism it does no reachability check, so an
     * offline call still goes through the request and its error path.
     */
    @Override
    public void getCompanyInfo(String code, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.getCompanyInfo(code)
                .flatMap(new BaseFunc<BoundMechanism>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<BoundMechanism>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(BoundMechanism boundMechanism) {
                if (listener != null)
                    listener.onSuccess(boundMechanism, which);

            }
        });
    }

    /**
     * id and from are sent as given, with no range check here; the untyped reply goes to
     * onSuccess.
     */
    @Override
    public void bindCompany(int id, int from, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.bindCompany(id, from)
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(Object o) {
                if (listener != null)
                    listener.onSuccess(o, which);

            }
        });
    }

    /**
     * Wraps a form value as a text/plain body; editUserInfo uses it for the type, is_base64,
     * compress and session-token parts.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Asks for a sign-in code for mobile. Unlike getVerifyCode it takes only the number and builds
     * no parameter map.
     */
    @Override
    public void getLoginVerifyCode(String mobile, final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.getLoginVerifyCode(mobile)
                .flatMap(new BaseFunc<VerifyCodeBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<VerifyCodeBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(VerifyCodeBean verifyCode) {
                if (listener != null)
                    listener.onSuccess(verifyCode, which);
            }
        });
    }

    /**
     * Ends the session on the server. Nothing local, such as the stored token, is cleared by this
     * class; the listener must do that.
     */
    @Override
    public void loginOut(final OnLoadListener listener, final int which) {
        IUserCenterService service = ServiceGenerator.createService(IUserCenterService.class, "https://api.service.example");
        service.loginOut()
                .flatMap(new BaseFunc<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.onStart();

                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (listener != null)
                            listener.complete();
                    }
                }).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof NetCallBackException) {
                    NetCallBackException exception = (NetCallBackException) e;
                    if (listener != null)
                        listener.onFail(exception.getCode(), exception.getMsg());
                } else if (listener != null) {
                    listener.onFail(-999, "连接失败");
                }
            }

            @Override
            public void onNext(Object o) {
                if (listener != null)
                    listener.onSuccess(o, which);
            }
        });
    }

    /**
     * Builds a flat JSON object by hand, writing every value as a JSON string through
     * String.valueOf, so nested maps or lists become their toString text. Example: {nick=Li,
     * age=3} gives {"nick":"Li","age":"3"}, with pairs in the map's iteration order.
     */
    private String rebuildJson(Map<String, Object> map) {
        StringBuffer buffer = new StringBuffer("{");
        // Each pair is followed by a comma so the loop needs no first-item check; the last comma
        // is trimmed after the loop.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A null value becomes the quoted text null, not JSON null, because String.valueOf
            // turns it into that text before escaping.
            buffer.append("\"" + escapeJson(entry.getKey()) + "\"").append(":").append("\"" + escapeJson(String.valueOf(entry.getValue())) + "\"").append(",");
        }
        // A length of 1 means only the opening brace is there, so an empty map skips the trim and
        // yields {}.
        if (buffer.length() > 1) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        buffer.append("}");
        return buffer.toString();
    }

    // Escapes characters that would otherwise break out of a JSON string literal
    private String escapeJson(String value) {
        // Only a null key can reach this branch from rebuildJson, since values are turned into
        // text first; the key is then written as the text null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, because the backslash added before a quote must not be
        // doubled again. Example: a"b gives a\"b; with the order reversed it would give a\\"b,
        // which ends the string early. Tabs and other control characters pass through unchanged.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
