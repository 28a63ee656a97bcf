package com.velveto.event;

/**
 * 文件下载事件
 */
public class DownloadStateEvent {
}
