/*
 * Runs the entry screen, which holds first use behind a privacy consent dialog and then forwards
 * to HomeActivity. onCreate reads the is_show_private preference. When it is empty,
 * showPrivateDialog builds a NiceDialog whose agreement text carries two clickable spans.
 * Otherwise the ad layout is shown and a delayed Runnable opens the home screen. Accepting stores
 * a marker in that preference, records consent with the Baidu Map SDK and initializes it, sets a
 * WebView data directory suffix for non-main processes on Android P and later, and then navigates.
 * Declining only finishes the activity.
 */
package com.tallatro.mockgps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.utils.MyClickText;
import com.tallatro.utils.SharedPreUtils;

import java.util.List;

public class SplashOnlyActivity extends AppCompatActivity {

    TextView tv_tip;
    LinearLayout ll_ad;
    /**
     * Kept as a field so that the accept button's listener can close the dialog it belongs to.
     */
    NiceDialog niceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_only);
        tv_tip = this.findViewById(R.id.tv_tip);
        ll_ad = this.findViewById(R.id.ll_ad);
        // The preference stays empty until the user accepts, so a user who declined sees the
        // dialog again on the next launch.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private", ""))) {
            showPrivateDialog();
        } else {
            tv_tip.setVisibility(View.GONE);
            ll_ad.setVisibility(View.VISIBLE);
            // A returning user sees the ad layout for 1500 ms, then goes to the home screen, unless
            // the activity was closed earlier.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        goToMainActivity();
                    }
                }
            }, 1500);
        }
    }

    private void showPrivateDialog() {
        niceDialog = NiceDialog.init();
        // Repeats the check from onCreate, so a call made after consent was stored shows nothing.
        if (TextUtils.isEmpty(SharedPreUtils.getInstance().getString("is_show_private",""))) {
            String content = "感谢您信任并使用小鹏定位助手！\n" +
                    "我们非常重视您的隐私保护和个人信息保护。在您使用小鹏定位助手的服务前，请务必认真的阅读《小鹏定位助手软件许可及服务协议》与《隐私政策》全部条款，您点击“同意”即表示您已阅读并同意以上协议的全部内容。\n" +
                    "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务。";
            niceDialog.setLayoutId(R.layout.private_show_dialog)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            TextView tvYes = holder.getView(R.id.tv_yes);
                            tvYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    niceDialog.cancelDialog();
                                    // Any non-empty value works as the marker, because every read
                                    // of this key only tests for emptiness.
                                    SharedPreUtils.getInstance().putString("is_show_private", "sdfsdfsdf");
                                    //初始化sdk
                                    SDKInitializer.setAgreePrivacy(LocationApplication.getAppContext(), true);
                                    try {
                                        SDKInitializer.initialize(LocationApplication.getAppContext());
                                    } catch (BaiduMapSDKException e) {
                                    }
                                    // WebView.setDataDirectorySuffix exists from API 28, where
                                    // processes of one app may not share a WebView data directory.
                                    // The suffix gives a secondary process its own directory,
                                    // while the main package process keeps the default.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        String processName = getProcessName(SplashOnlyActivity.this);
                                        if (!"com.tallatro.mockgps".equals(processName)) {
                                            WebView.setDataDirectorySuffix(processName);
                                        }
                                    }
                                    // On this path tv_tip is shown and the ad layout hidden, the
                                    // reverse of the returning-user path.
                                    tv_tip.setVisibility(View.VISIBLE);
                                    ll_ad.setVisibility(View.GONE);
                                    goToMainActivity();
                                }
                            });
                            TextView tvNo = holder.getView(R.id.tv_no);
                            tvNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            // Each span covers one 《...》 title including both brackets. indexOf
                            // finds the first pair and lastIndexOf the second, and the +1 moves
                            // the exclusive end past 》. For "a《X》b《Y》" the spans are 1..4 and
                            // 5..8. Any pair between the first and the last would get no span.
                            int firstStart = content.indexOf("《");
                            int firstEnd = content.indexOf("》")+1;
                            int secondStart = content.lastIndexOf("《");
                            int secondEnd = content.lastIndexOf("》")+1;
                            TextView tvContent = holder.getView(R.id.tv_content);
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
                            //拿到字符串，创建SpannableString
                            spannableString.setSpan(new MyClickText(SplashOnlyActivity.this,"1")
                                    , firstStart, firstEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new MyClickText(SplashOnlyActivity.this,"2")
                                    , secondStart, secondEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvContent.setText(spannableString);
                            //设置Textview可点击
                            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                            tvContent.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
                        }
                    })
                    .setMargin(25)
                    .setDimAmount(0.3f)
                    .setOutCancel(false)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * finish removes the splash from the back stack, so pressing back in HomeActivity does not
     * return here.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    private String getProcessName(Context context) {
        // Returns null when no context is given or when no reported process has this process's
        // pid.
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes that ActivityManager reports and matches the current pid.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
