/*
 * Stand-in for OkGo (not served): it hands on to OkHttp. It holds the client that downloads go
 * through, and cancelAll() cancels that client's calls.
 */
package com.lzy.okgo;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void cancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
