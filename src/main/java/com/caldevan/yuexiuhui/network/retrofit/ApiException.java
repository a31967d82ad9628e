/*
 * Checked exception that pairs the API's numeric error code, kept in status, with its message.
 */
package com.caldevan.yuexiuhui.network.retrofit;

/**
 * A response the API answered with a failure: its errorCode and errorMessage.
 */
public class ApiException extends Exception {
    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
