package com.velveto.exception;

/**
 * A failed request: the server's message and code, or a local failure (-999).
 */
public class NetCallBackException extends RuntimeException {
    private int code;
    private String msg;

    public NetCallBackException(String msg, int code) {
        super(msg);
        this.msg = msg;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
