/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.video;

import android.app.Activity;

import com.qq.e.o.ads.v2.error.AdError;

public class FullscreenVideoAD {
    private final FullscreenVideoADListener listener;

    public FullscreenVideoAD(Activity activity, FullscreenVideoADListener listener) {
        this.listener = listener;
    }

    public void preloadAD() {
        listener.onFailed(-1, new AdError("no ad"));
    }

    public boolean isPreloaded() {
        return false;
    }

    public void showAD(Activity activity) {
    }
}
