/*
 * Turns a failure from the network layer into a message for the user. It gives fixed texts for
 * HTTP, JSON-parsing and unknown-host errors, and the exception's own message otherwise.
 */
package cn.ralvefen.xushizhinengyaokongqi.utils;

import cn.ralvefen.commonlibrary.okgo.exception.ApiException;
import cn.ralvefen.commonlibrary.okgo.translator.ErrorTranslator;

import com.google.gson.JsonParseException;
import com.lzy.okgo.exception.HttpException;

import java.net.UnknownHostException;

public class MyErrorTranslator implements ErrorTranslator {

    @Override
    public String translate(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器异常";

        } else if (e instanceof JsonParseException) {
            return "网络接口异常";

        } else if (e instanceof ApiException) {
            return e.getMessage();

        } else if (e instanceof UnknownHostException) {
            return "请检查网络是否打开";

        } else {
            // getMessage() may be null here, and then so is the result.
            return e.getMessage();
        }

    }
}
