package cn.ralvefen.xushizhinengyaokongqi.base;

/**
 * Shared response fields; until assigned, code stays 0 and msg stays null.
 */
public class BaseBean {

    public int code;
    public String msg;
}
