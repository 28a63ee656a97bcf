/*
 * Data for sharing: a url, a title, content text and an imgurl string, all read-only.
 */
package com.velveto.pojo;

public class Share {
    private String url;
    private String title;
    private String content;
    private String imgurl;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }
}
