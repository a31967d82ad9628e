/*
 * Defines the three outcomes a request reports: onSuccess with the body bytes for a 2xx status,
 * onFailure for any other status, onError for I/O trouble. A package helper drains a stream into a
 * byte array.
 */
package com.dranoto.smartlife.sdk.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Package: com.dranoto.smartlife.sdk.core.http
 * @Description: http请求回调抽象类
 */
public abstract class ResponseCallback {
    /**
     * Static, so the chunk size is shared by every subclass and a change affects all later reads.
     */
    protected static int bufferSize = 8192;

    public abstract void onSuccess(byte[] response);
    public abstract void onFailure();
    public abstract void onError();

    /**
     * Reads in bufferSize chunks until read returns -1 and collects everything in memory; a null
     * stream yields an empty array, and the input stream is not closed here.
     */
    static byte[] readAllBytes(InputStream inputStream) throws IOException {
            if(inputStream == null) {
                return new byte[0];
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[bufferSize];

            while(true) {
                int n = inputStream.read(buf, 0, buf.length);
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
            }

            out.flush();
            out.close();
            return out.toByteArray();

    }
}
