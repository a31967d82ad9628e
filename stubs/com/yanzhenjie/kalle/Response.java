/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls.
 */
package com.yanzhenjie.kalle;

import java.nio.charset.StandardCharsets;

public final class Response {
    private final int code;
    private final Body body;

    public Response(int code, byte[] body) {
        this.code = code;
        this.body = new Body(body);
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    public static final class Body {
        private final byte[] bytes;

        private Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public String string() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
