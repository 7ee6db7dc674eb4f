/*
 * Runs the launch screen. On first run it asks for privacy consent; after that it either shows a
 * full-screen splash ad or waits a short time, then opens HomeActivity and finishes. onCreate
 * picks the path from a stored consent flag and CommonUtils.checkShowAd(). On the ad path,
 * TTAdNative loads the ad, and once it renders the static SplashAdListener takes over and routes
 * its close event toward home. Load and render failures, exceptions and fallback timers all end in
 * goToMainActivity. onStop and onResume share mForceGoMain so that coming back to this screen
 * after it was stopped also goes home, unless the consent dialog is pending.
 */
package com.tallatro.csj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.gyf.immersionbar.ImmersionBar;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.HomeActivity;
import com.tallatro.mockgps.LocationApplication;
import com.tallatro.mockgps.R;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.MyClickText;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CsjSplashActivityThree extends AppCompatActivity {
    /**
     * Skip button. A click goes home, and it becomes visible only if no ad has rendered 3500 ms
     * after onCreate.
     */
    TextView tv_go;

    private static final int AD_TIME_OUT = 3000;
    private static final String TAG = "SplashActivity";
    private FrameLayout mSplashContainer;
    private LinearLayout mSplashHalfSizeLayout;
    private FrameLayout mSplashSplashContainer;
    /**
     * Set in onStop and read in onResume, so any resume after the activity was stopped sends the
     * user home.
     */
    private boolean mForceGoMain;

    /**
     * 是否支持开屏半屏展示功能
     */
    private boolean mIsHalfSize = false;

    /**
     * 是否支持开屏点击眼功能
     */
    private boolean mIsSplashClickEye = false;

    private CSJSplashAd mSplashAd;
    private TTAdNative mTTAdNative;
    /**
     * Ad slot id; getExtraInfo assigns it again right before each load.
     */
    private String mCodeId =  "YOUR_CSJ_SPLASH_CODE_ID";
    private boolean mIsExpress = false; //是否请求模板广告渲染自定义渲染2.0
    /**
     * Becomes true once an ad has rendered; the delayed skip-button task checks it so the button
     * stays hidden over a shown ad.
     */
    private boolean isGetAd = false;
    NiceDialog niceDialog;

    /**
     * True while consent has not been stored. It is computed once in onCreate and keeps onResume
     * from leaving while the consent dialog is still waiting for an answer.
     */
    boolean isPrivateShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csj_splash_three);
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();

        tv_go = findViewById(R.id.tv_go);
        // The cast holds only while tv_go sits directly in a RelativeLayout. The params object is
        // edited in place before the first layout pass, so no setLayoutParams call follows.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_go.getLayoutParams();
        // Pushes the button below the status bar. For example, a 72 px status bar plus 20 dp
        // converted to 60 px gives a 132 px top margin.
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this)+ ScreenUtils.dip2px(this, 20);


        mSplashContainer = findViewById(R.id.splash_container);
        mSplashHalfSizeLayout = findViewById(R.id.splash_half_size_layout);
        mSplashSplashContainer = findViewById(R.id.splash_container_half_size);

        isGetAd = false;
        // An empty stored value means consent was never given; any non-empty string counts as
        // given.
        isPrivateShow = TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private",""));
        if (isPrivateShow) {
            showPrivateDialog();
            // Return here so that no ad request and no timer starts until the user answers the
            // dialog.
            return;
        }
        // When this check is false, no ad is requested and home opens after a fixed 2000 ms.
        if (CommonUtils.checkShowAd()) {
            tv_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMainActivity();
                }
            });
            // Reveals the skip button after 3500 ms, the same span used as the ad load timeout,
            // unless an ad has already rendered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tv_go != null && !isGetAd)
                        tv_go.setVisibility(View.VISIBLE);
                }
            }, 3500);
            try {
                getExtraInfo();
                loadSplashAd();
            } catch (Exception e) {
                // If building or requesting the ad throws, fall back to home after 2000 ms. The
                // isFinishing check prevents a second launch if something already finished this
                // activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            goToMainActivity();
                        }
                    }
                }, 2000);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onResume may already have gone home after a return from stop.
                    if (!isFinishing()) {
                        goToMainActivity();
                    }
                }
            }, 2000);
        }

    }

    private void showPrivateDialog() {
        niceDialog = NiceDialog.init();
        // Checks the consent flag again, so the dialog is not shown if consent was stored in the
        // meantime.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private",""))) {
            niceDialog.setLayoutId(R.layout.private_show_dialog)
                    .setConvertListener(new ViewConvertListener() {

                        @Override
                        protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            TextView tvYes = holder.getView(R.id.tv_yes);
                            tvYes.setOnClickListener((new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // From Android P on, processes of one app may not share a
                                    // WebView data directory. Any process whose name differs from
                                    // the main package process therefore gets its own suffix.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        String processName = getProcessName(CsjSplashActivityThree.this);
                                        if (!"com.tallatro.mockgps".equals(processName)) {
                                            WebView.setDataDirectorySuffix(processName);
                                        }
                                    }
                                    // Privacy agreement has to be passed to the map SDK before
                                    // initialize. An initialization exception is caught so that
                                    // acceptance still continues.
                                    SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                                    try {
                                        SDKInitializer.initialize(LocationApplication.getAppContext());
                                    } catch (BaiduMapSDKException e) {
                                    }
                                    niceDialog.cancelDialog();
                                    // Stores a non-empty marker so that later launches skip the
                                    // dialog and go straight to the ad-or-wait logic.
                                    SharedPreUtils.getInstance().putString("is_show_private","sdfsdfsdf");
                                    goToMainActivity();
                                }
                            }));
                            TextView tvNo = holder.getView(R.id.tv_no);
                            tvNo.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Declining finishes the activity without storing
                                            // anything, so the dialog appears again on the next
                                            // launch.
                                            CsjSplashActivityThree.this.finish();
                                        }
                                    });
                            String all = "感谢您信任并使用小鹏定位助手！\n我们非常重视您的隐私保护和个人信息保护。在您使用小鹏定位助手的服务前，请务必认真的阅读《小鹏定位助手软件许可及服务协议》与《隐私政策》全部条款，您点击“同意”即表示您已阅读并同意以上协议的全部内容。\n如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务。";
                            // indexOf finds the first 《…》 title and lastIndexOf the second. The +1
                            // makes the exclusive end include the closing 》, so a title opening at
                            // index 10 and closing at 20 gives the span [10, 21), brackets
                            // included.
                            int firstStart = all.indexOf("《");
                            int firstEnd = all.indexOf("》")+1;
                            int secondStart = all.lastIndexOf("《");
                            int secondEnd = all.lastIndexOf("》")+1;
                            TextView tv = holder.getView(R.id.tv_content);
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(all);
                            //设置局部文字点击事件
                            stringBuilder.setSpan(new MyClickText(CsjSplashActivityThree.this, "1"), firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The "1" and "2" tags tell the two clickable titles apart inside
                            // MyClickText.
                            stringBuilder.setSpan(new MyClickText(CsjSplashActivityThree.this, "2"), secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(stringBuilder);
                            //设置该行后才可以响应点击事件
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            //设置高亮效果为透明，否则点击后会有高亮效果
                            tv.setHighlightColor(Color.TRANSPARENT);
                        }
                    })
                    .setMargin(25) /*左右边距*/
                    .setDimAmount(0.3f)
                    .setOutCancel(false) /*外部点击取消*/
                    .show(getSupportFragmentManager());
        }
    }
    /**
     * Finds the current process name by matching this process id against the running app
     * processes. It returns null for a null context or when no entry matches.
     */
    private String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }
    /**
     * 获取代码位ID及展示配置
     */
    private void getExtraInfo() {
        // Sets the display options right before loadSplashAd reads them. With mIsHalfSize false,
        // the full-height sizing branch is the one taken.
        mCodeId = "YOUR_CSJ_SPLASH_CODE_ID";
        mIsExpress = false;
        mIsHalfSize = false;
        mIsSplashClickEye = false;
    }

    @Override
    protected void onResume() {
        //判断是否该跳转到主页面
        if (mForceGoMain && !isPrivateShow) {
            // This check runs before super.onResume. While consent is pending the user stays on
            // this screen to answer the dialog.
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }
    private void loadSplashAd() {

        try {
            // Template ads take their accepted size in dp and image ads in px, so the width and
            // height are computed in both units.
            float expressViewWidth = UIUtils.getScreenWidthDp(this);

            int screenWidthPx = UIUtils.getScreenWidthInPx(this);
            int screenHeight = UIUtils.getScreenHeight(this);
            float expressViewHeight = UIUtils.px2dip(this, screenHeight);
            int imageHeight;

            if (mIsHalfSize) {
                expressViewHeight = expressViewHeight * 4 / 5.f; //适当缩小高度，适全面屏
                imageHeight = (int) (screenHeight * 4 / 5.f);//适当缩小高度，适全面屏
            } else {
                // Full-height case: with a 2400 px screen at density 3, the height is 800 dp minus
                // 80, which is 720 dp, and the image height is 2400 minus 240 px, which is 2160
                // px. The half-size branch would give 640 dp and 1920 px.
                expressViewHeight -= 80; //适当缩小高度，适全面屏
                imageHeight = screenHeight - UIUtils.dp2px(this, 80);//适当缩小高度，适全面屏
            }

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setImageAcceptedSize(screenWidthPx, imageHeight)
                    .build();
            // Built before the request so that the same listener instance can be attached when the
            // ad renders.
            final SplashAdListener splashAdListener = new SplashAdListener(this, mIsSplashClickEye);
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
            // The trailing 3500 is the load timeout in milliseconds, matching the skip-button
            // delay.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                // Nothing happens on load; the ad is shown only once onSplashRenderSuccess reports
                // a rendered ad.
                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                }

                // A load or render failure goes home at once, with no delay.
                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    goToMainActivity();
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    // Marks the ad as obtained first, so the pending delayed task will no longer
                    // reveal the skip button.
                    isGetAd = true;
                    csjSplashAd.setSplashAdListener(splashAdListener);
                    // The ad view goes into mSplashContainer, which goToMainActivity empties
                    // before finishing.
                    csjSplashAd.showSplashView(mSplashContainer);
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    goToMainActivity();
                }
            }, 3500);

        } catch (Exception e) {
            goToMainActivity();
        }

    }


    /**
     * Starts HomeActivity, removes the ad view from the container, then finishes. It is reached
     * from the skip button, consent acceptance, onResume, the fallback timers and every load or
     * render failure.
     */
    private void goToMainActivity(){
        Intent intent = new Intent(CsjSplashActivityThree.this, HomeActivity.class);
        startActivity(intent);
        if (mSplashContainer != null )
            mSplashContainer.removeAllViews();
        CsjSplashActivityThree.this.finish();
    }

    /**
     * 开屏广告监听，包括生命周期、交互等
     */
    public static class SplashAdListener implements CSJSplashAd.SplashAdListener {
        /**
         * A weak reference, so this listener does not keep the activity reachable. Each use checks
         * get() again.
         */
        public WeakReference<Activity> mContextRef;

        /**
         * 是否支持点击眼
         */
        private boolean mIsSplashClickEye;

        public SplashAdListener(Activity context, boolean splashClickEye) {
            mContextRef = new WeakReference<Activity>(context);
            mIsSplashClickEye = splashClickEye;
        }

        private void showToast(Context context, String str) {
            if (context != null && !TextUtils.isEmpty(str)) {
            }
        }

        @Override//广告展示回调
        public void onSplashAdShow(CSJSplashAd ad) {
            Log.d(TAG, "onAdShow");
            showToast(mContextRef.get(), "开屏广告展示");
        }

        @Override//广告展示点击回调
        public void onSplashAdClick(CSJSplashAd ad) {
            Log.d(TAG, "onAdClicked");
            showToast(mContextRef.get(), "开屏广告点击");
        }

        @Override//广告展示关闭回调
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            // The labels mark closeType 1 as a skip click, 2 as the end of the countdown and 3 as
            // a click-through. Any value, including others, continues to goToMainActivity.
            if (closeType == 1) {
                showToast(mContextRef.get(), "开屏广告点击跳过 ");
            } else if (closeType == 2) {
                showToast(mContextRef.get(), "开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                showToast(mContextRef.get(), "点击跳转");
            }

            goToMainActivity(mIsSplashClickEye);
        }


        /**
         * Returns without navigating if the activity has been collected, or if
         * SplashCardManager.getInstance().canShowInnerActivityCard() is true. Otherwise it starts
         * HomeActivity and finishes the activity, without clearing mSplashContainer the way the
         * outer method does.
         */
        private void goToMainActivity(boolean isSplashClickEye) {
            if (mContextRef.get() == null) {
                return;
            }

            if(SplashCardManager.getInstance().canShowInnerActivityCard()){
                return;
            }

            Intent intent = new Intent(mContextRef.get(), HomeActivity.class);
            mContextRef.get().startActivity(intent);
            mContextRef.get().finish();
        }
    }


    /**
     * 下载监听器
     */
    public static class SplashDownloadListener implements TTAppDownloadListener {
        /**
         * Makes the downloading message log only once per listener instance, however many progress
         * callbacks arrive.
         */
        private boolean hasShow = false;

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShow) {
                Log.d("SplashActivity", "下载中...");
                hasShow = true;
            }
        }

        /**
         * The paused, failed, finished and installed events each log every time they arrive,
         * without a once-only guard.
         */
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("SplashActivity", "下载暂停...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("SplashActivity", "下载失败...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d("SplashActivity", "下载完成...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d("SplashActivity", "安装完成...");
        }

        @Override
        public void onIdle() {

        }
    }

}
