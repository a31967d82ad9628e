/*
 * Runs each request from the shared BaseHttpClient logic on a pooled background thread, so the
 * caller returns at once and the callback fires later on a worker thread. Callers share one
 * instance, created lazily; the cached pool reuses idle threads and adds new ones, so concurrent
 * sends do not wait for each other.
 */
package com.dranoto.smartlife.sdk.core.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Package: com.dranoto.smartlife.sdk.core.http
 * @Description: 异步的http client
 * 内部是将具体的请求放到线程池中执行，调用者直接忽略提交请求的时间
 */
public final class AsyncHttpClient extends BaseHttpClient {
    private static AsyncHttpClient instance;
    private final ExecutorService executor;

    private AsyncHttpClient() {
        super();
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * Synchronized so that even a first call from several threads at once creates only one
     * instance and one pool.
     */
    public static synchronized AsyncHttpClient getInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient();
        }
        return instance;
    }

    @Override
    public final void send(final String url, final byte[] body, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The qualified super call runs the inherited blocking send inside the worker; a
                // plain send here would only submit another task.
                AsyncHttpClient.super.send(url, body, callback);
            }
        });
    }

}
