// Stand-in for a Pangle/CSJ splash ad. The stand-in loader never serves one, so it has no content to show.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public class CSJSplashAd {

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
    }

    public void showSplashView(ViewGroup container) {
    }
}
