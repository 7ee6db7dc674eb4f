/*
 * Started service that takes a VersionBean from its start intent and downloads the file at its
 * path on a background thread into files/downloads of app-private storage, broadcasting percent
 * progress. When the copy finishes, the file is renamed to update_<code>.apk, opened in the
 * package installer through a FileProvider URI, and the service stops itself. The downloadTask
 * field is the only shared state: it blocks a second concurrent download and lets onDestroy
 * interrupt the running one. AppUpdateManager looks for the same update_<code>.apk name before
 * starting this service, so the two naming schemes must stay identical.
 */
package com.tallatro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tallatro.model.VersionBean;
import com.tallatro.net.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String CHANNEL_ID = "download_channel";
    private DownloadTask downloadTask;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null start intent no download begins, and nothing here stops the service.
        if (intent != null) {
            VersionBean versionBean = (VersionBean) intent.getSerializableExtra("VersionBean");
            String downloadUrl = versionBean.getPath();
            // The version code becomes the file-name part, e.g. code 25 gives update_25.tmp and
            // update_25.apk.
            String vName = String.valueOf(versionBean.getCode());
            if (downloadUrl != null) {
                startDownload(downloadUrl, vName, this);
            }
        }
        // If the process is killed, the system does not recreate the service, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }



    /**
     * Called on the main thread from onStartCommand; the Context passed in is the service itself
     * and is later used to send progress broadcasts.
     */
    private void startDownload(String downloadUrl, String vName, Context mContext) {
        // A second tap while a download runs would write the same temp file.
        if (downloadTask != null && downloadTask.isAlive()) {
            return;
        }
        // Each download gets a new thread, and the field keeps the latest one so onDestroy can
        // interrupt it.
        downloadTask = new DownloadTask(downloadUrl, vName, mContext);
        downloadTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null && downloadTask.isAlive()) {
            downloadTask.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: binding returns no interface.
        return null;
    }

    /**
     * A non-static inner class, so it calls the service's getFilesDir, startActivity and stopSelf
     * directly.
     */
    private class DownloadTask extends Thread {
        private String downloadUrl;
        private Context context;
        private String versionName;

        public DownloadTask(String downloadUrl, String vName, Context mContext) {
            this.downloadUrl = downloadUrl;
            this.versionName = vName;
            this.context = mContext;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                // 创建下载目录
                File downloadDir = new File(getFilesDir(), "downloads");
                if (!downloadDir.exists()) {
                    // If the directory cannot be created, the FileOutputStream below throws and
                    // the catch block ends the service.
                    downloadDir.mkdirs();
                }

                // 创建临时文件，下载完成后再重命名
                File tempFile = new File(downloadDir, "update_" + versionName + ".tmp");
                // The .apk name appears only after the complete temp file is renamed, so the
                // dialog's exists check never sees a partial download.
                File apkFile = new File(downloadDir, "update_" + versionName + ".apk");

                // 如果临时文件或安装包已存在，先删除
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                // 15-second connect and read timeouts; a stalled read throws a
                // SocketTimeoutException into the catch block.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("GET");
                connection.connect();

                // 获取文件长度
                int fileLength = connection.getContentLength();

                // 下载开始
                input = connection.getInputStream();
                output = new FileOutputStream(tempFile);

                // The buffer holds 8 KB, and total counts the bytes written so far. Without a
                // Content-Length header, getContentLength returns -1 and no progress is broadcast.
                byte[] data = new byte[8192];
                int total = 0;
                int count;
                int lastProgress = -1;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);

                    // 计算进度
                    if (fileLength > 0) {
                        // Multiplying by 100L before dividing uses long arithmetic, so large
                        // totals neither overflow nor truncate early: 4,000,000 of 8,000,000 bytes
                        // gives 50.
                        int progress = (int) (total * 100L / fileLength);
                        // 只在进度变化时更新
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // 更新下载进度广播
                            updateProgress(progress, context);
                        }
                    }
                }

                // The streams are closed before the rename so that every byte is in the temp file
                // when it becomes the .apk.
                output.flush();
                output.close();
                input.close();

                // 下载完成，重命名文件
                if (tempFile.renameTo(apkFile)) {
                    Log.d(TAG, "Download completed: " + apkFile.getAbsolutePath());
                    downloadComplete(apkFile, context);
                } else {
                    Log.e(TAG, "Failed to rename temp file");
                    downloadFailed("文件保存失败");
                }

            } catch (Exception e) {
                Log.e(TAG, "Download failed", e);
                downloadFailed("下载失败: " + e.getMessage());
            } finally {
                // Releases the connection and streams on every path, including after an exception
                // thrown mid-copy.
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sends an implicit broadcast with action Constants.APP_UPDATE and an int extra "progress"
         * from 0 to 100, called from the worker thread.
         */
        private void updateProgress(int progress, Context mContext) {
            Log.e("tag","发送下载进度==== "+progress);
            Intent intent = new Intent();
            intent.setAction(Constants.APP_UPDATE);
            intent.putExtra("progress", progress);
            mContext.sendBroadcast(intent);
        }

        /**
         * The installer is launched first, and only then does stopSelf end the service.
         */
        private void downloadComplete(File apkFile, Context mContext) {
            // 启动安装
           installApk(apkFile);
            // 停止服务
            stopForeground(false);
            stopSelf();
        }

        /**
         * The content URI with a read grant lets the installer read a file in app-private storage;
         * the authority must match a FileProvider the app declares, and
         * AppUpdateManager.installApk uses the same one.
         */
        private void installApk(File apkFile) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = FileProvider.getUriForFile(DownloadService.this.getApplicationContext(), "com.tallatro.mockgps.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }

        /**
         * Failure ends the service the same way as success, only without launching the installer.
         */
        private void downloadFailed(String error) {
            // 停止服务
            stopForeground(false);
            stopSelf();
        }
    }
}
