/*
 * Queues file downloads with the system DownloadManager and tracks them by URL. downloadUrl
 * escapes the file-name part of the URL and enqueues a request. It stores the returned id both in
 * the default SharedPreferences under Download_ID and in the static downloadID map keyed by the
 * escaped URL. isDownload, getDownloadID, queryDownloadStatus and removeItemByValue then read or
 * drop entries in that map. The map lasts only as long as the process.
 */
package com.velveto.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.velveto.R;
import com.velveto.utils.CommonUtil;
import com.velveto.utils.FileUtils;
import com.velveto.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * Escaped URL to DownloadManager id, shared by all callers through static methods and not
     * saved to storage.
     */
    private static Map<String, Long> downloadID = new HashMap<>();

    /**
     * 下载url到默认文件夹
     *
     * @param context
     * @param url
     * @return 是否下载文件 true：下载 false：不下载
     */
    public static boolean downloadUrl(Context context, String url) {
        return downloadUrl(context, url, null);
    }

    /**
     * 下载文件
     *
     * @param context
     * @param url
     * @param file    将文件下载到file
     * @return 是否下载文件, true：已加入下载队列 false: 网络不可用
     */
    public static boolean downloadUrl(Context context, String url, File file) {
        boolean result;

        if (!Util.hasNetwork(context)) {
            Util.showToast(context, Util.NoNetworkPrompt, true);
            result = false;
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            //对地址中的文件名部分进行编码
            String encodeUrl = url.substring(0, url.lastIndexOf(File.separator) + 1) +
                    Uri.encode(url.substring(url.lastIndexOf(File.separator) + 1));
            Log.d("Tag", "开始下载了————————");

            Uri uri = Uri.parse(encodeUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // getMimeTypeFromExtension returns null for an unknown extension, and then no mime
            // type is set.
            String mimetype = mimeTypeMap.getMimeTypeFromExtension(FileUtils.getExtensionNoDot(encodeUrl));
            request.setMimeType(mimetype);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            //是否显示到系统下载目录中
            request.setVisibleInDownloadsUi(true);
            request.setTitle(context.getResources().getString(R.string.app_name));
            // Without external storage no destination is set, and DownloadManager uses its default
            // location.
            if (CommonUtil.sdCardIsAvailable()) {
                if (file != null) {
                    // The file is stored in the given directory under the URL's last path segment,
                    // which Uri returns decoded.
                    Uri storeFile = Uri.fromFile(new File(file, uri.getLastPathSegment()));
                    request.setDestinationUri(storeFile);
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                }
            }

            long id = manager.enqueue(request);
            // The set from getStringSet is copied before adding, because Android requires that the
            // returned instance not be modified. commit writes synchronously.
            Set<String> downloadIds = new HashSet<>(preferences.getStringSet("Download_ID", new HashSet<String>()));
            downloadIds.add(String.valueOf(id));
            preferences.edit().putStringSet("Download_ID", downloadIds).commit();

            // Keyed by encodeUrl, not the raw url, so for names that needed escaping, later
            // lookups must pass the escaped form.
            downloadID.put(encodeUrl, id);
            result = true;
        }
        return result;
    }

    /**
     * 判断是否下载过此文件
     *
     * @param url
     * @return true 是 false否
     */
    public static boolean isDownload(String url) {
        return downloadID.containsKey(url);
    }

    /**
     * 从downloadID中获取下载id
     *
     * @param url
     * @return
     */
    public static long getDownloadID(String url) {
        // Unboxing the Long throws NullPointerException when the url has no entry, so call
        // isDownload first.
        return downloadID.get(url);
    }

    /**
     * 通过id删除集合中保存的url
     *
     * @param id
     */
    public static void removeItemByValue(long id) {
        if (downloadID == null || downloadID.size() == 0) {
            return;
        }
        String key = null;
        // Linear scan by id. Only the first matching entry is removed.
        for (Map.Entry<String, Long> entry : downloadID.entrySet()) {
            if (entry.getValue() == id) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null) {
            downloadID.remove(key);
        }
    }

    /**
     * 查询下载状态
     *
     * @param context
     * @param url
     * @return 1：等待 2：开始 4：暂停 8：成功  16：失败  -1：未找到下载任务
     */
    public static int queryDownloadStatus(Context context, String url) {
        // Returns -1 both when the URL was never queued here and when DownloadManager has no row
        // for the stored id.
        if (downloadID.containsKey(url)) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID.get(url));

            Cursor c = null;
            try {
                c = manager.query(query);
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // The finally block closes the cursor even when the status is returned from inside
                // the try.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return -1;
    }
}
