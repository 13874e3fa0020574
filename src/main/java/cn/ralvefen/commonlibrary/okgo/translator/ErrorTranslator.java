package cn.ralvefen.commonlibrary.okgo.translator;

/**
 * Turns a request's error into the message shown to the user.
 */
public interface ErrorTranslator {

    String translate(Throwable e);
}
