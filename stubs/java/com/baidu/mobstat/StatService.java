// Stand-in for the Baidu analytics (mtj) StatService: accepts the app key, channel and consent, keeps nothing and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void init(Context context, String key, String appChannel) {
    }

    public static void setAuthorizedState(Context context, boolean state) {
    }
}
