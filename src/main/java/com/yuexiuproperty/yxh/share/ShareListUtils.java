/*
 * Process-wide holder for one IWXShareResult. Setting a new one replaces the previous one, and the
 * getter returns null until something is set.
 */
package com.yuexiuproperty.yxh.share;

/**
 * Holds who waits for the result of the share in progress.
 */
public class ShareListUtils {
    private static final ShareListUtils instance = new ShareListUtils();
    private IWXShareResult iwxShareResult;

    public static ShareListUtils getShareListUtils() {
        return instance;
    }

    public IWXShareResult getIwxShareResult() {
        return iwxShareResult;
    }

    public void setIwxShareResult(IWXShareResult iwxShareResult) {
        this.iwxShareResult = iwxShareResult;
    }
}
