/*
 * Login reply: a token string and the user's UserInfo.
 */
package com.velveto.pojo;

public class LoginResult {
    private String token;
    private UserInfo user;

    public String getToken() {
        return token;
    }

    public UserInfo getUser() {
        return user;
    }
}
