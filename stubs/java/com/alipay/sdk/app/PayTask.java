// Stand-in for Alipay's PayTask: a billing stand-in that never contacts Alipay and never pays;
// every order comes back with the not-paid message its callers show.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", "未支付");
        return result;
    }
}
