/*
 * Declares the class MainHttp with no fields or methods.
 */
package cn.ralvefen.xushizhinengyaokongqi.main;

public class MainHttp {
}
