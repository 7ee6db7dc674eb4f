/*
 * Lets a logged-in user choose a price option and pay through Alipay or WeChat. loadPrice fetches
 * the options into payInfoList, which PayinfoAdapter displays; taps on a row come back through
 * payMoneySelect, and two rows switch payType. payOrder posts the token, package name and chosen
 * price id to the endpoint for the current payType. It then hands the returned data to payTask,
 * which runs the Alipay SDK on a worker thread, or to wxPay, which sends a WeChat PayReq. The
 * activity closes on a WX_PAY_OVER broadcast, or after the Alipay result dialog is dismissed.
 */
package com.tallatro.mockgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tallatro.model.PayInfo;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.utils.CommonUtils;
import com.tallatro.views.adapter.PayinfoAdapter;
import com.tallatro.views.activitys.LoginTwoActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends AppCompatActivity implements PayinfoAdapter.PayMoneySelect {

    // 1 为支付宝 2为微信
    int payType = 1;

    ImageView iv_select_ali;

    ImageView iv_select_wx;

    LinearLayout ll_select_ali;

    LinearLayout ll_select_wx;

    TextView tv_intro;

    TextView tv_sign;

    TextView tv_pay;

    RecyclerView rcv_pay_info;

    List<PayInfo> payInfoList;

    OkHttpUtils okHttpUtils;

    PayinfoAdapter payinfoAdapter;

    /**
     * Index into payInfoList of the chosen price option; it starts at 0 and is reapplied by
     * loadPrice whenever the list is reloaded.
     */
    int payMoneySelect = 0;

    MyReceiver myReceiver;

    /**
     * WeChat API handle built in onCreate from Constants.APP_ID; wxPay sends every payment request
     * through it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.WX_PAY_OVER);
        registerReceiver(myReceiver, intentFilter);
        payType = 1;
        payMoneySelect = 0;
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        tv_intro = findViewById(R.id.tv_intro);
        tv_pay = findViewById(R.id.tv_pay);
        tv_sign = findViewById(R.id.tv_sign);
        rcv_pay_info = findViewById(R.id.rcv_pay_info);
        // Draws Alipay as selected, matching the payType = 1 default set above.
        initPayView();
        rcv_pay_info.setLayoutManager(new LinearLayoutManager(this));
        payInfoList = new ArrayList<>();
        // The adapter gets this same list instance, so loadPrice must fill it in place and then
        // call notifyDataSetChanged; assigning a new list would leave the adapter showing the old
        // one.
        payinfoAdapter = new PayinfoAdapter(payInfoList, this, this);
        rcv_pay_info.setAdapter(payinfoAdapter);
        loadPrice();
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPrice() {
        Map<String, String> payMap = new HashMap<>();
        // The price list is requested with an empty parameter map.
        okHttpUtils.enqueuePost(Constants.priceList, payMap, true,
                new OkHttpUtils.PostListener() {
                    @Override
                    public void postError(String msg) {
                        super.postError(msg);
                    }

                    @Override
                    public void postSuccessful(String str) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSONObject
                                    .parseObject(str);
                            // The data field is parsed with org.json only to read its price_option
                            // string, which fastjson then turns into PayInfo objects. If data or
                            // price_option is missing, the exception is caught and the list stays
                            // as it was.
                            org.json.JSONObject jsonObject1 = new org.json.JSONObject(
                                    jsonObject.getString("data")
                            );

                            // Only code 1 replaces the list; any other code leaves the current
                            // options and selection unchanged, with no message.
                            if (jsonObject.getIntValue("code") == 1) {
                                payInfoList.clear();
                                payInfoList.addAll(JSONArray.parseArray(jsonObject1.getString("price_option"),
                                        PayInfo.class));
                                // Reapplies the stored selection to the new rows. For example,
                                // with payMoneySelect 1 and three options, only the second is
                                // marked selected.
                                for (int i = 0; i < payInfoList.size(); i++) {
                                    if (i == payMoneySelect) {
                                        payInfoList.get(i).setSelect(true);
                                    } else {
                                        payInfoList.get(i).setSelect(false);
                                    }
                                }
                                payinfoAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void initPayView() {
        iv_select_ali = findViewById(R.id.iv_select_ali);
        iv_select_wx = findViewById(R.id.iv_select_wx);
        ll_select_ali = findViewById(R.id.ll_select_ali);
        ll_select_wx = findViewById(R.id.ll_select_wx);
        iv_select_ali.setImageResource(R.mipmap.icon_selected_pre);
        iv_select_wx.setImageResource(R.mipmap.icon_selected_nor);
        ll_select_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                iv_select_ali.setImageResource(R.mipmap.icon_selected_pre);
                iv_select_wx.setImageResource(R.mipmap.icon_selected_nor);
            }
        });
        ll_select_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                iv_select_ali.setImageResource(R.mipmap.icon_selected_nor);
                iv_select_wx.setImageResource(R.mipmap.icon_selected_pre);
            }
        });

    }

    private void payOrder() {
        // Without a stored token no order is sent: the login screen opens, a toast is shown, and
        // the method returns.
        if (TextUtils.isEmpty(CommonUtils.getUserToken(this))) {
            startActivity(new Intent(this, LoginTwoActivity.class));
            CommonUtils.showToast("请先登录");
            return;
        }
        // Any payType other than 1 uses the WeChat order endpoint.
        String apiUrl = "";
        if (payType == 1) {
            apiUrl = Constants.payOrder;
        } else {
            apiUrl = Constants.payOrderWx;
        }
        Map<String, String> payMap = new HashMap<>();
        payMap.put("token", CommonUtils.getUserToken(this));
        payMap.put("package_name", getPackageName());
        // With no loaded options the order falls back to price_id "1"; otherwise it uses the id of
        // the option at payMoneySelect.
        if (payInfoList == null || payInfoList.size() == 0) {
            payMap.put("price_id", "1");
        } else {
            payMap.put("price_id", String.valueOf(payInfoList.get(payMoneySelect).getId()));
        }
        okHttpUtils.enqueuePost(apiUrl, payMap, true,
                new OkHttpUtils.PostListener() {
                    @Override
                    public void postError(String msg) {
                        super.postError(msg);
                    }

                    @Override
                    public void postSuccessful(String str) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSONObject
                                    .parseObject(str);
                            // payType is read when the response arrives, not when the order was
                            // sent, so switching the method in between changes which SDK receives
                            // the data.
                            if (jsonObject.getIntValue("code") == 1) {
                                if (payType == 1) {
                                    payTask(jsonObject.getString("data"));
                                } else {
                                    wxPay(jsonObject.getString("data"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * payV2 blocks until the Alipay flow returns, so it runs on its own thread and hands the
     * result back to the UI thread.
     */
    private void payTask(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The SDK's msg is copied into the res field so the UI runnable can read it; if
                // msg is absent, res keeps its previous value, which is empty before the first
                // payment.
                if (result.containsKey("msg")) {
                    res = result.get("msg");
                }
                // The AlertDialog must be built and shown on the main thread, so this is posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(PayActivity.this)
                                .setTitle("提示").setCancelable(false)
                                .setMessage("付款操作已完成，支付宝返回  " + res
                                        + "   ，如果您支付成功请返回上一个界面看是否能正常使用，如有问题请联系开发者微信example_wechat_id")
                                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Dismissing the dialog broadcasts Constants.USER_LOGIN
                                        // with the current token to receivers of that action, then
                                        // closes this screen.
                                        Intent intent = new Intent(
                                                Constants.USER_LOGIN);
                                        intent.putExtra("token",
                                                CommonUtils.getUserToken(
                                                        PayActivity.this));
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                }).show();
                    }
                });
                // Runs on the worker thread, possibly before the posted dialog appears.
                Log.e("paytask", result.toString());
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Written by the payTask worker thread and read by the dialog runnable on the main thread.
     */
    String res = "";

    /**
     * Copies seven fields from the order data into a PayReq. If any field is missing,
     * JSONException is caught and no request is sent. extData is always the fixed string "app
     * data".
     */
    private void wxPay(String data) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            PayReq request = new PayReq();
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("package");
            request.sign = json.getString("sign");
            request.extData = "app data"; // optional
            // Only hands the request to WeChat; this activity reacts to the outcome solely through
            // the WX_PAY_OVER broadcast handled by MyReceiver.
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payMoneySelect(int payMoneySelect) {
        this.payMoneySelect = payMoneySelect;
        if (payInfoList == null) {
            return;
        }
        for (int i = 0; i < payInfoList.size(); i++) {
            if (payMoneySelect == i) {
                payInfoList.get(i).setSelect(true);
            } else {
                payInfoList.get(i).setSelect(false);
            }
        }
        payinfoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any WX_PAY_OVER broadcast closes the screen; the intent's payment result is not read
            // here.
            if (intent.getAction().equals(Constants.WX_PAY_OVER)) {
                finish();
            }
        }
    }
}
