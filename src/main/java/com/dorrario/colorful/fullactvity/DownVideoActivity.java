/*
 * Shows a full-screen call screen that loops one video, with a caller image, a text line and a
 * swinging answer button. Intent extras supply all of these. The "videotype" extra picks the video
 * source: a raw resource id or a file path. Once runWithPermissions grants permissions, the screen
 * loads an interstitial ad and a banner ad, and both are skipped when AdConfig.adEnabled is false.
 * The interstitial also loads at most once per eight seconds, tracked through SharedPreferences.
 * Lifecycle methods pause and resume the video and report each pause and resume to MobclickAgent,
 * and both buttons simply finish the activity.
 */
package com.dorrario.colorful.fullactvity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorful.BasePermissionActivity;
import com.dorrario.colorful.R;
import com.dorrario.colorful.coview.CallCircleView;
import com.dorrario.colorful.coview.CallVideoView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import unnamed.AdConfig;

public class DownVideoActivity extends BasePermissionActivity implements View.OnClickListener {

    private FrameLayout bannerContainer;
    private CallVideoView videoView;
    private CallCircleView nameView;
    private TextView textView;
    private ImageView answerButton, hangupButton;


    private BannerAD bannerAd;
    private InterstitialAD interstitialAd;
    private YoYo.YoYoString swing;

    // 标识符,true 就播放路径文件,false 就播放raw
    private boolean usePathSource = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 及以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_down_video);
        initViews();

        // Ads load only inside this callback. Any exception thrown while loading is caught and
        // logged, so a failed ad load never stops the call screen.
        this.runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                try {
                    loadInterstitial();
                    loadBanner(DownVideoActivity.this, bannerContainer,
                            new BannerADListener() {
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
        // swing is set in initViews during onCreate. Stopping it ends the animation, which would
        // otherwise repeat with no end.
        swing.stop();
        if (interstitialAd != null)
            interstitialAd.destroy();
    }


    private void loadInterstitial() {

        if (!AdConfig.adEnabled) return;
        //间隔8秒才加载一次插屏广告
        SharedPreferences shared = DownVideoActivity.this.getSharedPreferences("show", MODE_PRIVATE);
        // The timestamp defaults to 0, so the first check always passes. A load 5000 ms ago gives
        // 5000 < 8000 and returns, while one 9000 ms ago lets a new ad load.
        long current = shared.getLong("time_current", 0);
        long time_span = System.currentTimeMillis() - current;
        if (time_span < 8000) {
            return;
        }
        SharedPreferences.Editor editor = shared.edit();
        // The time is saved before the ad loads, so a failed load still starts a new eight-second
        // wait.
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();
        //提前关闭
        if (interstitialAd != null) {
            interstitialAd.closeAD();
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAD(this, new InterstitialADListener() {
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

            @Override
            public void onSuccess(int i) {
                Log.e("======", "onSuccess: ");


            }

            @Override
            public void onFailed(int i, AdError adError) {
                Log.e("======", "onFailed: " + adError.getErrorMsg());

            }
        });
        interstitialAd.loadAD();
        Log.e("======", "loadinster: ");

    }

    private void initViews() {
        bannerContainer = this.findViewById(R.id.home_banner);
        videoView = findViewById(R.id.downvideo_view);
        nameView = findViewById(R.id.downvideo_nameview);
        textView = findViewById(R.id.downvideo_textview);
        answerButton = findViewById(R.id.downvideo_jieting);
        hangupButton = findViewById(R.id.downvideo_gua);

        String videoType = getIntent().getStringExtra("videotype");

        // Only the exact value "videotype" picks the raw branch. Any other value, including a
        // missing extra, plays from a path.
        if ("videotype".equals(videoType)) {
            // Here downvideourl is read as a raw resource id, with 1 as the default when it is
            // missing.
            videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName()
                    + "/" + getIntent().getIntExtra("downvideourl", 1)));

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    mp.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    stopVideo();
                    return true;
                }
            });

        } else {
            //播放路径文件
            usePathSource = true;
            // Setting usePathSource makes onResume call playVideoFromPath again.
            playVideoFromPath();
        }


        // Here downnameurl is read as a drawable id, with 1 as the default when it is missing.
        nameView.setImageResource(getIntent().getIntExtra("downnameurl", 1));
        textView.setText(getIntent().getStringExtra("downphototext"));


        // Repeats with no end, so it runs until onDestroy stops it.
        swing = YoYo.with(Techniques.Swing)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(answerButton);

        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
    }

    private void playVideoFromPath() {
        if (videoView == null) return;
        // The same downvideourl key is read here as a file path string, not as the int used in the
        // raw branch.
        videoView.setVideoPath(getIntent().getStringExtra("downvideourl"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                stopVideo();
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this check covers the first start as well as
        // a return from pause.
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
        MobclickAgent.onResume(this);

        // 判断路径
        if (usePathSource) {
            // The path source is assigned again on every resume, so playback restarts from the
            // path after each return.
            playVideoFromPath();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the VideoView reports that it can, and the playback position is kept
        // for onResume.
        if (videoView.canPause()) {
            videoView.pause();
        }
        MobclickAgent.onPause(this);
    }

    private void stopVideo() {
        try {
            videoView.stopPlayback();//停止视频
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The answer and hang-up buttons behave the same: each closes the screen.
            case R.id.downvideo_jieting:
                finish();
                break;
            case R.id.downvideo_gua:
                finish();
                break;
        }
    }

    /**
     * Does nothing when AdConfig.adEnabled is false, the same as the interstitial. bannerAd is
     * replaced on each call.
     */
    private void loadBanner(Activity activity, ViewGroup container, BannerADListener listener) {
        if (!AdConfig.adEnabled) return;
        // A new BannerAD is built around the given container and listener, and loadAD starts the
        // request.
        this.bannerAd = new BannerAD(activity, 60, container, listener);
        bannerAd.loadAD();
    }

}
