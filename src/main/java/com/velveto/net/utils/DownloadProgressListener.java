package com.velveto.net.utils;

/**
 * Listens for changes to a download
 */
public interface DownloadProgressListener {
    /**
     * Called when a progress change occurs
     *
     * @param bytesRead     实际读入的字节数
     * @param contentLength 信息总共字节数
     * @param done          是否下载完毕
     */
    void update(long bytesRead, long contentLength, boolean done);
}
