/*
 * Runs a login screen that signs the user in by SMS code or by WeChat authorization, then stores
 * the returned token and tells the rest of the app. onCreate finds the views, prepares the WeChat
 * API and the HTTP helper, then registers with EventBus and with a package-private receiver for
 * the authorization result. A phone login needs a code from getCode, which starts a 90-second
 * countdown on the timer view. Each login path posts to the server and, when the reply's code is
 * 1, saves the data field as the user token, broadcasts USER_LOGIN inside the package and
 * finishes.
 */
package com.tallatro.views.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.tallatro.mockgps.R;
import com.tallatro.model.EventModel;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.MyClickText;
import com.tallatro.utils.SharedPreUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginTwoActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout back;
    EditText accout;
    EditText password;
    EditText code;
    TextView line1;
    TextView timer;
    TextView tvForget;
    TextView onOk;
    ImageView ivWx;
    LinearLayout llWxLogin;
    LinearLayout llQqLogin;
    ImageView ivQq;
    CheckBox cb;
    LinearLayout llZfbLogin;
    TextView tv_tip;
    TextView tvRegister;
    /**
     * Created while the activity is constructed on the main thread, so this Handler runs the
     * countdown runnable there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    String str = msg.obj.toString();
                    break;
            }
        }
    };
    private Runnable runnable;
    /**
     * Seconds left in the countdown; closeTimer resets it to 90 before each run.
     */
    private int runTimer;
    OkHttpUtils okHttpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_two);
        // initViewF must run before initView, which writes to tv_tip, and okHttpUtils must exist
        // before any click can send a request.
        initViewF();
        initWx();
        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);
        initView();
        EventBus.getDefault().register(this);
        // Both registrations are undone in onDestroy.
        registerReceiver();
    }

    private void initViewF() {
        tvRegister = findViewById(R.id.tv_register);
        back = findViewById(R.id.back);
        accout = findViewById(R.id.accout);
        password = findViewById(R.id.password);
        code = findViewById(R.id.code);
        line1 = findViewById(R.id.line1);
        timer = findViewById(R.id.timer);
        tvForget = findViewById(R.id.tv_forget);
        onOk = findViewById(R.id.onOk);
        ivWx = findViewById(R.id.iv_wx);
        llWxLogin = findViewById(R.id.ll_wx_login);
        llQqLogin = findViewById(R.id.ll_qq_login);
        ivQq = findViewById(R.id.iv_qq);
        cb = findViewById(R.id.cb);
        llZfbLogin = findViewById(R.id.ll_zfb_login);
        tv_tip = findViewById(R.id.tv_tip);
        // llZfbLogin is registered here, but onClick has no branch for its id, so tapping it does
        // nothing.
        timer.setOnClickListener(this);
        onOk.setOnClickListener(this);
        llWxLogin.setOnClickListener(this);
        back.setOnClickListener(this);
        llZfbLogin.setOnClickListener(this);
    }

    private void initView() {
        String str = "登录即代表同意《软件许可及服务协议》和《隐私政策》";
        // The span ends add 1 because setSpan's end is exclusive. In this 25-character text the
        // first bracketed title covers indices 7 to 18 and the second covers 19 to 25, closing
        // brackets included.
        int startIndex = str.indexOf("《");
        int endIndex = str.indexOf("》") + 1;
        int startIndex2 = str.lastIndexOf("《");
        int endIndex2 = str.lastIndexOf("》") + 1;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        //获取将要被点击的文字索引，设置点击监听
        builder.setSpan(new MyClickText(this, "1"), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new MyClickText(this, "2"), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置Textview的文字
        tv_tip.setText(builder);
        //设置Textview可点击，必须
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击Texiview后的效果（背景颜色），我这里设置为透明
        tv_tip.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.tv_to_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.connectUs(LoginTwoActivity.this);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-ifs; a view has one id, so at most one branch
        // runs.
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
        if (id == R.id.timer) {
            getCode();
        }
        if (id == R.id.onOk) {
            // Both login paths are blocked until the agreement checkbox is ticked.
            if (cb.isChecked()) {
                loginPhone(1, "");
            } else {
                CommonUtils.showToast("请先勾选协议");
            }
        }
        if (id == R.id.ll_wx_login){
            if (cb.isChecked()) {
                try {
                    // api can be null if initWx threw; the catch below absorbs the exception that
                    // follows.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getApplicationContext(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "app_wechat";
                    // The result is handled by WxListener, which starts the login when it receives
                    // the authorization code action.
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtils.showToast("请先勾选协议");
            }
        }
    }

    private void getCode() {
        String account = accout.getText().toString();
        if (account == null || account.length() == 0) {
            CommonUtils.showToast("请输入手机号");
            return;
        }
        // The request is sent only while the timer shows its idle label. During the countdown it
        // shows the seconds instead, so taps cannot resend the code.
        if (timer.getText().equals("获取验证码")) {
            String url = Constants.api_sms;
            Map<String, String> param = new HashMap<>();
            param.put("mobile", account);
            param.put("channel_name", Constants.UM_CHANNLE);
            okHttpUtils.enqueuePost(url, param, true, new OkHttpUtils.PostListener() {
                @Override
                public void postError(String errorMsg) {
                    super.postError(errorMsg);
                    CommonUtils.showToast("请求失败");
                }

                @Override
                public void postSuccessful(String str) {
                    try {
                        JSONObject obj = JSONObject.parseObject(str);
                        int status = obj.getIntValue("status");
                        // This endpoint reports success in a status field, while the login replies
                        // below use a code field.
                        if (status != 1) {
                            CommonUtils.showToast(obj.getString("msg"));
                            return;
                        }
                        CommonUtils.showToast("验证码发送成功，请注意查收");
                        startTimer();
                    } catch (Exception e) {
                        Log.e("tag", e.toString());
                    }
                }
            });
        }
    }

    /**
     * closeTimer runs first so a restart cancels any earlier runnable and resets the count to 90.
     * The first tick comes after one second and shows 89.
     */
    public void startTimer() {
        closeTimer();
        runnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The next tick is queued before the count is checked. When the count reaches 0,
                // closeTimer removes that just-queued tick and the loop stops. Checking first and
                // queuing after would leave one more tick running.
                handler.postDelayed(this, 1000);
                runTimer = runTimer - 1;
                if (runTimer <= 0) {
                    closeTimer();
                    timer.setText("获取验证码");
                    timer.setTextColor(Color.RED);
                } else {
                    timer.setText("倒计时" + String.valueOf(runTimer) + "秒");
                    timer.setTextColor(getResources().getColor(R.color.item_content_font));
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    public void closeTimer() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runTimer = 90;
    }

    /**
     * typeNum 1 is SMS and uses mobile_login. Types 2 and 3 send a third-party code to userLogin.
     * Any other value sends only the channel and device fields to userLogin.
     */
    private void loginPhone(int typeNum, String code2) {
        Map<String, String> param = new HashMap<>();
        String url = Constants.userLogin;
        if (typeNum == 1) {
            url = Constants.mobile_login;
            String mobile = accout.getText().toString();
            String mocode = code.getText().toString();
            // accout.length() is the text length of the EditText, so an empty phone field stops
            // here.
            if (accout.length() == 0) {
                CommonUtils.showToast("手机号不能为空");
                return;
            }
            if (mocode.length() == 0) {
                CommonUtils.showToast("请输入验证码");
                return;
            }
            param.put("type", "sms");
            param.put("mobile", mobile);
            param.put("mocode", mocode);
        }
        if (typeNum == 2) {
            param.put("type", "ali");
            param.put("code", code2);
        }
        if (typeNum == 3) {
            param.put("type", "wx");
            param.put("code", code2);
        }
        param.put("channel_name", Constants.UM_CHANNLE);
        // channel_name and device_sn are added for every type, after the type-specific fields.
        param.put("device_sn", CommonUtils.getIMEI(this));
        okHttpUtils.enqueuePost(url, param, true, new OkHttpUtils.PostListener() {
            @Override
            public void postSuccessful(String str) {
                try {
                    JSONObject obj = JSONObject.parseObject(str);
                    if (obj.getIntValue("code") == 1) {
                        // The token is saved before the broadcast goes out, so any receiver can
                        // read it from SharedPreUtils as well as from the extra.
                        SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, obj.getString("data"));
                        Intent intent = new Intent(Constants.USER_LOGIN);
                        // setPackage limits delivery of the broadcast to this app's own receivers.
                        intent.setPackage(getPackageName());
                        intent.putExtra("token", obj.getString("data"));
                        sendBroadcast(intent);
                        CommonUtils.showToast("登录成功");
                        finish();
                    } else {
                        CommonUtils.showToast("登录失败:" + str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("登录失败:" + str);
                }
            }
        });
    }

    protected class WxListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tallatro.net.wx.code")) {
                // The code is kept in wxCode as well, so a later type-2 EventModel can reuse it
                // through loginHttp.
                wxCode = intent.getStringExtra("code");
                loginPhone(3, wxCode);
            } else if (intent.getAction().equals("com.tallatro.net.wx.code.ERROR")) {
                CommonUtils.showToast("微信授权异常");
            } else if (intent.getAction().equals("com.tallatro.net.wx.code.CANCEL")) {
                CommonUtils.showToast("取消微信登录");
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WxListener listener;

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.tallatro.net.wx.code");
        filter.addAction("com.tallatro.net.wx.code.ERROR");
        filter.addAction("com.tallatro.net.wx.code.CANCEL");
        listener = new WxListener();
        try {
            // RECEIVER_NOT_EXPORTED means only broadcasts sent from this app reach the listener.
            ContextCompat.registerReceiver(this, listener, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending tick here stops the runnable from writing to timer after the
        // activity is gone.
        closeTimer();
        unregisterReceiver(listener);
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel msg) {
        // Only type 2 starts a login. It sends whatever wxCode holds at that moment, which is null
        // if no code broadcast has arrived yet.
        if (msg.getType() == 2) {
            //微信登录需要code参数根据接口调用登录接口
            loginHttp(wxCode, CommonUtils.getIMEI(this));
        }
    }

    /**
     * Posts the same success handling as loginPhone, but to userLogin with only device_sn, code
     * and channel_name and no type field.
     */
    private void loginHttp(String code, String device_sn) {
        Map<String, String> param = new HashMap<>();
        param.put("device_sn", device_sn);
        param.put("code", code);
        param.put("channel_name", Constants.UM_CHANNLE);
        okHttpUtils.enqueuePost(Constants.userLogin, param, true, new OkHttpUtils.PostListener() {
            @Override
            public void postSuccessful(String str) {
                try {
                    JSONObject obj = JSONObject.parseObject(str);
                    if (obj.getIntValue("code") == 1) {
                        SharedPreUtils.getInstance().putString(Constants.USER_TOKEN, obj.getString("data"));
                        Intent intent = new Intent(Constants.USER_LOGIN);
                        intent.setPackage(getPackageName());
                        intent.putExtra("token", obj.getString("data"));
                        sendBroadcast(intent);
                        CommonUtils.showToast("登录成功");
                        finish();
                    } else {
                        CommonUtils.showToast("登录失败:" + str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("登录失败:" + str);
                }
            }

            @Override
            public void postError(String errorMsg) {
                super.postError(errorMsg);
                CommonUtils.showToast("请求失败");
            }
        });
    }

    /**
     * Last authorization code received by WxListener; it is shared by the broadcast and EventBus
     * paths.
     */
    String wxCode;
    private IWXAPI api;

    private void initWx() {
        try {
            // The false argument turns off app signature checking. registerApp must run before the
            // api can send requests, and onClick's authorization request depends on it.
            api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
            api.registerApp(Constants.APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
