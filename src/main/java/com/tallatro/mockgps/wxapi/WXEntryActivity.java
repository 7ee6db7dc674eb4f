package com.tallatro.mockgps.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallatro.net.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's sign-in callback. WeChat starts this screen with its answer; the answer is passed on
 * to LoginTwoActivity as a broadcast: "com.tallatro.net.wx.code" with extra "code" on success,
 * ".CANCEL" when the user cancelled, ".ERROR" otherwise. The screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent intent;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent = new Intent("com.tallatro.net.wx.code");
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                intent = new Intent("com.tallatro.net.wx.code.CANCEL");
            } else {
                intent = new Intent("com.tallatro.net.wx.code.ERROR");
            }
            // LoginTwoActivity's receiver is not exported, so the broadcast stays in this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
