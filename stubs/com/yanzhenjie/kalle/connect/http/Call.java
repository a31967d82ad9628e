/*
 * Stand-in for Kalle (com.yanzhenjie.kalle, not served): only what EventUploader calls. Executes
 * the request over HttpURLConnection, the params as a form-encoded body.
 */
package com.yanzhenjie.kalle.connect.http;

import com.yanzhenjie.kalle.BodyRequest;
import com.yanzhenjie.kalle.Response;
import com.yanzhenjie.kalle.exception.NetworkError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class Call {
    private final BodyRequest request;

    public Call(BodyRequest request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : request.params().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(request.url().toString()).openConnection();
            connection.setRequestMethod(request.method().name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        } catch (IOException e) {
            throw new NetworkError(e.getMessage());
        }
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(code, bytes.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
