package com.lzy.okgo.exception;

/**
 * Stand-in for the OkGo library's HttpException (com.lzy.okgo, served by no registry here): an
 * HTTP request that failed, with its message.
 */
public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
