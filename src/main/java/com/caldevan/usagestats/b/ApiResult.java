/*
 * Holds a server reply's code, data and message. success is true only when the code is 200.
 */
package com.caldevan.usagestats.b;

public class ApiResult {

    int code;
    String data;
    String message;
    boolean success;

    public ApiResult(int code, String data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;

        success = (this.code == 200);
    }

}
