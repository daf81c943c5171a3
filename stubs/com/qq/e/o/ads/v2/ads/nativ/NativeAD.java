/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.nativ;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.error.AdError;

public class NativeAD {
    private final NativeADListener listener;

    public NativeAD(Activity activity, ViewGroup container, int width, int height, int type, NativeADListener listener) {
        this.listener = listener;
    }

    public void preloadAD() {
        loadAD();
    }

    public boolean isPreloaded() {
        return false;
    }

    public void showAD() {
    }

    public void loadAD() {
        listener.onFailed(-1, new AdError("no ad"));
    }
}
