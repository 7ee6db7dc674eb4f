/*
 * Lazily creates one shared manager behind a synchronized getter, and its single query, whether a
 * card can show inside an activity, answers false on every call.
 */
package com.tallatro.csj;

/**
 * 开屏点睛卡片管理：没有开屏广告时也就没有可展示的卡片
 */
public class SplashCardManager {

    private static SplashCardManager instance;

    private SplashCardManager() {
    }

    public static synchronized SplashCardManager getInstance() {
        if (instance == null) {
            instance = new SplashCardManager();
        }
        return instance;
    }

    public boolean canShowInnerActivityCard() {
        return false;
    }
}
