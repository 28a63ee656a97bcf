/*
 * Splash screen that applies the stored push setting, shows a start image and then moves on. On
 * the very first launch it opens the welcome page; on later launches it opens the main page. An Rx
 * interval drives the automatic move, and a throttled tap on skip cancels that timer and moves on
 * at once. Both routes clear the first-visit flag before opening the welcome page, so that page
 * appears only once, and both routes finish the splash.
 */
package com.velveto.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.prefs.UserPref_;
import com.velveto.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.umeng.message.IUmengCallback;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * 启动加载页面
 */
@EActivity(R.layout.activity_start_page)
public class StartActivity extends BaseActivity {

    @Pref
    UserPref_ userPref;

    Subscription subscription; //定时器

    @ViewById
    ImageView startImg;
    @ViewById
    TextView skip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push agent is switched on or off at each launch to match the openPush preference.
        // Both callbacks are empty, so neither outcome is reported.
        if (userPref.openPush().get()) {
            MainApp.pushAgent.enable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } else {
            MainApp.pushAgent.disable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        }
    }

    @AfterViews
    void initPage() {
        Glide.with(this).load(R.drawable.start1).into(startImg);
        //模拟3秒延时跳转
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(3)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 2 - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        if (userPref.isFirstVisit().get()) {
                            // The flag is cleared before the welcome page opens, so the next
                            // launch goes straight to the main page.
                            userPref.isFirstVisit().put(false);
                            WelcomeActivity_.intent(StartActivity.this).start();
                        } else {
                            MainActivity_.intent(StartActivity.this).start();
                        }

                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long time) {
                        // The tick value is not used; each tick sets the same skip label.
                        skip.setText(getResources().getString(R.string.start_skip_tip));
                    }
                });

        RxView.clicks(skip).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
                Toast.makeText(StartActivity.this, "跳转", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("错误", e.getMessage());
                Toast.makeText(StartActivity.this, "onError", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Void aVoid) {
                // Unsubscribing first stops the timer's onCompleted from opening a second page
                // after the skip tap has already opened one.
                subscription.unsubscribe();
                if (userPref.isFirstVisit().get()) {
                    userPref.isFirstVisit().put(false);
                    WelcomeActivity_.intent(StartActivity.this).start();
                } else {
                    MainActivity_.intent(StartActivity.this).start();
                }
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed splash opens no page: a recreated one counts down again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the splash, and unsubscribing stops a later tick from
        // opening the next page anyway.
        super.onBackPressed();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
