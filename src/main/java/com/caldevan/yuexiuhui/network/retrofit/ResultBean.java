/*
 * Mutable response envelope: a success flag, the payload as raw JSON text, and an error code and
 * message that LoginActivity compares against Api.ErrorCode values.
 */
package com.caldevan.yuexiuhui.network.retrofit;

/**
 * The response envelope, as RxCallback.getResult reads it.
 */
public class ResultBean {
    private boolean success;
    /**
     * Kept as text; callers parse it themselves, with JSONObject or WKJsonParser.
     */
    private String data;
    private String errorMessage;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
