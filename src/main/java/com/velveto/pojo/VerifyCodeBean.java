package com.velveto.pojo;

/**
 * Reply to a verification-code request: a single code string.
 */
public class VerifyCodeBean {
    private String code;

    public String getCode() {
        return code;
    }
}
