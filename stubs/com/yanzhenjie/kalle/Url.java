/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls.
 */
package com.yanzhenjie.kalle;

public final class Url {
    private final String url;

    private Url(String url) {
        this.url = url;
    }

    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    @Override
    public String toString() {
        return url;
    }

    public static final class Builder {
        private final String url;

        private Builder(String url) {
            this.url = url;
        }

        public Url build() {
            return new Url(url);
        }
    }
}
