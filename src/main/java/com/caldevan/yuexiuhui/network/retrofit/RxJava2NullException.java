/*
 * Marks an empty response body; RxCallback turns it into onSuccess(null).
 */
package com.caldevan.yuexiuhui.network.retrofit;

public class RxJava2NullException extends RuntimeException {

    public RxJava2NullException() {
        super("RxJava2 cannot send null");
    }
}
