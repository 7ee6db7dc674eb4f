// Stand-in for the Baidu map SDK: thrown by SDKInitializer.initialize before privacy consent.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {

    public BaiduMapSDKException(String message) {
        super(message);
    }
}
