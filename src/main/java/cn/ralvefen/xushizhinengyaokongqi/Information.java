package cn.ralvefen.xushizhinengyaokongqi;

/**
 * Fields other than SAVE_TEST_PASSWORD are not final, so any code can reassign them at runtime.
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
