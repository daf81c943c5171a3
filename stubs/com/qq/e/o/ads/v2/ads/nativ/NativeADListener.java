/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.nativ;

import android.view.View;

import com.qq.e.o.ads.v2.error.AdError;

public interface NativeADListener {
    void onSuccess(int code, View adView);

    void onFailed(int code, AdError error);

    void onADPresent();

    void onADClicked();

    void onADClosed();

    void onPreload();
}
