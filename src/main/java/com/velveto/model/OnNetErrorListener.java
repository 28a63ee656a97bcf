/*
 * Single callback for when the network is unreachable before a request.
 */
package com.velveto.model;

public interface OnNetErrorListener {
    void onNetError();
}
