/*
 * Performs one blocking HTTP request over HttpURLConnection and reports its outcome through a
 * ResponseCallback. The connection is opened, given timeouts, no caching, the redirect policy and
 * the default headers, and then a body is written. The status code then chooses onSuccess with the
 * response bytes or onFailure after the error stream is drained. Failure to open the connection or
 * to talk to the server ends in onError, and once opened the connection is disconnected on every
 * path.
 */
package com.dranoto.smartlife.sdk.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class BaseHttpClient {
    private final Map<String, String> defaultHeaders;
    private int connectTimeout;
    private int readTimeout;
    private boolean followRedirects;

    BaseHttpClient() {
        // Timeouts are in milliseconds, so 20000 means 20 seconds for connecting and 20 seconds
        // for each read.
        this.connectTimeout = 20000;
        this.readTimeout = 20000;
        this.followRedirects = true;
        // Insertion order is kept, so headers reach the connection in the order they were added;
        // the wrapper synchronizes single calls only.
        this.defaultHeaders = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    }

    public void send(String url, byte[] body, final ResponseCallback callback) {
        HttpURLConnection connection = null;

            RequestParams params = new RequestParams();
            // With POST, parameters travel in the request body rather than being appended to the
            // URL.
            final HttpMethod method = HttpMethod.POST;
            if(method != HttpMethod.POST && method != HttpMethod.PUT) {
                if(params.stringParams.size() + params.fileParams.size() > 0) {
                    url = url + "?" + params.encode();
                }
            }

            try {
                URL requestUrl = new URL(url);
                connection = (HttpURLConnection)requestUrl.openConnection();
            } catch (IOException e) {
                callback.onError();
                return;
            }

            try {
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(followRedirects);
                connection.setRequestMethod(method.toString());
                connection.setDoInput(true);

                for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                // The body is chosen in order: file parameters force a chunked multipart upload,
                // otherwise a non-null body is sent raw as octet-stream, otherwise the encoded
                // form parameters are sent.
                if(method == HttpMethod.POST || method == HttpMethod.PUT) {
                    connection.setDoOutput(true);
                    if(params.fileParams.size() > 0) {
                        connection.setChunkedStreamingMode(32768);
                        MultipartEncoder.write(connection, params);
                    } else if(body != null){
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        connection.setRequestProperty("Content-Length", Long.toString(body.length));
                        // Fixed-length streaming sends without buffering and requires exactly this
                        // many bytes, e.g. a 10-byte body declares 10 and writes 10.
                        connection.setFixedLengthStreamingMode(body.length);
                        try {
                            // A write failure is printed, not rethrown, so the code still goes on
                            // to read the response.
                            connection.getOutputStream().write(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        byte[] bodyEmpty = params.encode().getBytes();
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + params.charset.name());
                        connection.setRequestProperty("Content-Length", Long.toString(bodyEmpty.length));
                        connection.setFixedLengthStreamingMode(bodyEmpty.length);
                        try {
                            connection.getOutputStream().write(bodyEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Blocks until the status line arrives, sending the request first if it has not
                // gone out, within readTimeout.
                int responseCode = connection.getResponseCode();
                connection.getContentLength();
                connection.getHeaderFields();
                // HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so 200 to 299 count as success; e.g.
                // 201 calls onSuccess, 404 calls onFailure.
                if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    byte[] response = ResponseCallback.readAllBytes(connection.getInputStream());
                    callback.onSuccess(response);
                } else {
                    // The error body is read in full and dropped; a null error stream becomes an
                    // empty array.
                    ResponseCallback.readAllBytes(connection.getErrorStream());
                    callback.onFailure();
                }
            } catch (IOException e) {
                // Any IOException while setting up, writing or reading, including a timeout, is
                // reported as onError.
                callback.onError();
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
    }

}
