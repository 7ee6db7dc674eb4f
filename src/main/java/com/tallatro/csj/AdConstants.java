/*
 * Holds public static, non-final ad slot ID strings for one interstitial placement and four
 * express placements; some placements share the same ID value.
 */
package com.tallatro.csj;

public class AdConstants {
    /**
     * 插屏
     */
    public static String NEW_INSERT_ADID = "YOUR_INSERT_AD_ID";
    /**
     * 首页
     */
    public static String HOME_EXPRESS_ADID = "YOUR_EXPRESS_AD_ID_A";
    public static String CAI_EXPRESS_ADID = "YOUR_EXPRESS_AD_ID_A";
    /**
     * 赚
     */
    public static String ZHUAN_EXPRESS_ADID = "YOUR_EXPRESS_AD_ID_B";
    /**
     * 我的
     */
    public static String MINE_EXPRESS_ADID = "YOUR_EXPRESS_AD_ID_B";
}
