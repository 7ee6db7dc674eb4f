/*
 * Shows membership price options and payment channels fetched from the server, then creates an
 * order and hands it to the Alipay SDK, the WeChat SDK or an in-app web page. onCreate wires the
 * views, registers a receiver for the WeChat completion broadcast and calls loadConfig. loadConfig
 * fills the price grid, shows only the channels the server lists, and jumps straight to
 * PayWebActivity for a "YL" or "OTH" entry. The channel rows set payment (1 or 2), selectPos sets
 * payId, and tvPay calls payOrder, which picks an endpoint from payment and the stored way
 * strings. The pay button stays disabled until the config request returns code 1.
 */
package com.tallatro.views.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.tallatro.mockgps.R;
import com.tallatro.model.PayInfo;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.net.beans.PayWay;
import com.tallatro.utils.CommonUtils;
import com.tallatro.views.adapter.PayListAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VipPayActivity extends AppCompatActivity implements PayListAdapter.TixianSelect, View.OnClickListener
{


    LinearLayout back;


    TextView title;


    ImageView ivZfbSelect;

    LinearLayout llZfb;

    ImageView ivWxSelect;

    LinearLayout llWx;


    RecyclerView rcvTx;

    /**
     * Backing list shared with PayListAdapter; loadConfig clears and refills it in place so the
     * adapter keeps the same reference.
     */
    List<PayInfo> payConfigBeans;
    PayListAdapter payListAdapter;


    TextView tvPay;
    /**
     * Price id sent as price_id; defaults to "1" in onCreate and is overwritten by selectPos with
     * the tapped position.
     */
    String payId;

    OkHttpUtils okhttpSignUtils;
    /**
     * 1 means the Alipay row, 2 the WeChat row; onCreate defaults to 2 and loadConfig forces the
     * value when the server offers a single channel.
     */
    int payment;
    private IWXAPI api; // IWXAPI是第三方app和微信通信的openapi接口
    List<PayWay> payWayList;

    /**
     * Way string of the server's ZFB entry: empty means the native SDK endpoint, "YL" means the
     * web endpoint, and any other value makes payOrder refuse the channel.
     */
    String zfbPayWay;

    String wxPayWay;

    /**
     * Last "msg" value from an Alipay result, written on the payment worker thread.
     */
    String res="";

    @Override
    public void onClick(View v)
    {
        // The ids are distinct, so at most one of these separate checks matches per click.
        int id=v.getId();
        if(id==R.id.back)
        {
            finish();
        }
        if(id==R.id.ll_zfb)
        {
            // Choosing a row swaps both icons so only the chosen channel shows pay_selected.
            payment=1;

            ivZfbSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_selected));
            ivWxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_select));
        }
        if(id==R.id.ll_wx)
        {

            payment=2;
            ivZfbSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_select));
            ivWxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_selected));
        }
        if(id==R.id.tv_pay)
        {
            payOrder();
        }
    }

    private void initViewF()
    {

        back=findViewById(R.id.back);
        title=findViewById(R.id.title);

        ivZfbSelect=findViewById(R.id.iv_zfb_select);
        llZfb=findViewById(R.id.ll_zfb);
        ivWxSelect=findViewById(R.id.iv_wx_select);
        llWx=findViewById(R.id.ll_wx);



        rcvTx=findViewById(R.id.rcv_tx);
        tvPay=findViewById(R.id.tv_pay);

        back.setOnClickListener(this);
        llZfb.setOnClickListener(this);
        llWx.setOnClickListener(this);
        tvPay.setOnClickListener(this);

    }

    @Override
    public void selectPos(int pos)
    {
        // The position is stringified unchanged, e.g. tapping position 2 sends price_id "2".
        payId=pos+"";
    }




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        initViewF();
        title.setText("会员充值");
        // Stays disabled until loadConfig receives code 1, so no order can be created before
        // prices and channels are known.
        tvPay.setEnabled(false);
        okhttpSignUtils=new OkHttpUtils();
        okhttpSignUtils.init(null,this,false);
        // wxPay sends its PayReq through this api object.
        api = WXAPIFactory.createWXAPI(this,Constants.APP_ID);
        myReceiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Constants.WX_PAY_OVER);
        try
        {

            // ContextCompat supplies the exported flag that newer Android versions require; a
            // failure here is only logged.
            ContextCompat.registerReceiver(VipPayActivity.this, myReceiver,intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // WeChat is preselected, matching the icons set in initView.
        payment=2;
        payId="1";
        initView();
        // Created before loadConfig, whose callback clears and refills it.
        payWayList=new ArrayList<>();
        loadConfig();
    }
    private void initView()
    {
        payConfigBeans=new ArrayList<>();
        payListAdapter=new PayListAdapter(this,payConfigBeans,VipPayActivity.this);
        // Three-column grid with scrolling off on both axes, so the grid itself never scrolls.
        rcvTx.setLayoutManager(new GridLayoutManager(this, 3){
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }//禁止垂直滑动

            @Override
            public boolean canScrollHorizontally()
            {
                return false;
            }//禁止水平滑动
        });
        rcvTx.setAdapter(payListAdapter);

        // Initial icon state matches payment = 2 set in onCreate.
        ivZfbSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_select));
        ivWxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.pay_selected));

        findViewById(R.id.tv_kefu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUtils.connectUs(VipPayActivity.this);
            }
        });
    }


    private void loadConfig()
    {
        String url= Constants.priceList;
        Map<String,String> param=new HashMap<>();
        // The channel name is sent so the server can answer with that channel's prices and payment
        // ways.
        param.put("channel_name",Constants.UM_CHANNLE);
        okhttpSignUtils.enqueuePost(url, param, true, new OkHttpUtils.PostListener()
        {
            @Override
            public void postSuccessful(String json)
            {

                try
                {
                    // The body is parsed twice: fastjson reads code and the data string, org.json
                    // reads data's nested fields; a missing or non-object data throws into the
                    // catch, which closes the screen.
                    com.alibaba.fastjson.JSONObject jsonObject=com.alibaba.fastjson.JSONObject.parseObject(json);
                    String data= jsonObject.getString("data");
                    JSONObject jsonObject1=new JSONObject(data);


                    int code=jsonObject.getIntValue("code");
                    if(code==1)
                    {
                        // Code 1 is the only value treated as success.
                        tvPay.setEnabled(true);
                        payConfigBeans.clear();
                        // price_option becomes PayInfo items; the adapter is notified after the
                        // refill.
                        payConfigBeans.addAll(JSONArray.parseArray(jsonObject1.getString("price_option"),PayInfo.class));
                        payListAdapter.notifyDataSetChanged();
                        payWayList.clear();
                        payWayList.addAll(JSONArray.parseArray(jsonObject1.getString("pay_way"),PayWay.class));
                        // Each entry reveals its row; when exactly one entry exists, that row is
                        // left-aligned and payment is forced to it, e.g. a lone WX entry gives
                        // payment 2 without a tap.
                        if(payWayList!=null&&payWayList.size()>0)
                        {
                            for(int i=0;i<payWayList.size();i++)
                            {
                                PayWay payWay=payWayList.get(i);
                                if(payWay.getName().equals("ZFB"))
                                {
                                    llZfb.setVisibility(View.VISIBLE);

                                    if(payWayList.size()==1)
                                    {
                                        llZfb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    }
                                    // Kept for payOrder, which uses it to choose between the SDK
                                    // and web endpoints.
                                    zfbPayWay=payWay.getWay();
                                    if(payWayList.size()==1)
                                    {
                                        payment=1;
                                    }
                                }
                                if(payWay.getName().equals("WX"))
                                {
                                    llWx.setVisibility(View.VISIBLE);
                                    if(payWayList.size()==1)
                                    {
                                        llWx.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    }

                                    wxPayWay=payWay.getWay();

                                    if(payWayList.size()==1)
                                    {
                                        payment=2;
                                    }

                                }
                                // A YL or OTH entry opens PayWebActivity with that entry's URL and
                                // closes this screen; the loop still runs over the remaining
                                // entries.
                                if(payWay.getName().equals("YL")||payWay.getName().equals("OTH"))
                                {
                                    Intent intent=new Intent(VipPayActivity.this, PayWebActivity.class);
                                    intent.putExtra("url",payWay.getUrl());
                                    intent.putExtra("title","支付大厅");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Any other code closes the screen and shows a toast.
                        finish();
                        CommonUtils.showToast("请求失败,请联系客服");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtils.showToast("请求失败，请联系客服");
                    Log.e("tag",e.toString());
                    finish();
                }

            }

        });

    }

    /**
     * Closes the screen when the WX_PAY_OVER broadcast arrives, the only action in its filter.
     */
    class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action=intent.getAction();
            if(action.equals(Constants.WX_PAY_OVER))
            {
                finish();
            }
        }
    }

    MyReceiver myReceiver;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * result is the data JSON from the order response; its fields are copied into the PayReq keys
     * the WeChat SDK expects, and sendReq opens WeChat. A missing key throws and is only logged,
     * with no message to the user.
     */
    private void wxPay(String result)
    {
        try
        {
            //1.解析订单数据
            JSONObject jsonObjectWx = new JSONObject(result);
            //2.生成请求
            PayReq request = new PayReq();

            //3.请求赋值
            request.appId = jsonObjectWx.getString("appid");
            request.partnerId = jsonObjectWx.getString("partnerid");
            request.prepayId = jsonObjectWx.getString("prepayid");
            request.nonceStr = jsonObjectWx.getString("noncestr");
            request.timeStamp = jsonObjectWx.getString("timestamp");
            request.packageValue = jsonObjectWx.getString("package");
            request.sign = jsonObjectWx.getString("sign");
            // A fixed string passed through as extData.
            request.extData = "app data";
            //4.调起微信支付
            api.sendReq(request);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; true asks the SDK to
     * show its loading indicator. The dialog has to be built on the UI thread, hence
     * runOnUiThread.
     */
    private void payTask(final String orderInfo)
    {
        final Runnable payRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                PayTask alipay = new PayTask(VipPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The msg entry is kept only when the result map contains it.
                if(result.containsKey("msg"))
                {
                    res=result.get("msg");
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dialog is not cancelable, so only its button dismisses it; it shows
                        // the whole result map, whatever the status.
                        new AlertDialog.Builder(VipPayActivity.this).setTitle("提示").setCancelable(false).setMessage("付款操作已完成，支付宝返回  "+result.toString()+"   ，如果您支付成功请返回上一个界面看是否能正常使用，如有问题请去’我的‘界面联系开发者").setNegativeButton("知道了", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // On acknowledgement a USER_LOGIN broadcast is sent before
                                // closing, whether or not the payment succeeded.
                                Intent intent=new Intent(Constants.USER_LOGIN);
                                sendBroadcast(intent);
                                finish();
                            }
                        }).show();
                    }
                });

                Log.e("paytask",result.toString());
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payOrder()
    {
        // Without a token the user is sent to login and no order request is made.
        if(TextUtils.isEmpty(CommonUtils.getUserToken(this)))
        {
            startActivity(new Intent(VipPayActivity.this,LoginTwoActivity.class));
            CommonUtils.showToast("请先登录");
            return;
        }
        // Stays empty if payment is neither 1 nor 2.
        String url="";
        // Endpoint choice: an empty way string selects the native SDK endpoint, "YL" selects the
        // web endpoint, and anything else aborts with a toast. Example: payment 2 with wxPayWay
        // "YL" posts to ylwxh5.
        if(payment==1)
        {
            if(TextUtils.isEmpty(zfbPayWay))
            {
                url= Constants.payOrder;
            }
            else
            {
                if(zfbPayWay.equals("YL"))
                {
                    url=Constants.ylzfbh5;
                }
                else
                {
                    CommonUtils.showToast("请选择其他支付方式");
                    return;
                }

            }
        }
        else if(payment==2)
        {
            if(TextUtils.isEmpty(wxPayWay))
            {
                url= Constants.payOrderWx;

            }
            else
            {
                if(wxPayWay.equals("YL"))
                {
                    url=Constants.ylwxh5;
                }
                else
                {
                    CommonUtils.showToast("请选择其他支付方式");
                    return;
                }
            }
        }
        Map<String,String> param=new HashMap<>();
        param.put("token", CommonUtils.getUserToken(this));
        param.put("package_name",getPackageName());
        param.put("channel_name",Constants.UM_CHANNLE);
        // With no price options loaded, price_id falls back to "1".
        if(payConfigBeans==null||payConfigBeans.size()==0)
        {
            param.put("price_id","1");
        }
        else
        {
            param.put("price_id",payId);
        }

        okhttpSignUtils.enqueuePost(url, param, true, new OkHttpUtils.PostListener()
        {
            @Override
            public void postSuccessful(String json)
            {

                try
                {
                    com.alibaba.fastjson.JSONObject jsonObject=com.alibaba.fastjson.JSONObject.parseObject(json);

                    int code=jsonObject.getIntValue("code");
                    if(code==1)
                    {

                         // The reply is routed with the same payment and way values used to pick
                         // the URL, so data is an Alipay order string, WeChat parameter JSON, or a
                         // page URL for PayWebActivity.
                         if(payment==1)
                        {
                            if(TextUtils.isEmpty(zfbPayWay))
                            {
                                payTask(jsonObject.getString("data"));
                            }
                            else
                            {
                                Intent intent=new Intent(VipPayActivity.this, PayWebActivity.class);
                                intent.putExtra("url",jsonObject.getString("data"));
                                intent.putExtra("title","支付宝支付");
                                startActivity(intent);
                                finish();
                            }
                        }
                        else
                        {
                            if(TextUtils.isEmpty(wxPayWay))
                            {
                                wxPay(jsonObject.getString("data"));
                            }
                            else
                            {
                                Intent intent=new Intent(VipPayActivity.this, PayWebActivity.class);
                                intent.putExtra("url",jsonObject.getString("data"));
                                intent.putExtra("title","微信支付");
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                    else
                    {

                        // The server's msg is prefixed to the toast text.
                        CommonUtils.showToast(jsonObject.getString("msg")+"请先联系开发者");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtils.showToast("请先联系开发者或者更换支付方式");
                }

            }
            // Request failures only show a toast; the screen stays open so another channel can be
            // tried.
            @Override
            public void postError(String msg)
            {
                super.postError(msg);
                CommonUtils.showToast("请先联系开发者或者更换支付方式");
            }
        });
    }
}
