/*
 * Static strings shared across the app: broadcast actions, preference keys, the WeChat app id, a
 * channel name and endpoint URLs. Each endpoint is built once, when the class loads, by appending
 * a path to HOST. Changing HOST later leaves the endpoint strings as they were, so the system
 * property has to be set before the class is first used.
 */
package com.tallatro.net;

/**
 * 常量：广播、存储键、渠道、微信 AppId 和服务器接口地址。
 * 所有接口地址都由 HOST 拼成，HOST 取系统属性 "mockgps.host"，默认指向本机。
 */
public class Constants {

    /**
     * HOST must end with a slash, because every path is joined to it with no separator.
     */
    public static String HOST = System.getProperty("mockgps.host", "http://127.0.0.1:18080/");

    // 广播
    public static String APP_UPDATE = "com.tallatro.mockgps.APP_UPDATE";
    public static String USER_LOGIN = "com.tallatro.mockgps.USER_LOGIN";
    public static String USER_OUT = "com.tallatro.mockgps.USER_OUT";
    public static String WX_PAY_OVER = "com.tallatro.mockgps.WX_PAY_OVER";

    // 存储键
    public static String IS_GO_TO_MOC = "is_go_to_moc";
    public static String IS_LOCPER_GET = "is_locper_get";
    public static String USER_TOKEN = "user_token";
    public static String device_oaid = "device_oaid";
    /**
     * The trial keys are used with the app version code appended, as MapDistanceActivity does with
     * TEST_JULI_TIME, so each new version code starts from an unused key.
     */
    public static String TEST_DINGWEI_TIME = "test_dingwei_time";
    public static String TEST_MIANJI_TIME = "test_mianji_time";
    public static String TEST_XINGZHENG_TIME = "test_xingzheng_time";
    public static String TEST_JULI_TIME = "test_juli_time";
    public static String TEST_FENBEI_TIME = "test_fenbei_time";
    public static String TEST_DIANCHI_TIME = "test_dianchi_time";
    public static String TEST_GUANG_TIME = "test_guang_time";

    public static String APP_ID = "wx0000000000000000";
    public static String UM_CHANNLE = "official";

    // 接口
    public static String userInfo = HOST + "userInfo";
    public static String priceList = HOST + "priceList";
    public static String payOrder = HOST + "payOrder";
    public static String payOrderWx = HOST + "payOrderWx";
    public static String ylzfbh5 = HOST + "ylzfbh5";
    public static String ylwxh5 = HOST + "ylwxh5";
    public static String api_sms = HOST + "api_sms";
    public static String mobile_login = HOST + "mobile_login";
    public static String userLogin = HOST + "userLogin";
    public static String search_address = HOST + "search_address";
    public static String reverse_geocode = HOST + "reverse_geocode";
    public static String checkUpdate = HOST + "checkUpdate";
    public static String api_feedback = HOST + "api_feedback";
    public static String api_feedbacklist = HOST + "api_feedbacklist";
    public static String api_feedbackdel = HOST + "api_feedbackdel";
}
