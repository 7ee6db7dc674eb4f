// Stand-in for the Baidu analytics (mtj) StatService: only keeps the app key, channel and consent; sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private static String appKey;
    private static String channel;
    private static boolean authorized;

    public static void init(Context context, String key, String appChannel) {
        appKey = key;
        channel = appChannel;
    }

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }
}
