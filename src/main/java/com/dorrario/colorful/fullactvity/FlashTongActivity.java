/*
 * Runs a full-screen flashing effect with a continuously rotating image, a repeating sound, a
 * background that switches at random among four drawables every 200 ms, and a FlashScreenView
 * given four images. onCreate inflates the layout, finds the views, and starts the rotation, the
 * background cycle, the sound and the images in that order. It then loads an interstitial and a
 * banner from the permission callback of BasePermissionActivity, each only when AdConfig.adEnabled
 * is set. onStop and onRestart stop and resume the background cycle and the sound through the
 * shared handler, runnable and player, and onDestroy releases the player and the interstitial. The
 * interstitial is throttled to one load per 8 s through a timestamp that FlashSecondActivity and
 * FullDownActivity read and write as well.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class FlashTongActivity extends BasePermissionActivity {

    /**
     * The image spun by startRotation.
     */
    private ImageView xuanImage;
    private Animation rotateAnimation;
    private InterstitialAD interstitialAd;
    private BannerAD bannerAd;
    /**
     * Built during construction on the main thread, so bgRunnable runs on the UI thread where it
     * may set the background.
     */
    private Handler handler = new Handler();
    private LinearLayout bgLayout;
    private FlashScreenView flashView;
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Read as backgroundDrawables[random.nextInt(4)], so the array must hold exactly four entries
     * unless that bound changes too.
     */
    private int[] backgroundDrawables = {
            R.drawable.flash_callshape,
            R.drawable.flash_callshape1,
            R.drawable.flash_callshape2,
            R.drawable.flash_callshape3
    };
    /**
     * Kept so onStop and onRestart remove and repost this same runnable.
     */
    private Runnable bgRunnable;
    private MediaPlayer player;
    private FrameLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is only defined from API 19, so older devices skip it and
        // keep a normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_flash_tong);
        bannerContainer = this.findViewById(R.id.home_banner);
        xuanImage = findViewById(R.id.flash_xuan);
        bgLayout = findViewById(R.id.flash_bg);
        flashView = findViewById(R.id.flash_flash);
        // All four starters rely on the views found above. Each of them, and the later callbacks,
        // would throw if its view were missing from the layout.
        startRotation();
        startBackgroundCycle();
        playSound();
        setupFlashImages();
        // The ad loads sit inside the granted callback and a try block, so a failing load only
        // logs its message.
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {

                try {
                    loadInterstitial();
                    loadBanner(FlashTongActivity.this, bannerContainer, new BannerADListener() {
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
        // Frees the MediaPlayer from playSound; the interstitial, if one was created, is destroyed
        // after it.
        releasePlayer();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void loadInterstitial() {
        // Reads the shared "show" stamp. For example, a load 3 s earlier on FlashSecondActivity
        // gives 3000 < 8000, and this screen skips its load; a missing stamp defaults to 0 and
        // always passes.
        if (!AdConfig.adEnabled) return;
        SharedPreferences sharedPreferences = getSharedPreferences("show", Activity.MODE_PRIVATE);
        long timeCurrent = sharedPreferences.getLong("time_current", 0L);
        if (System.currentTimeMillis() - timeCurrent < 8 * 1000L) {
            return;
        }
        // Updating the stamp before loadAD means even a failed load holds off the next one for 8
        // s; commit saves it synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();
        // Any previous interstitial is closed and destroyed before the field is replaced.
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
     * Creates four ImageViews from mipmaps and passes them with a time of 800 to flashView. It
     * runs once from onCreate; calling it again would add four more views to the same field list.
     */
    private void setupFlashImages() {
        // 初始化图片
        ImageView imageView1 = new ImageView(this);
        ImageView imageView2 = new ImageView(this);
        ImageView imageView3 = new ImageView(this);
        ImageView imageView4 = new ImageView(this);

        // 设置图片资源
        imageView1.setImageResource(R.mipmap.full_dacce1);
        imageView2.setImageResource(R.mipmap.full_dacce2);
        imageView3.setImageResource(R.mipmap.full_dacce3);
        imageView4.setImageResource(R.mipmap.full_dacce4);

        // 添加到列表
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);

        // 将图片列表传递给自定义View
        flashView.setImageViews(imageViews);
        flashView.setTime(800); // 设置0.8秒闪烁一张

    }

    private void startBackgroundCycle() {
        // Reposts itself every 200 ms until onStop removes it; onRestart posts it again. The first
        // change happens 200 ms after start.
        bgRunnable = new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // A draw of 0 shows flash_callshape and a draw of 3 shows flash_callshape3.
                // Repeats are possible, so a tick can leave the background unchanged.
                int randomPosition = random.nextInt(4); // 0 到 3 的随机数
                bgLayout.setBackgroundResource(backgroundDrawables[randomPosition]);
                handler.postDelayed(this, 200); // 每0.2秒切换一次
            }
        };
        handler.postDelayed(bgRunnable, 200);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Breaks the repost chain so the background stops changing, and pauses the sound.
        handler.removeCallbacks(bgRunnable);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart comes only after onStop removed the pending post, so this starts one chain
        // again rather than a second one.
        handler.postDelayed(bgRunnable, 200);
        if (player != null) {
            // Resumes the sound paused in onStop.
            player.start();
        }
    }

    /**
     * Loads flash_rotate and replaces its interpolator with a linear one, so the spin keeps a
     * constant speed instead of easing at each cycle. setAnimation attaches the animation to
     * xuanImage before start runs it.
     */
    private void startRotation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.flash_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        xuanImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    private void playSound() {
        try {
            // An exception from create or start is printed and the screen continues without sound.
            // player can then be null, and the null checks in onStop, onRestart and releasePlayer
            // handle that.
            player = MediaPlayer.create(this, R.raw.full_color);
            player.start();
            // The completion listener starts the clip again from the beginning, making the sound
            // repeat until it is paused or released.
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
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void releasePlayer() {
        if (player != null) {
            // stop runs only when the player is playing, and release runs in every case.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    private void loadBanner(Activity activity, ViewGroup viewGroup, BannerADListener bannerADListener) {
        if (!AdConfig.adEnabled) return;
        // Reassigns bannerAd on each call; onCreate reaches this once, through the permission
        // callback.
        bannerAd = new BannerAD(activity, 60, viewGroup, bannerADListener);
        bannerAd.loadAD();
    }

}
