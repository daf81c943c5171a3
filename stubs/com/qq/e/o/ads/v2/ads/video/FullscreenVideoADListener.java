/*
 * Stand-in for the ad SDK (not served; an ad service is not rebuilt). It has no ad to give:
 * every load or preload tells its listener onFailed.
 */
package com.qq.e.o.ads.v2.ads.video;

import com.qq.e.o.ads.v2.error.AdError;

public interface FullscreenVideoADListener {
    void onSuccess(int code);

    void onFailed(int code, AdError error);

    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onSkippedVideo();

    void onVideoComplete();

    void onADClicked();

    void onADClosed();

    void onPreload();
}
