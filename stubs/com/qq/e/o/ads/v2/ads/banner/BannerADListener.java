/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.banner;

import com.qq.e.o.ads.v2.error.AdError;

public interface BannerADListener {
    void onADClicked();

    void onADClose();

    void onADPresent();

    void onSuccess(int code);

    void onFailed(int code, AdError error);
}
