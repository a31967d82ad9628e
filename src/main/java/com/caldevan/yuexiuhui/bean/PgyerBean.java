/*
 * Read-only holder filled from JSON by field name; the build number stays a string exactly as
 * sent.
 */
package com.caldevan.yuexiuhui.bean;

/**
 * The update check's answer: the latest build number and where to download it.
 */
public class PgyerBean {
    private String buildVersionNo;
    private String downloadURL;

    public String getBuildVersionNo() {
        return buildVersionNo;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
