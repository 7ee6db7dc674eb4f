/*
 * Builds the home screen: it shows the device brand, model, board, CPU core count and SDK level,
 * and sends taps on feature tiles to their screens. Most tiles first check login state, then
 * isLoadding, then the NewUserInfo that loadDevInfoOnly fetched. A can_use of 1 opens a tool
 * directly; otherwise a per-feature trial counter in SharedPreUtils decides between opening it and
 * going to payment or login. A receiver registered in onCreate and removed in onDestroy drives the
 * update download dialog and refetches user info on login or logout. Back must be pressed twice
 * within three seconds to leave.
 */
package com.tallatro.mockgps;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.utilsactivity.BrowerActivity;
import com.tallatro.mockgps.utilsactivity.FenbeiActivity;
import com.tallatro.mockgps.utilsactivity.SunshineActivity;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.net.beans.NewUserInfo;
import com.tallatro.update.AppUpdateManager;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.activitys.DistrictAreaActivity;
import com.tallatro.views.activitys.ErrorActivity;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tallatro.views.activitys.MapAreaActivity;
import com.tallatro.views.activitys.MapDistanceActivity;
import com.tallatro.views.activitys.PdMapViewActivity;
import com.tallatro.views.activitys.VipPayActivity;
import com.tallatro.widget.Loading;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for most tiles; ll_top_mine and ll_fenbei get their own anonymous
 * listeners in initView, so onClick has no branch for them.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvBRANDMODEL;
    TextView tvOther;
    LinearLayout llFile;
    LinearLayout llBattery;
    LinearLayout llCode;
    LinearLayout llBubu;
    LinearLayout llSunshine;
    LinearLayout llFenbei;
    LinearLayout llLocation;
    LinearLayout llWenzi;
    MyBroadReceiver myBroadReceiver;
    OkHttpUtils okHttpUtils;
    /**
     * User info parsed from the last successful request. It is null until loadDevInfoOnly succeeds
     * and is left unchanged by errors, a 401 or a ban response, so gated tiles treat null as a
     * prompt to retry.
     */
    NewUserInfo userInfoOnly;
    /**
     * Set when a user-info request is sent and cleared in both its success and error callbacks;
     * gated tiles show a wait toast while it is true instead of reading userInfoOnly.
     */
    boolean isLoadding;
    private Dialog mDownloadDialog;
    private ProgressBar mProgress;
    /**
     * Time in milliseconds of the back press that last showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    long clickBack = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        tvBRANDMODEL.setText(Build.BRAND+" "+Build.MODEL);
        String board = "主板: "+Build.BOARD;
        // The core count is shown followed by 核; a device reporting 8 cores shows " CPU: 8核 ".
        String cpu = " CPU: "+ CommonUtils.getNumberOfCPUCores()+"核 ";
        String sdk = "sdk:"+Build.VERSION.SDK_INT;
        tvOther.setText(board+cpu+sdk);

        myBroadReceiver = new MyBroadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.APP_UPDATE);
        filter.addAction(Constants.USER_LOGIN);
        filter.addAction(Constants.USER_OUT);
        try {
            // Registered as not exported, so broadcasts sent by other apps are not delivered; if
            // registration throws, the error is only printed and the screen gets no update or
            // login events.
            ContextCompat.registerReceiver(this, myBroadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Silent check at start: with false no loading dialog is shown and no "already latest"
        // toast appears.
        isNeedUpdate(false);
        isLoadding = false;
        // okHttpUtils must exist and be initialised before loadDevInfoOnly, which posts through
        // it.
        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null,this,false);
        loadDevInfoOnly();
        CommonUtils.setOaidState(1);


    }

    /**
     * Binds the views and wires click handling; this must run before onCreate writes the device
     * text into tvBRANDMODEL and tvOther.
     */
    private void initView() {
        tvBRANDMODEL = findViewById(R.id.tv_BRAND_MODEL);
        tvOther = findViewById(R.id.tv_other);
        llFile = findViewById(R.id.ll_file);
        llBattery = findViewById(R.id.ll_battery);
        llCode = findViewById(R.id.ll_code);
        llBubu = findViewById(R.id.ll_bubu);
        llSunshine = findViewById(R.id.ll_sunshine);
        llFenbei = findViewById(R.id.ll_fenbei);
        llLocation = findViewById(R.id.ll_location);
        llWenzi = findViewById(R.id.ll_wenzi);

        // Passes "homea" as the from extra, while the ll_mine tile passes "home", so MineActivity
        // receives a different value per entry point.
        findViewById(R.id.ll_top_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MineActivity.class);
                intent.putExtra("from","homea");
                startActivity(intent);
            }
        });
        llLocation.setOnClickListener(this);
        llWenzi.setOnClickListener(this);
        findViewById(R.id.ll_dis).setOnClickListener(this);
        findViewById(R.id.ll_xzheng).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.ll_mine).setOnClickListener(this);
        findViewById(R.id.ll_battery).setOnClickListener(this);
        findViewById(R.id.ll_code).setOnClickListener(this);
        findViewById(R.id.ll_bubu).setOnClickListener(this);
        findViewById(R.id.ll_sunshine).setOnClickListener(this);
        // Fenbei needs no login: wait while loading, offer a retry if info is missing, then open
        // the tool when can_use is 1 or TEST_FENBEI_TIME is still 0. Its key has no version code
        // appended, so one trial counter covers all app versions.
        findViewById(R.id.ll_fenbei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadding){
                    CommonUtils.showToast("信息正在初始化，请稍等");
                    return;
                }
                if (userInfoOnly==null){
                    toGetInfo();return;
                }
                if (userInfoOnly.getCan_use()==1||SharedPreUtils.getInstance().getInt(Constants.TEST_FENBEI_TIME,0)==0){
                    startActivity(new Intent(HomeActivity.this,FenbeiActivity.class));
                }else{
                    // A counter above 0 adds the "trial used up" toast before toPayOrLogin; a
                    // negative stored value skips only the toast.
                    if (SharedPreUtils.getInstance().getInt(Constants.TEST_FENBEI_TIME,0)>0){
                        CommonUtils.showToast("体验次数已用完");
                    }
                    toPayOrLogin();
                }
            }
        });


    }
    /**
     * Hands the Loading dialog to AppUpdateManager along with the flag; the dialog is shown only
     * for a user-triggered check and is dismissed in the callback whatever the result.
     */
    private void isNeedUpdate(boolean isShowDialog){
        Loading loading = new Loading(HomeActivity.this, R.style.dialog);
        if (isShowDialog){
            loading.show();
        }
        AppUpdateManager.getInstance().getIsNeedUpdate(this, new AppUpdateManager.OnAppUpdateCallBack() {
            @Override
            public void isNeedUpdate(boolean isNeedUpdate) {
                if (isNeedUpdate){
                }else{
                    // The "already latest" toast appears only when the user asked for the check,
                    // not for the silent one from onCreate.
                    if (isShowDialog){
                        Toast.makeText(HomeActivity.this,"您已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
                loading.dismiss();
            }

            @Override
            public void showGetPre() {

            }
        },isShowDialog,loading);
    }

    /**
     * Tells the user one distance-tool trial remains; OK dismisses the dialog and opens
     * MapDistanceActivity. No trial counter is written here.
     */
    private void showTestDisDialog(){
        NiceDialog tipdialog = NiceDialog.init();
        tipdialog.setLayoutId(R.layout.dw_tip_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvOk = holder.getView(R.id.tv_ok);
                        TextView tvMessage = holder.getView(R.id.tv_as);
                        tvMessage.setText("您还有一次试用机会。");
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any exception from dismiss is swallowed so the tool still opens.
                                try {
                                    tipdialog.dismiss();
                                }catch (Exception e){}
                               startActivity(new Intent(HomeActivity.this, MapDistanceActivity.class));
                            }
                        });
                    }
                })
                .setDimAmount(0.6f)
                .setMargin(ScreenUtils.dip2px(this,10))
                .show(getSupportFragmentManager());
    }
    /**
     * Non-cancelable prompt shown whenever userInfoOnly is null; its only button calls
     * loadDevInfoOnly again, so a gated tile can proceed only after a later fetch succeeds.
     */
    private void toGetInfo(){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("用户信息获取失败，请重试。")
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        loadDevInfoOnly();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Shared fallback once a trial is used up: logged-in users see a toast and the payment screen,
     * others only the login screen.
     */
    private void toPayOrLogin(){
        if (CommonUtils.isUserLogin(this)){ //登录了跳支付
            Intent intent = new Intent(HomeActivity.this, VipPayActivity.class);
            startActivity(intent);
            CommonUtils.showToast("体验次数已用完!");
        }else{ //去登录
            Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
            startActivity(intent);
        }
    }
    private void goToMoc(){
        Intent intent = new Intent(HomeActivity.this, MocLocActivity.class);
        startActivity(intent);
        // finish removes the home screen, so backing out of MocLocActivity does not return here.
        finish();
    }




    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK: //返回键
                long now = new Date().getTime();
                // Example: a press at time t shows the hint and stores t; a second press at t+2000
                // finishes, while one at t+4000 only shows the hint again and restarts the window.
                if (now-clickBack>3000){
                    CommonUtils.showToast("再按一次退出");
                    clickBack = new Date().getTime();
                }else{
                    finish();
                }

                // Returning true consumes the back key, so the default handling does not also run.
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
    @Override
    public void onClick(View v) {
        // The branches are separate if statements, not else-if; the returns inside them only leave
        // early, and each view id matches at most one branch.
        int id = v.getId();
        // Location tile order: login first, then loading state, then presence of user info, then
        // paid or trial logic.
        if (id==R.id.ll_location){ //定位
            if (!CommonUtils.isUserLogin(this)){ //未登录
                Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
                startActivity(intent);
                return;
            }
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){//信息未取得
                toGetInfo();
                return;
            }
            // Paid users go to the mock-location screen unless their userno contains the text
            // "用户：4937", which opens PdMapViewActivity instead; the return keeps paid users out of
            // the trial check below.
            if (userInfoOnly.getCan_use()==1){
                if (userInfoOnly.getUserno().contains("用户：4937")){
                    startActivity(new Intent(HomeActivity.this, PdMapViewActivity.class));
                }else{
                    goToMoc();
                }
                return;

            }
            // The key is TEST_DINGWEI_TIME plus the local version code, so each app version has
            // its own counter. Only the exact value 1 blocks; 0 or any other value falls through
            // to the map below.
            if (SharedPreUtils.getInstance().getInt(Constants.TEST_DINGWEI_TIME+CommonUtils.getLocalVersionCode(this),0)==1){//试用过一次 或者为 1
                if (CommonUtils.isUserLogin(this)){ //登录了跳支付
                    CommonUtils.showToast("体验次数已用完");
                    Intent intent = new Intent(HomeActivity.this, VipPayActivity.class);
                    startActivity(intent);
                }else{ //去登录
                    startActivity(new Intent(HomeActivity.this, LoginTwoActivity.class));
                }
                return;
            }
            // An unpaid user whose counter is not 1 opens the map in trial mode; this screen does
            // not write the counter.
            startActivity(new Intent(HomeActivity.this, PdMapViewActivity.class));
        }
        // Area tile: after the common login and info checks, opens MapAreaActivity for paid users
        // or an unused trial.
        if (id==R.id.ll_wenzi){//文字
            if (!CommonUtils.isUserLogin(this)){ //未登录
                Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
                startActivity(intent);
                return;
            }
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){
                toGetInfo();
                return;
            }
            // The trial key includes the local version code, as MapAreaActivity writes it.
            if (userInfoOnly.getCan_use()==1||SharedPreUtils.getInstance().getInt(Constants.TEST_MIANJI_TIME+CommonUtils.getLocalVersionCode(this),0)==0){ //正式用户
                startActivity(new Intent(HomeActivity.this, MapAreaActivity.class));
            }else{
                // A stored value above 0 means the trial was used; the toast is skipped for
                // negative values but toPayOrLogin runs for every non-zero value.
                if (SharedPreUtils.getInstance().getInt(Constants.TEST_MIANJI_TIME+CommonUtils.getLocalVersionCode(this),0)>0){
                    CommonUtils.showToast("体验次数已用完");
                }
                toPayOrLogin();
            }
        }

        if (id==R.id.ll_dis){
            if (!CommonUtils.isUserLogin(this)){ //未登录
                Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
                startActivity(intent);
                return;
            }
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){
                toGetInfo();
                return;
            }
            // Unlike the area and district tiles, an unused distance trial first shows
            // showTestDisDialog rather than opening the tool directly.
            if (userInfoOnly.getCan_use()==1){//正式用户
                startActivity(new Intent(HomeActivity.this, MapDistanceActivity.class));
            }else{
                if (SharedPreUtils.getInstance().getInt(Constants.TEST_JULI_TIME+CommonUtils.getLocalVersionCode(this),0)==0){ //尚未试用
                    showTestDisDialog();
                }else{
                    if (SharedPreUtils.getInstance().getInt(Constants.TEST_JULI_TIME+CommonUtils.getLocalVersionCode(this),0)>0){
                        CommonUtils.showToast("体验次数已用完");
                    }
                    toPayOrLogin();
                }
            }
        }
        // District tile: same gating as the area tile, with TEST_XINGZHENG_TIME plus the version
        // code as the trial key.
        if (id==R.id.ll_xzheng){ //行政区
            if (!CommonUtils.isUserLogin(this)){ //未登录
                Intent intent = new Intent(HomeActivity.this, LoginTwoActivity.class);
                startActivity(intent);
                return;
            }
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){
                toGetInfo();
                return;
            }
            if (userInfoOnly.getCan_use()==1||SharedPreUtils.getInstance().getInt(Constants.TEST_XINGZHENG_TIME+CommonUtils.getLocalVersionCode(this),0)==0){ //正式用户
                startActivity(new Intent(HomeActivity.this, DistrictAreaActivity.class));
            }else{
                if (SharedPreUtils.getInstance().getInt(Constants.TEST_XINGZHENG_TIME+CommonUtils.getLocalVersionCode(this),0)>0){
                    CommonUtils.showToast("体验次数已用完");
                }
                toPayOrLogin();
            }

        }

        if (id==R.id.iv_setting){
            startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
        }
        if (id==R.id.ll_mine){
            Intent intent = new Intent(HomeActivity.this, MineActivity.class);
            intent.putExtra("from","home");
            startActivity(intent);
        }
        // Battery tile needs no login; its key has no version suffix, so one trial counts across
        // app versions.
        if (id==R.id.ll_battery){
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){
                toGetInfo();
                return;
            }
            if (userInfoOnly.getCan_use()==1||SharedPreUtils.getInstance().getInt(Constants.TEST_DIANCHI_TIME,0)==0){
                startActivity(new Intent(HomeActivity.this, BatteryManagerActivity.class));
            }else{
                if (SharedPreUtils.getInstance().getInt(Constants.TEST_DIANCHI_TIME,0)>0){
                    CommonUtils.showToast("体验次数已用完");
                }
                toPayOrLogin();
            }
        }
        // The code and bubu tiles open their screens with no login, loading or trial checks.
        if (id==R.id.ll_code){
            startActivity(new Intent(HomeActivity.this, ErrorActivity.class));
        }
        if (id==R.id.ll_bubu){//步步
            startActivity(new Intent(HomeActivity.this, BrowerActivity.class));
        }
        // Sunshine tile follows the battery pattern, using TEST_GUANG_TIME without a version
        // suffix.
        if (id==R.id.ll_sunshine){//阳光
            if (isLoadding){
                CommonUtils.showToast("信息正在初始化，请稍等");
                return;
            }
            if (userInfoOnly==null){
                toGetInfo();
                return;
            }
            if (userInfoOnly.getCan_use()==1||SharedPreUtils.getInstance().getInt(Constants.TEST_GUANG_TIME,0)==0){
                startActivity(new Intent(HomeActivity.this, SunshineActivity.class));
            }else{
                if (SharedPreUtils.getInstance().getInt(Constants.TEST_GUANG_TIME,0)>0){
                    CommonUtils.showToast("体验次数已用完");
                }
                toPayOrLogin();
            }
        }

    }
    /**
     * 显示 下载 进度条对话框
     */
    public void showDownloadDialog() {
        // Uses the framework AlertDialog rather than the appcompat one imported above.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("正在下载更新包");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_downloading, null);
        // mProgress is kept in a field so the receiver can push later progress values into this
        // bar.
        mProgress = v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // Cancelling ends the app's whole process, not just the dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        mDownloadDialog = builder.create();
        // Not cancelable, so back and outside taps cannot close it; only the cancel button or a
        // progress broadcast of 100 does.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadReceiver);
    }

    //------接受广播
    class MyBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers APP_UPDATE, USER_LOGIN and USER_OUT; login and logout both
            // reload the user info.
            if (intent.getAction().equals(Constants.APP_UPDATE)){
                // A missing progress extra reads as 0, so such a broadcast opens a new download
                // dialog.
                Log.e("tag","接收下载进度==== "+intent.getIntExtra("progress",0));
                // 0 opens the dialog, 100 closes it, and any other value, for example 45, sets the
                // bar to 45.
                if (intent.getIntExtra("progress",0)==0){
                    showDownloadDialog();
                }else if (intent.getIntExtra("progress",0)==100){
                    // A small package can finish before any broadcast of 0 created the dialog.
                    if (mDownloadDialog!=null){
                        mDownloadDialog.cancel();
                    }
                }else{
                    Log.e("receiver","下载进度   "+intent.getIntExtra("progress",0));
                    // Before the first dialog is built mProgress is null, so progress values
                    // arriving earlier are dropped.
                    if (mProgress!=null){
                        mProgress.setProgress(intent.getIntExtra("progress",0));
                    }
                }
            }else if (intent.getAction().equals(Constants.USER_LOGIN)||intent.getAction().equals(Constants.USER_OUT)){
                loadDevInfoOnly();

            }

        }
    }

    /**
     * 获取设备的情况
     *
     */
    private void loadDevInfoOnly(){
        // Without a network only a toast appears; isLoadding and userInfoOnly keep their values.
        if (CommonUtils.getNetWorkStart(this)){
            isLoadding = true;
            // The request sends the device identifier as device_sn, the stored user token and the
            // build channel.
            String imei = CommonUtils.getIMEI(this);
            Map<String,String> map = new HashMap<>();
            map.put("device_sn",imei);
            map.put("token",CommonUtils.getUserToken(this));
            map.put("channel",Constants.UM_CHANNLE);
            // The true argument is passed through as is; the answer arrives in postError or
            // postSuccessful, and each clears isLoadding first so tiles stop waiting.
            okHttpUtils.enqueuePost(Constants.userInfo,map,true, new OkHttpUtils.PostListener() {
                @Override
                public void postError(String e) {
                    super.postError(e);
                    // userInfoOnly is not touched here, so if it is still null, later taps lead to
                    // toGetInfo.
                    isLoadding = false;
                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage(e+",请联系开发者。")
                            .setNegativeButton("联系我们", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    CommonUtils.connectUs(HomeActivity.this);
                                }
                            }).create();
                    alertDialog.show();
                }

                @Override
                public void postSuccessful(String result) {
                    isLoadding = false;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 with errno 102 is shown as a login ban; the return skips the
                        // parse, leaving userInfoOnly as it was.
                        if (jsonObject.getInt("code")==0&&jsonObject.getInt("errno")==102){
                            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle("提示")
                                    .setCancelable(false)
                                    .setMessage("该账号被禁止登录，24小时候恢复。")
                                    .setNegativeButton("联系我们", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            CommonUtils.connectUs(HomeActivity.this);
                                        }
                                    }).create();
                            alertDialog.show();
                            return;
                        }
                        // On 401 the stored token is emptied, USER_OUT is broadcast (this screen
                        // reloads the user info on it) and the login screen opens.
                        if (jsonObject.getInt("code")==401){
                            //----------令牌失效
                            SharedPreUtils.getInstance().putString(Constants.USER_TOKEN,"");
                            sendBroadcast(new Intent(Constants.USER_OUT));
                            HomeActivity.this.startActivity(new Intent(HomeActivity.this, LoginTwoActivity.class));
                            CommonUtils.showToastLong("身份令牌已过期，请重新登录获取!");
                            return;
                        }
                        // org.json getString throws if data is missing, which lands in the catch
                        // below; otherwise fastjson maps the data string onto NewUserInfo.
                        userInfoOnly = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"), NewUserInfo.class);
                        // A null parse result clears userInfoOnly, so gated tiles will offer a
                        // retry through toGetInfo.
                        if (userInfoOnly==null){
                            CommonUtils.showToastLong("信息获取异常，请先联系我们!");
                            CommonUtils.connectUs(HomeActivity.this);

                        }
                    } catch (Exception e) {
                        // Any JSON error, such as a missing code field, ends here with a toast and
                        // the contact screen.
                        e.printStackTrace();
                        CommonUtils.showToastLong("信息获取异常，请先联系我们!");
                        CommonUtils.connectUs(HomeActivity.this);
                    }
                }
            });

        }else{
            // The user must reconnect and trigger a reload, for example by tapping a gated tile
            // and using the retry prompt.
            CommonUtils.showToast("您尚未连接网络,请先检查网络");
        }
    }

}
