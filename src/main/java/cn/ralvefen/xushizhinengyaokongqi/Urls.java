/*
 * Server address constants: BaseUrl plus the endpoints getcode, regist, Login and forgetpassword.
 */
package cn.ralvefen.xushizhinengyaokongqi;

/**
 * 接口地址
 */
public interface Urls {
    String BaseUrl = "";
    String getcode = "";
    String regist = "";
    String Login = "";
    String forgetpassword = "";
}
