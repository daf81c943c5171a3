/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.error.AdError;

public class BannerAD {
    private final BannerADListener listener;

    public BannerAD(Activity activity, int height, ViewGroup container, BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onFailed(-1, new AdError("no ad"));
    }
}
