/*
 * Process-wide singleton that checks for an app update over OkHttp and drives the update UI.
 * getIsNeedUpdate posts a product id to the check endpoint, parses the fastjson reply into a
 * VersionBean, compares its code with the installed version code and posts the result to
 * OnAppUpdateCallBack on the main thread. When the server version is newer, it also shows a dialog
 * that cannot be dismissed by tapping outside. Its confirm button installs an already downloaded
 * files/downloads/update_<code>.apk or starts DownloadService to fetch one. Its other button opens
 * a browser page and kills the app's process. The OkHttpClient and the main-looper Handler are
 * shared by every call.
 */
package com.tallatro.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.R;
import com.tallatro.model.VersionBean;
import com.tallatro.net.Constants;
import com.tallatro.service.DownloadService;
import com.tallatro.utils.BrowserUtils;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.widget.Loading;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppUpdateManager {
    private static final String MEDIA_TYPE = "application/json;charset=utf-8";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AppUpdateManager mInstance;
    private static Gson gson = new Gson();
    private OkHttpClient mOkHttpClient;
    private Handler mMainHandler;

    /**
     * The lock is taken only while the instance is still null; later calls return the cached one
     * without synchronizing.
     */
    public static AppUpdateManager getInstance() {
        if (mInstance == null) {
            synchronized (AppUpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new AppUpdateManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Connect, read and write each time out after 5 seconds. The Handler bound to the main looper
     * carries results off OkHttp's worker threads.
     */
    private AppUpdateManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);
        mOkHttpClient = builder.build();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once; the result arrives later. Network failure, a code other than 1 and any
     * exception while parsing all post isNeedUpdate(false) on the main thread.
     */
    public void getIsNeedUpdate(final FragmentActivity context, final OnAppUpdateCallBack callBack, boolean showLoading, Loading dialog) {
        Map<String, String> map = new HashMap<>();
        // The body sent is {"product_id":"1"}, with the id as a JSON string.
        map.put("product_id", "1");
        String param = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE), param);
        Request request = new Request.Builder()
                .url(Constants.checkUpdate)
                .post(body)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.isNeedUpdate(false);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Runs on an OkHttp worker thread; string() reads the whole body into memory and
                // consumes it.
                final String responseText = response.body().string();
                Log.e("TAGS", responseText);
                try {
                    // The reply is expected as {"code":…, "data":{…}}. getIntValue yields 0 when
                    // "code" is absent, so a reply without it counts as no update.
                    JSONObject dataObject = JSONObject.parseObject(responseText);
                    int code = dataObject.getIntValue("code");
                    if (code == 1) {
                        VersionBean upBean = JSONObject.parseObject(dataObject.getString("data"), VersionBean.class);
                        int versionCode = CommonUtils.getLocalVersionCode(context);
                        // A server code of 26 against an installed 25 gives true; an equal or
                        // lower code gives false.
                        final boolean isNeedUpdate = upBean.getCode() > versionCode;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.isNeedUpdate(isNeedUpdate);
                                }
                            }
                        });
                        // These two calls run on the worker thread right after the result is
                        // posted. showAppUpdateDialog moves to the UI thread itself, but
                        // showGetPre reaches the callback on the worker thread.
                        if (isNeedUpdate) {
                            showAppUpdateDialog(context, upBean);
                            callBack.showGetPre();
                        }
                    } else {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.isNeedUpdate(false);
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.isNeedUpdate(false);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * The dialog is built on the UI thread, since the caller is on a network thread.
     */
    private void showAppUpdateDialog(final FragmentActivity context, final VersionBean bean) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NiceDialog ansNiceDialog = NiceDialog.init();
                ansNiceDialog.setLayoutId(R.layout.show_update_dialog)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                                TextView tvTip = holder.getView(R.id.tv_tip);
                                TextView tv_sure = holder.getView(R.id.tv_sure);
                                TextView tv_ty = holder.getView(R.id.tv_ty);
                                // The server's remark text is shown as the dialog's message.
                                tvTip.setText(bean.getRemark());

                                tv_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            // 检查最新版本是否已经下载
                                            File downloadDir = new File(context.getFilesDir(), "downloads");
                                            // This path must match DownloadService's
                                            // files/downloads/update_<code>.apk. A present file is
                                            // installed directly; otherwise the service is started
                                            // to download it. In both cases the dialog stays open.
                                            if (downloadDir.exists()) {
                                                File apkFile = new File(downloadDir, "update_" + bean.getCode() + ".apk");
                                                if (apkFile.exists()) {
                                                    // 安装已下载的APK
                                                    installApk(apkFile, context);
                                                    return;
                                                }else{
                                                    //立即更新
                                                    Intent intent = new Intent(context, DownloadService.class);
                                                    intent.putExtra("VersionBean", bean);
                                                    context.startService(intent);
                                                }
                                            } else {
                                                //立即更新
                                                Intent intent = new Intent(context, DownloadService.class);
                                                intent.putExtra("VersionBean", bean);
                                                context.startService(intent);
                                            }
                                        }
                                });

                                // Opens the server's urlupdate, or the fixed fallback when it is
                                // null or empty, then cancels the dialog and kills the app's own
                                // process, so the app exits right after handing off to the
                                // browser.
                                tv_ty.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String urlString = "http://update.example";
                                        if (TextUtils.isEmpty(bean.getUrlupdate())) {
                                            urlString = "http://update.example";
                                        } else {
                                            urlString = bean.getUrlupdate();
                                        }
                                        BrowserUtils.openBrowser(context, urlString);
                                        ansNiceDialog.cancelDialog();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setMargin(ScreenUtils.dip2px(context, 10f))
                        .setOutCancel(false)
                        .show(context.getSupportFragmentManager());
            }
        });
    }

    private void getDownlandInputStream() {
    }

    /**
     * Same installer launch as in DownloadService: a FileProvider content URI with a read grant,
     * started in a new task because the Context need not be an Activity.
     */
    private void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.tallatro.mockgps.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * isNeedUpdate is delivered on the main thread. showGetPre is called only when an update is
     * needed, directly on the network thread, after the dialog has been queued.
     */
    public interface OnAppUpdateCallBack {
        void isNeedUpdate(boolean isNeed);

        void showGetPre();
    }

    public interface OnCheckUpdateCallBack {
        void isNeedUpdate(boolean isNeed);
    }
}
