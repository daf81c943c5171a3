/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.interstitial;

import android.app.Activity;

import com.qq.e.o.ads.v2.error.AdError;

public class InterstitialAD {
    private final InterstitialADListener listener;

    public InterstitialAD(Activity activity, InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onFailed(-1, new AdError("no ad"));
    }

    public void closeAD() {
    }

    public void destroy() {
    }
}
