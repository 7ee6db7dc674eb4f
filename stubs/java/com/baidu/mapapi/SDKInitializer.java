// Stand-in for the Baidu map SDK's initializer: remembers the privacy consent (the coordinate
// type is accepted and not kept); initialize refuses to run before consent, as the real SDK does.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {

    private static boolean agreePrivacy;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("请先同意隐私政策再初始化地图SDK");
        }
    }

    public static void setCoordType(CoordType type) {
    }
}
