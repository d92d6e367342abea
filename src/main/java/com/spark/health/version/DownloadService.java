/*
 * Downloads an installer APK from the "downloadUrl" extra into a fixed file and opens the system
 * installer for it. download sets up the request, onSuccess hands the file to install, which
 * shares it through a FileProvider content Uri, and onFinished clears AppConfig.IsCheck and stops
 * this start.
 */
package com.spark.health.version;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.spark.health.state.AppConfig;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载新版本安装包 (extra "downloadUrl"), 完成后打开安装界面, 然后自行停止
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        download(intent.getStringExtra("downloadUrl"), startId);
        return START_NOT_STICKY;
    }

    private void download(String url, final int startId) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        File apk = new File(dir, "health.apk");
        apk.delete();//不接续上次的文件
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apk.getAbsolutePath());
        // With resume and rename both off, the download starts from the beginning and writes to
        // health.apk itself.
        params.setAutoResume(false);
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                install(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
                ToastUtils.makeToastShort("下载失败,请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the flag is cleared however the download
                // ends.
                AppConfig.IsCheck = false;
                stopSelf(startId);
            }
        });
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared for the app and the file must lie in
        // one of its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.spark.health.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service; the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
