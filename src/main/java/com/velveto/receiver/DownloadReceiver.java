package com.velveto.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.download.DownloadHelper;
import com.velveto.utils.ApkUtils;
import com.velveto.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/***
 * APP 下载的广播接收器
 *
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final long DOWNLOAD_ID_NOT_EXIST = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored set is copied into a new HashSet so the copy can be edited, and the
            // changed instance written back, without touching the set instance the preferences
            // returned.
            Set<String> appDownloadID = new HashSet<>(sp.getStringSet("Download_ID", new HashSet<String>()));
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DOWNLOAD_ID_NOT_EXIST);
            // Only downloads this app recorded are handled, and a broadcast with no id extra falls
            // back to -1, which is rejected here.
            if (appDownloadID.contains(String.valueOf(id)) && id != DOWNLOAD_ID_NOT_EXIST) {
                FileUtils.deletefile(FileUtils.getWritablePath(context));
                installApkByDownloadID(context, id);
                DownloadHelper.removeItemByValue(id);
                appDownloadID.remove(String.valueOf(id));
                // commit() writes synchronously, so the id is gone from storage before onReceive
                // returns.
                sp.edit().putStringSet("Download_ID", appDownloadID).commit();
            }
        }
    }

    public static String getDownloadUri(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // An unknown id gives an empty cursor, and the method then falls through to return
            // null.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileUri = cursor.getString(fileUriIdx);
                    String fileName = null;
                    // On API 24 and above the path comes from the local URI, because the
                    // COLUMN_LOCAL_FILENAME column is not used there.
                    if (Build.VERSION.SDK_INT > 23) {
                        if (fileUri != null) {
                            fileName = Uri.parse(fileUri).getPath();
                        }
                    } else {
                        int fileNameIdx =
                                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        fileName = cursor.getString(fileNameIdx);
                    }
                    fileUri = fileUri.substring(0, fileUri.lastIndexOf("/")) + fileName.substring(fileName.lastIndexOf("/"));
                    return fileUri;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    public static void installApkByPath(Context context, String path) {
        String filePix = "file://";
        // Only the first seven characters are removed, on the assumption that the prefix sits at
        // the start when present.
        if (path.contains(filePix)) {
            path = path.substring(filePix.length());
        }
        File file = new File(path);
        if (file.exists()) {
            ApkUtils.installApk(context, file);
        }
    }

    public static void installApkByDownloadID(Context context, long id) {
        if (getDownloadUri(context, id) != null) {
            String path = getDownloadUri(context, id);//这个在7.0的手机上获取到的路径带有file://，所以后面要去掉，7.0以下是没有的
            String filePix = "file://";
            if (path.contains(filePix)) {
                path = path.substring(filePix.length());
            }
            File file = new File(path);
            String md5 = PreferenceManager.getDefaultSharedPreferences(context).getString("md5", "");//下载完apk后保存在sharedpreference中的md5信息
            // The APK is installed only when the file exists and its digest equals the "md5" value
            // saved after download. A missing file or a mismatched digest shows the
            // apk_install_tip toast instead.
            if (file.exists() && md5.equals(FileUtils.getMd5ByFile(file))) {
                ApkUtils.installApk(context, file);//安装apk
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.apk_install_tip), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
