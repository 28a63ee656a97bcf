/*
 * Callback contract for a request's start, tagged success, failure, and end.
 */
package com.velveto.model;

public interface OnLoadListener<T> {
    public void onSuccess(T data, int which);

    public void onFail(int code, String errorMsg);

    public void onStart();

    public void complete();
}
