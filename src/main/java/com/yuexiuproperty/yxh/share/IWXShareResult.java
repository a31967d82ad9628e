/*
 * Callback through which a WeChat share's outcome reaches the code waiting for it.
 */
package com.yuexiuproperty.yxh.share;

/**
 * The outcome of a WeChat share: "分享成功" or "分享失败".
 */
public interface IWXShareResult {
    void shareResult(String result);
}
