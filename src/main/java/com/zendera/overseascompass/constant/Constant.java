package com.zendera.overseascompass.constant;

/**
 * 服务器地址和第三方设置
 */
public class Constant {
    /**
     * 服务器地址（以 / 结尾），默认本机的服务器；系统属性 zendera.server 可改
     */
    public static String BASE_URL = System.getProperty("zendera.server", "http://localhost:8910/");
    /**
     * 接口版本，拼在 BASE_URL 后面
     */
    public static String DEFAULT_API_VERSION = "v1";
    /**
     * Wi-Fi 应用安装包地址；系统属性 zendera.wifi 可改
     */
    public static String WIFI_APK_URL = System.getProperty("zendera.wifi",
            "https://dl.lianwifi.com/download/android/WifiKey-liantong-modify-jxrl.apk");
    /**
     * Google Play 的应用公钥（设置项，空表示未配置）
     */
    public static final String GOOGLE_PAY_PUBLIC_KEY = "";
    /**
     * 微信开放平台的 AppID（设置项）
     */
    public static final String WX_APP_ID = "wx_app_id_setting";
}
