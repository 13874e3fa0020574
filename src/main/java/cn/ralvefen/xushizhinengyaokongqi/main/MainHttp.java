package cn.ralvefen.xushizhinengyaokongqi.main;

/**
 * Has no fields or methods, so instances carry no state.
 */
public class MainHttp {
}
