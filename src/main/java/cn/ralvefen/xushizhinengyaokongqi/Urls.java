package cn.ralvefen.xushizhinengyaokongqi;

/**
 * Interface fields are implicitly public static final, so these URL strings are compile-time
 * constants.
 */
public interface Urls {
    String BaseUrl = "";
    String getcode = "";
    String regist = "";
    String Login = "";
    String forgetpassword = "";
}
