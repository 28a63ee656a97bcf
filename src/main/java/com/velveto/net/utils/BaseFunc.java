/*
 * Unwraps a BaseResult envelope into an Observable of its data payload, turning a null envelope or
 * any code other than 1 into a NetCallBackException, except code -103, which posts a
 * TokenInvalidateEvent on the event bus instead.
 */
package com.velveto.net.utils;

import com.velveto.event.EventBusWrapper;
import com.velveto.event.TokenInvalidateEvent;
import com.velveto.exception.NetCallBackException;
import com.velveto.pojo.BaseResult;

import rx.Observable;
import rx.functions.Func1;

public class BaseFunc<T> implements Func1<BaseResult<T>, Observable<T>> {

    @Override
    public Observable<T> call(BaseResult<T> tBaseResult) {
        // A null envelope carries no server code, so it is reported with the fixed code -999.
        if (tBaseResult == null) {
            throw new NetCallBackException("连接失败", -999);
        }
        Observable observable;
        // Only code 1 counts as success; for example code 0 with msg "x" throws
        // NetCallBackException("x", 0).
        if (tBaseResult.getCode() != 1) {
            if (tBaseResult.getCode() == -103) {
                //信息过期
                EventBusWrapper.post(new TokenInvalidateEvent());
                // This branch posts the event and neither throws nor wraps data, so observable
                // stays null here.
                observable = null;
            } else {
                throw new NetCallBackException(tBaseResult.getMsg(), tBaseResult.getCode());
            }
        } else {
            // Observable.just emits the payload once and then completes.
            observable = Observable.just(tBaseResult.getData());
        }

        return observable;
    }
}
