/*
 * Handles the WeChat SDK callback for this app. onCreate and onNewIntent both pass the delivered
 * intent to an IWXAPI built from Constants.APP_ID, and that API calls back onReq or onResp on this
 * activity. A request just closes the screen. A pay response gets a toast chosen by errCode before
 * the broadcast.
 */
package com.tallatro.mockgps.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay callback. When a payment ends (paid, cancelled or failed) the result is shown and
 * Constants.WX_PAY_OVER is broadcast, which closes PayActivity and VipPayActivity. The screen then
 * closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent, which only ever reaches an instance that has
     * already been created.
     */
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
        // setIntent keeps getIntent() pointing at the newest delivery when the running instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type get no toast and no broadcast, but the screen still closes
        // below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                CommonUtils.showToast("支付成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                CommonUtils.showToast("支付已取消");
            } else {
                CommonUtils.showToast("支付失败");
            }
            Intent intent = new Intent(Constants.WX_PAY_OVER);
            // Restricting the broadcast to this package keeps other apps from receiving it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
