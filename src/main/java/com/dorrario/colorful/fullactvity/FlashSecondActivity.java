/*
 * Runs a full-screen flashing effect: a repeating sound, a background that switches at random
 * among four drawables every 200 ms, and a FlashScreenView given four images. onCreate inflates
 * the layout, finds the views, then starts the background cycle, the sound and the images in that
 * order. It then asks BasePermissionActivity for permissions and loads an interstitial and a
 * banner from the granted callback, each only when AdConfig.adEnabled is set. The lifecycle
 * methods share the handler, the runnable and the player: onStop halts the cycle and the sound,
 * onRestart resumes both, and onDestroy releases the player and the interstitial. The
 * interstitial's 8-second throttle uses the same "show" preference key as FlashTongActivity and
 * FullDownActivity.
 */
package com.dorrario.colorful.fullactvity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrario.colorful.BasePermissionActivity;
import com.dorrario.colorful.R;
import com.dorrario.colorful.coview.FlashScreenView;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AdConfig;

public class FlashSecondActivity extends BasePermissionActivity {

    /**
     * Replaced each time loadInterstitial passes its throttle check, and destroyed in onDestroy.
     */
    private InterstitialAD interstitialAd;
    private BannerAD bannerAd;
    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs on
     * the UI thread and may change views.
     */
    private Handler handler = new Handler();
    private RelativeLayout bgLayout;
    private FlashScreenView flashView;
    /**
     * Filled once by setupFlashImages and handed to flashView.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Indexed by random.nextInt(4) in the background runnable, so it must keep exactly four
     * entries or that bound must change with it.
     */
    private int[] backgroundDrawables = {
            R.drawable.flash_callshape1,
            R.drawable.flash_callshape3,
            R.drawable.flash_callshape4,
            R.drawable.flash_callshape5
    };
    /**
     * Held in a field so onStop removes, and onRestart reposts, the same instance.
     */
    private Runnable backgroundRunnable;
    private MediaPlayer player;
    private FrameLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, hence the KITKAT check; with it the
        // layout draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_flash_second);
        bannerContainer = this.findViewById(R.id.home_banner);
        bgLayout = findViewById(R.id.flash_second_bg);
        flashView = findViewById(R.id.flash_second_flash);
        // These calls need the views found above: bgLayout must be set before the first post
        // fires, and flashView before setupFlashImages.
        startBackgroundCycle();
        playSound();
        setupFlashImages();
        // Ads load only inside the granted callback. The try block logs an exception from either
        // load instead of letting it end the screen.
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                try {
                    loadInterstitial();
                    loadBanner(FlashSecondActivity.this, bannerContainer, new BannerADListener() {
                        @Override
                        public void onSuccess(int i) {
                            Log.e("======", "onSuccess: ");
                        }

                        @Override
                        public void onFailed(int i, AdError adError) {
                            Log.e("======", "onFailed: " + adError.getErrorMsg());
                        }

                        @Override
                        public void onADPresent() {
                            Log.e("======", "onADPresent: ");
                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADClose() {
                            Log.e("======", "close: ");
                        }
                    });
                    Log.e("======", "load: ");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("======", "error: " + e.getMessage());
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player here pairs with its creation in playSound; a released MediaPlayer
        // can't be started again.
        releasePlayer();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void loadInterstitial() {
        // The last load time lives under time_current in the "show" file. With a stamp 5 s old,
        // 5000 < 8000 and nothing loads. With no stamp, the default 0 makes the gap the whole
        // epoch time, so the load goes ahead.
        if (!AdConfig.adEnabled) return;
        SharedPreferences sharedPreferences = getSharedPreferences("show", Activity.MODE_PRIVATE);
        long timeCurrent = sharedPreferences.getLong("time_current", 0L);
        if (System.currentTimeMillis() - timeCurrent < 8 * 1000L) {
            return;
        }
        // The stamp is written before the load starts, so a load that fails still blocks another
        // for 8 s. commit writes synchronously, so the next screen reads the new value.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();
        // An earlier interstitial is closed and destroyed before its field is overwritten.
        if (interstitialAd != null) {
            interstitialAd.closeAD();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAD(this, new InterstitialADListener() {
            @Override
            public void onSuccess(int i) {
                Log.e("======", "onSuccess: ");
            }

            @Override
            public void onFailed(int i, AdError adError) {
                Log.e("======", "onFailed: " + adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                Log.e("======", "onADReceive: ");
            }

            @Override
            public void onADExposure() {
                Log.e("======", "onADExposure: ");
            }

            @Override
            public void onADClicked() {
                Log.e("======", "onADClicked: ");
            }

            @Override
            public void onADClosed() {
                Log.e("======", "onADClosed: ");
            }
        });
        interstitialAd.loadAD();
        Log.e("======", "loadinster: ");
    }

    /**
     * Builds four ImageViews from mipmaps and passes the list and a time of 800 to flashView. It
     * is called once from onCreate; a second call would append four more views to the same list.
     */
    private void setupFlashImages() {
        // 初始化图片
        ImageView imageView1 = new ImageView(this);
        ImageView imageView2 = new ImageView(this);
        ImageView imageView3 = new ImageView(this);
        ImageView imageView4 = new ImageView(this);

        // 设置图片资源
        imageView1.setImageResource(R.mipmap.full_dacce7);
        imageView2.setImageResource(R.mipmap.full_dacce8);
        imageView3.setImageResource(R.mipmap.full_dacce9);
        imageView4.setImageResource(R.mipmap.full_dacce10);

        // 添加到列表
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);

        // 将图片列表传递给自定义View
        flashView.setImageViews(imageViews);
        flashView.setTime(800);
    }

    private void startBackgroundCycle() {
        // The runnable reposts itself, so the cycle continues until onStop removes it; onRestart
        // posts it again. The first swap comes 200 ms after start; until then the layout's own
        // background shows.
        backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // For example, a draw of 2 picks flash_callshape4. The same index can come up
                // twice in a row, so a tick may bring no visible change.
                Random random = new Random();
                int randomPosition = random.nextInt(4); // 0 到 3 的随机数
                bgLayout.setBackgroundResource(backgroundDrawables[randomPosition]);
                handler.postDelayed(this, 200); // 每0.2秒切换一次
            }
        };
        handler.postDelayed(backgroundRunnable, 200);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending post, which ends the self-reposting chain so bgLayout is no longer
        // touched. The sound pauses with it.
        handler.removeCallbacks(backgroundRunnable);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart follows only an onStop, which removed the pending post, so this repost doesn't
        // stack a second chain on the one started in onCreate.
        handler.postDelayed(backgroundRunnable, 200);
        if (player != null) {
            // Resumes the sound from where onStop paused it.
            player.start();
        }
    }

    private void playSound() {
        try {
            // If create or start throws, the trace is printed and the screen runs without sound.
            // player may then be null, which the null checks in onStop, onRestart and
            // releasePlayer cover.
            player = MediaPlayer.create(this, R.raw.full_call_color);
            player.start();
            // Starting again on completion replays the clip from its start, so the sound repeats
            // until onStop pauses it or releasePlayer frees it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking: this call is matched by the MobclickAgent.onPause call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void releasePlayer() {
        if (player != null) {
            // stop is called only while playing; release follows either way.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    private void loadBanner(Activity activity, ViewGroup viewGroup, BannerADListener bannerADListener) {
        if (!AdConfig.adEnabled) return;
        // bannerAd is reassigned on each call; onCreate reaches this once, through the permission
        // callback.
        bannerAd = new BannerAD(activity, 60, viewGroup, bannerADListener);
        bannerAd.loadAD();
    }

}
