/*
 * Holds one request's parameters: text fields in stringParams and files in fileParams, both kept
 * in insertion order by LinkedHashMap. encode() turns only the text fields into a form body and
 * leaves the files out.
 */
package com.dranoto.smartlife.sdk.core.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Package: com.dranoto.smartlife.sdk.core.http
 * @Description: 请求参数, 文本参数与文件参数
 */
public final class RequestParams {
    /**
     * Public and mutable; encode() reads its name on every call, so a change applies to the next
     * body built.
     */
    public Charset charset = Charset.forName("UTF-8");
    public final Map<String, String> stringParams = new LinkedHashMap<>();
    public final Map<String, File> fileParams = new LinkedHashMap<>();

    /**
     * 文本参数按 application/x-www-form-urlencoded 编码, 如 a=1&b=2
     */
    public String encode() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Keys and values are escaped separately, so '&' and '=' inside them cannot split
                // a pair; {"a":"1 2","b":"x&y"} gives "a=1+2&b=x%26y".
                builder.append(URLEncoder.encode(entry.getKey(), charset.name())).append('=')
                        .append(URLEncoder.encode(entry.getValue(), charset.name()));
            }
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so that encode() needs no throws clause.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
