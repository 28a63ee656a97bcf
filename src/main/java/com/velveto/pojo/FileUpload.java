/*
 * Result of a file upload: a url string and a path string.
 */
package com.velveto.pojo;

public class FileUpload {
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
