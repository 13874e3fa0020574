/*
 * The login response: adds to BaseBean a data object with the user's id, phone and token.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.bean;

import cn.ralvefen.xushizhinengyaokongqi.base.BaseBean;

/**
 * 登录返回
 */
public class LoginBean extends BaseBean {

    public Data data;

    public static class Data {
        public String id;
        public String phone;
        public String token;
    }
}
