/*
 * Names the HTTP request methods used here; each constant's toString() is exactly the word put in
 * the request line.
 */
package com.dranoto.smartlife.sdk.core.http;

/**
 * @Package: com.dranoto.smartlife.sdk.core.http
 * @Description: http请求方法, toString()即请求行中的方法名
 */
public enum HttpMethod {
    POST,
    PUT
}
