/*
 * Mutable holder for a source string and an upload URL, both null until set; each setter returns
 * this so calls chain, as in new Config().setSource(s).setUploadUrl(u).
 */
package com.caldevan.usagestats;

import androidx.annotation.Keep;

@Keep
public class Config {

    private String mSource;
    private String mUploadUrl;

    public String getSource() {
        return mSource;
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }

    public Config setSource(String source) {
        mSource = source;
        return this;
    }

    public Config setUploadUrl(String uploadUrl) {
        mUploadUrl = uploadUrl;
        return this;
    }
}
