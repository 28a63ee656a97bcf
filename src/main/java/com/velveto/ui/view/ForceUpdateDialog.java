/*
 * Shows a non-cancelable dialog that downloads an APK, shows its progress and then installs it.
 * setUrl starts the download on a new thread, writing to file.apk in the public Downloads
 * directory. Progress, completion and failure are posted as messages 291, 292 and 293 to a
 * Handler, which updates the bar and percent text. On completion the Handler checks the file's MD5
 * against the expected value and installs on a match, and both outcomes close the dialog and post
 * a DownloadStateEvent.
 */
package com.velveto.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.event.DownloadStateEvent;
import com.velveto.event.EventBusWrapper;
import com.velveto.net.utils.DownloadApi;
import com.velveto.net.utils.DownloadProgressListener;
import com.velveto.utils.ApkUtils;
import com.velveto.utils.FileUtils;

import java.io.File;

import rx.Subscriber;

public class ForceUpdateDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;
    private TextView progress;
    private String url;
    File filePath;
    String md5;

    /**
     * Handler created with the no-argument constructor, so it uses the looper of the thread that
     * builds the dialog; the download thread only posts messages here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 291:
                    progressBar.setProgress(msg.arg1);
                    // arg1 carries the whole-number percent computed in the progress listener.
                    progress.setText(msg.arg1 + "%");
                    break;
                case 292:
                    //下载成功 md5校验
                    dismiss();
                    // Installs only when the computed MD5 equals the expected value; otherwise a
                    // toast is shown and the file is left in place.
                    if(FileUtils.getMd5ByFile(filePath).equals(md5)){
                        ApkUtils.installApk(context, filePath);
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.apk_install_tip), Toast.LENGTH_SHORT).show();
                    }
                    // Posted after either outcome, so subscribers learn the download has ended
                    // whether or not it installed.
                    EventBusWrapper.post(new DownloadStateEvent());
                    break;
                case 293:
                    //下载失败退出
                    dismiss();
                    Toast.makeText(context, "下载失败，退出重试", Toast.LENGTH_SHORT).show();
                    EventBusWrapper.post(new DownloadStateEvent());
                    break;
            }
        }
    };

    public void setUrl(String url, String md5) {
        this.url = url;
        this.md5 = md5;
        if( !TextUtils.isEmpty(this.url)){
            // A fixed file name, so a leftover file from an earlier download is deleted before
            // downloading again.
            filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "file.apk");
            if(filePath.exists())filePath.delete();
            final String baseUrl = getHostName(url);
            // Nothing starts for a null or empty url; each call with a non-empty url starts a new
            // download thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DownloadApi(baseUrl, new DownloadProgressListener(){

                        @Override
                        public void update(long read, long count, boolean done) {
                            Message message = Message.obtain();
                            // The ratio is computed in double before scaling: 512 read of 2048
                            // gives 0.25, so arg1 is 25.
                            message.arg1 = (int) (((double)read/(double)count)*100);
                            message.what = 291;
                            handler.sendMessage(message);
                        }
                    }).downloadAPK(url, filePath,  new Subscriber() {
                        @Override
                        public void onCompleted() {
                            Message message = Message.obtain();
                            message.what = 292;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Message message = Message.obtain();
                            message.what = 293;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });

                }
            }).start();
        }

    }

    public ForceUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_force_update, null);
        progress = view.findViewById(R.id.progress);
        progressBar = view.findViewById(R.id.progress_bar);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addContentView(view, params);
        this.setCancelable(false);
    }

    public static String getHostName(String url) {
        String head = "";
        int index = url.indexOf("://");
        if (index != -1) {
            head = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }
        // Searches after the scheme is removed, so this finds the first slash after the host; with
        // no slash the host is returned without one.
        index = url.indexOf("/");
        if (index != -1) {
            url = url.substring(0, index + 1);
        }
        return head + url;
    }

}
