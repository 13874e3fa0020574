package cn.ralvefen.xushizhinengyaokongqi.base;

/**
 * Fields shared by every server response.
 */
public class BaseBean {

    public int code;
    public String msg;
}
