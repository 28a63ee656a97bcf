package com.velveto.pojo;

/**
 * Update information: an int update_code, a title and content to show, the download_url of the
 * package and its md5 string.
 */
public class VersionUpdate {
    private int update_code;
    private String title;
    private String content;
    private String download_url;
    private String md5;

    public int getUpdate_code() {
        return update_code;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getMd5() {
        return md5;
    }
}
