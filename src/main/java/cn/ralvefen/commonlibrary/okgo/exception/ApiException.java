package cn.ralvefen.commonlibrary.okgo.exception;

/**
 * An error that the server reports with its own message.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
