/*
 * Runs the launch screen: on first launch it shows a consent dialog, and once consent is stored it
 * initializes the Baidu map SDK and the TTAdSdk ad SDK, then loads a splash ad and renders it into
 * splash_container. Every exit path (ad closed, load or render failure, missing ad or container,
 * or accepting consent) ends in goToMainActivity, which opens HomeActivity and finishes this
 * activity. Consent is remembered as a non-empty string under the shared preference key
 * is_show_private. The ad SDK's permission answers come from a TTCustomController built from
 * runtime permission checks and stored flags.
 */
package com.tallatro.csj;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.SDKInitializer;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.gyf.immersionbar.ImmersionBar;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.HomeActivity;
import com.tallatro.mockgps.LocationApplication;
import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.MyClickText;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;

import java.util.ArrayList;

public class CsjAdSplashActivity extends AppCompatActivity {

    private static String TAG = CsjAdSplashActivity.class.getSimpleName();
    /**
     * Assigned only on the already-consented path, so it stays null while the consent dialog is
     * showing.
     */
    FrameLayout splash_container;
    /**
     * Guards navigation so that, of several callbacks that could each call goToMainActivity, only
     * the first starts HomeActivity.
     */
    boolean isGoHome;
    /**
     * Kept as a field so the accept button's click handler can cancel the dialog it belongs to.
     */
    NiceDialog niceDialog;
    /**
     * 是否需要显示隐私协议
     */
    boolean isPrivateShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true).init();
        setContentView(R.layout.activity_csj_splash_three);
        // An absent or empty stored value means consent has never been given, so the dialog must
        // be shown before any SDK starts.
        isPrivateShow = TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private", ""));
        isGoHome = false;
        if (isPrivateShow){
            showPrivateDialog();
        }else {
            /**
             * 百度地图隐私配置
             */
            SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
            // If map initialization throws, the exception is swallowed, so the ad SDK setup and
            // splash load still run.
            try {
                SDKInitializer.initialize(LocationApplication.getAppContext());
            }catch (Exception e){

            }
            /**
             * 穿山甲广告配置
             */
            initCSJAdSdk(this);
            /**
             * 显示开屏广告
             */
            splash_container = this.findViewById(R.id.splash_container);
            // 展示广告并设置广告状态监听
            loadSplashAd(this);
        }
    }

    /**
     * 显示隐私协议弹框
     */
    private void showPrivateDialog() {
        niceDialog = NiceDialog.init();
        // Re-reads the same flag onCreate checked, so the dialog is built only while consent is
        // still unrecorded.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private", ""))) {
            // setOutCancel(false) stops a touch outside the dialog from dismissing it, so the user
            // must press accept or decline.
            niceDialog.setLayoutId(R.layout.private_show_dialog).setConvertListener(new ViewConvertListener() {
                @Override
                protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                    TextView tvYes = holder.getView(R.id.tv_yes);
                    tvYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /**
                             * 百度隐私初始化
                             */
                            SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                            try {
                                SDKInitializer.initialize(LocationApplication.getAppContext());
                            }catch (Exception e){

                            }

                            niceDialog.cancelDialog();
                            // Any non-empty value works here, because readers only test the key
                            // for emptiness; later launches then skip the dialog.
                            SharedPreUtils.getInstance().putString("is_show_private", "sdfsdfsdf");
                            Log.e(TAG,"showPrivateDialog");
                            // After consent, the app goes straight to HomeActivity; the ad SDK is
                            // not initialized and no splash ad loads on this launch.
                            goToMainActivity();
                        }
                    });
                    TextView tvNo = holder.getView(R.id.tv_no);
                    tvNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining closes the launch screen without storing consent, so the
                            // dialog appears again next launch.
                            finish();
                        }
                    });

                    String str = "感谢您信任并使用小鹏定位助手！\n" +
                            "我们非常重视您的隐私保护和个人信息保护。在您使用小鹏定位助手的服务前，请务必认真的阅读《小鹏定位助手软件许可及服务协议》与《隐私政策》全部条款，您点击“同意”即表示您已阅读并同意以上协议的全部内容。\n" +
                            "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务。";
                    // Span ends are exclusive, so the closing bracket's index plus one makes the
                    // link cover the whole bracketed title; using first and last bracket positions
                    // assumes the text holds exactly two bracketed titles.
                    int firstStart = str.indexOf("《");
                    int firstEnd = str.indexOf("》")+1;

                    int secondStart = str.lastIndexOf("《");
                    int secondEnd = str.lastIndexOf("》")+1;

                    TextView content = holder.getView(R.id.tv_content);
                    SpannableStringBuilder builder = new SpannableStringBuilder(str);
                    builder.setSpan(new MyClickText(CsjAdSplashActivity.this,"1"), firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new MyClickText(CsjAdSplashActivity.this,"2"), secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setText(builder);
                    //设置TV的点击监听生效
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                    //将TextView的点击背景设置为透明
                    content.setHighlightColor(Color.TRANSPARENT);
                }
            }).setMargin(25).setDimAmount(0.3f).setOutCancel(false).show(getSupportFragmentManager());
        }
    }

    /**
     * 穿山甲广告sdk
     * @param applicationContext
     */
    private void initCSJAdSdk(Context applicationContext) {
        // init must precede start; the start callback ignores both success and failure codes.
        TTAdSdk.init(applicationContext, buildConfig(applicationContext));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    /**
     * Answers the ad SDK's questions about which device data it may use; each answer is computed
     * again on every call.
     */
    private TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                // True only when both fine and coarse location are granted; with fine granted and
                // coarse denied the count is 1, so location is refused.
                return getPersimmionsLocation()==0;
            }

            @Override
            public boolean isCanUsePhoneState() {
                // Allowed only after a non-empty value has been stored under
                // Constants.IS_GO_TO_MOC; the external-storage check below uses the same rule.
                return !TextUtils.isEmpty(SharedPreUtils.getInstance().getString(Constants.IS_GO_TO_MOC, ""));
            }

                @Override
                public boolean isCanUseWifiState() {
                    // Wi-Fi state is always permitted.
                    return true;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return !TextUtils.isEmpty(SharedPreUtils.getInstance().getString(Constants.IS_GO_TO_MOC, ""));
                }

            @Override
            public boolean isCanUseAndroidId() {
                // Android ID access depends only on CommonUtils.getOaidState() returning exactly
                // 1.
                return CommonUtils.getOaidState()==1;
            }
        };
    }

    /**
     * 穿山甲广告配置
     */
    private TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_CSJ_APP_ID")
                .appName("小鹏定位助手_android")
                .debug(false) //关闭debug
                .themeStatus(0)
                .supportMultiProcess(true) // 支持多进程
                .customController(getTTCustomController())
                .build();
    }

    private AdSlot buildSplashAdslot() {
        // Requests an image as wide as the screen, with a height of the screen height minus
        // ScreenUtils.dip2px(this, 80); for example, a height of 2400 minus 240 gives 2160.
        int height = ScreenUtils.getScreenHeight(this)-ScreenUtils.dip2px(this,80);
        return new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(ScreenUtils.getScreenWidthInPx(this),height)
                .build();
    }
    /**
     * Drives the ad sequence: a load success only logs, a render success hands the ad to
     * showSplashAd, and any load or render failure goes straight home.
     */
    private void loadSplashAd(Activity activity) {
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadSplashAd(buildSplashAdslot(), new TTAdNative.CSJSplashAdListener() {

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                         Log.e("","广告加载成功");
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        Log.e(TAG,"onSplashLoadFail");
                        goToMainActivity();
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                        showSplashAd(csjSplashAd, splash_container);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        Log.e(TAG,"onSplashRenderFail");
                        goToMainActivity();
                    }
                },3500);
    }

    /**
     * Also goes home when the ad or the container is null, which covers a render callback arriving
     * with no container assigned.
     */
    private void showSplashAd(CSJSplashAd splashAd, FrameLayout viewGroup) {
        if (splashAd == null || viewGroup == null){
            Log.e(TAG,"splashAd == null || container == null");
            goToMainActivity();
            return;
        }

        // The listener is attached before showSplashView so a close event raised during display is
        // not missed.
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                Log.e(TAG,"onSplashAdClose");
                goToMainActivity();
            }
        });
        //展示广告
        splashAd.showSplashView(viewGroup);
    }

    /**
     * The flag is set before startActivity, so a callback that fires again during the transition
     * cannot launch HomeActivity a second time.
     */
    private void goToMainActivity() {
        if (!isGoHome){
            isGoHome = true;
            startActivity(new Intent(CsjAdSplashActivity.this, HomeActivity.class));
            CsjAdSplashActivity.this.finish();
        }
    }
    /**
     * 返回尚未授予的定位权限数量
     */
    private int getPersimmionsLocation() {
            // The result ranges from 0 to 2; only 0 means both location permissions are granted.
            ArrayList<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            return permissionList.size();
    }
}
