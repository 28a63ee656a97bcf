/*
 * Wraps package-manager and shell calls. They look up an installed app's APK path, probe for root
 * through su, and start the system installer or the update library's installer. They also launch
 * or check for an installed package and delete an APK file. The methods are static and share no
 * state; installApk(Context, String) depends on FILE_PROVIDER matching a provider the app
 * declares.
 */
package com.velveto.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate._XUpdate;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class ApkUtils{

	private static final String TAG = "droidupdate";

	/**
     * 获取安装app的路径
     * @param packageName 包名
     */
    public static String getSourceApkPath(Context context, String packageName) {
        // Stays null when the name is null or empty, or when no package by that name is installed.
        String apkPath = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                apkPath = appInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return apkPath;
	}

	/**
	 * 获取Root权限
	 *
	 * @return
	 */
	public static boolean getRootPermission() {
	  Process process = null;
	  DataOutputStream os = null;
	  boolean result = false;
	  try {
	    // Closing su's input right away makes the shell end, so waitFor returns its exit status,
	    // and only 0 counts as root granted.
	    process = Runtime.getRuntime().exec("su");
	    os = new DataOutputStream(process.getOutputStream());
	    os.flush();
	    os.close();
	    result = 0 == process.waitFor();
	  } catch (Exception e) {
	    Log.e(TAG, e.getMessage(), e);
	  } finally {
        if (process != null) {
          process.destroy();
        }
      }
      return result;
  }

  /**
   * 获取ROOT权限
   *
   * @param pkgCodePath
   * @return
   */
  public static boolean getRootPermission(String pkgCodePath) {
    Process process = null;
    DataOutputStream os = null;
    BufferedReader reader = null;
    // The chmod command is sent to the su shell, followed by an echo marker and exit.
    String cmd = "chmod 644 " + pkgCodePath;
    boolean result = false;
    try {
      process = Runtime.getRuntime().exec("su"); // 切换到root帐号
      os = new DataOutputStream(process.getOutputStream());
      os.writeBytes(cmd + "\n");
      os.writeBytes("echo return\n");
      os.writeBytes("exit\n");
      os.flush();
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder sb = new StringBuilder();
      String temp = null;
      while ((temp = reader.readLine()) != null) {
        sb.append(temp + "\n");
        // Seeing the echoed marker means the shell read input up to the echo, so the method
        // returns true at once; the finally block still runs afterwards.
        if ("return".equalsIgnoreCase(temp)) {
          return true;
        }
      }
      // Reached only when output ends without the marker, for example if su is refused; result
      // then stays false.
      process.waitFor();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    } finally {
        try {
          if (os != null) {
            os.flush();
            os.close();
          }
          if (reader != null) {
            reader.close();
          }
          process.destroy();
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
          // 清理失败时一律返回false
          return result;
        }
    }
    return result;
  }

    /**
     * 安装apk
     * @param context
     * @param apkPath
     */
	public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context; the installer reads the file through
        // the app's provider.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider.
        intent.setDataAndType(FileProvider.getUriForFile(context, ConstantValues.FILE_PROVIDER, new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
	}

	/**
     * 安装apk
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        _XUpdate.startInstallApk(context, file);
    }
	
  /**
     * 启动app
     * @param context
  */
  public static void startApp(Context context, String packageName){
      // Packages without a launcher activity yield null, and the method then does nothing.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launchIntent != null) {
          context.startActivity(launchIntent);
      }
  }

  /**
     * 删除apk文件
     * @param apkFilePath
  */
  public static void deleteApkFile(String apkFilePath) {
      File file = new File(apkFilePath);
      // A missing file is skipped without error.
      if (file.exists()) {
          file.delete();
      }
  }

    /**
     * 判断应用是否安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // The comparison ignores case, and a null packageName never matches, so the method
            // then returns false.
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
