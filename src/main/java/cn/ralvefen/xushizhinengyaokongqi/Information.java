package cn.ralvefen.xushizhinengyaokongqi;

/**
 * Keys of the crash-report and analytics services, and build switches.
 */
public class Information {

    public static String BuglyAppId = "YOUR_BUGLY_APP_ID";
    public static String UmengAppkey = "";
    public static String UmengChannel = "";
    public static String UmengPushSecret = "";
    /**
     * 是否存储测试密码
     */
    public static final boolean SAVE_TEST_PASSWORD = true;

}
