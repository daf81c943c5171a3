/*
 * Shows a full-screen charging page with the battery level over a looping bundled video, and
 * offers two ways out. onCreate binds the views, starts the video, starts preloading a fullscreen
 * video ad inside the permission callback, then fills in the battery text and buttons. The
 * play-finish button shows the ad if it has preloaded; otherwise it shows a toast and finishes at
 * once. Closing the ad also finishes the page. The now-finish button appears after 1.5 seconds and
 * finishes directly. fullscreenVideoAD is shared between the loader and showAdOrFinish, and the
 * latter allows for it still being null.
 */
package com.dorrario.colorful;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrario.colorful.acallme.FullyVideoView;
import com.qq.e.o.ads.v2.ads.video.FullscreenVideoAD;
import com.qq.e.o.ads.v2.ads.video.FullscreenVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;

public class PowerAty extends BasePermissionActivity {
    private TextView powerText;
    private TextView nowFinish;
    private TextView powerNum;
    private FullyVideoView videoView;
    private FullscreenVideoAD fullscreenVideoAD;
    private Button playFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_aty);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        powerText = findViewById(R.id.power);
        videoView = findViewById(R.id.stright_gard);
        powerNum = findViewById(R.id.power_num);
        nowFinish = findViewById(R.id.now_finish);
        playFinish = findViewById(R.id.play_finish);

        setupVideo();
        loadFullscreenAd();
        setupBatteryAndButtons();
    }

    private void setupBatteryAndButtons() {
        // BATTERY_PROPERTY_CAPACITY exists only from API 21, so older devices always show 100. On
        // newer devices a reading of 57 becomes the label "57%".
        int current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                ((BatteryManager) getSystemService(BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 100;

        powerNum.setText(current + "%");
        // A no-argument Handler binds to the calling thread's looper, here the main thread, so the
        // button is made visible on the UI thread 1500 ms after creation.
        new Handler().postDelayed(() -> nowFinish.setVisibility(View.VISIBLE), 1500);

        playFinish.setOnClickListener(v -> showAdOrFinish());
        nowFinish.setOnClickListener(v -> finish());

        // A missing text05.ttf asset makes createFromAsset throw here, outside any try block.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "text05.ttf");
        powerText.setTypeface(typeface);
    }

    private void loadFullscreenAd() {
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // If building or preloading the ad throws, the exception is only printed.
                // fullscreenVideoAD may then be null or not preloaded, and showAdOrFinish handles
                // that by finishing.
                try {
                    initFullscreenAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initFullscreenAd() {
        // Only onADClosed changes state: it finishes the activity, so closing a shown ad also
        // leaves the page.
        fullscreenVideoAD = new FullscreenVideoAD(PowerAty.this, new FullscreenVideoADListener() {
            @Override
            public void onSuccess(int code) {
                Log.e("=========>>", "onSuccess: ");
            }

            @Override
            public void onFailed(int code, AdError error) {
                Log.e("=========>>", "onFailed: " + code + error.getErrorMsg());
            }

            @Override
            public void onADLoad() {
                Log.e("=========>>", "onADLoad: ");
            }

            @Override
            public void onVideoCached() {
                Log.e("=========>>", "onVideoCached: ");
            }

            @Override
            public void onADShow() {
                Log.e("=========>>", "onADShow: ");
            }

            @Override
            public void onADExpose() {
                // ad expose
            }

            @Override
            public void onSkippedVideo() {
                // video skip
            }

            @Override
            public void onVideoComplete() {
                Log.e("=========>>", "onVideoComplete: ");
            }

            @Override
            public void onADClicked() {
                // ad click
            }

            @Override
            public void onADClosed() {
                finish();
            }

            @Override
            public void onPreload() {
                // ad preload
            }
        });
        // preloadAD starts caching. isPreloaded later reports whether showAD can be used.
        fullscreenVideoAD.preloadAD();
    }

    /**
     * When the ad is ready, finishing is deferred to onADClosed. In every other case, including an
     * ad that was never built, a thanks toast is shown and the page finishes immediately.
     */
    private void showAdOrFinish() {
        if (fullscreenVideoAD != null && fullscreenVideoAD.isPreloaded()) {
            fullscreenVideoAD.showAD(PowerAty.this);
        } else {
            Toast.makeText(PowerAty.this, R.string.thanks, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupVideo() {
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.color_love));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // This matches the lock screen: reset the player, stop the view and return true so
                // no error dialog appears. Playback is not retried.
                mediaPlayer.reset();
                stopVideoPlayback();
                return true;
            }
        });
    }

    /**
     * stopPlayback runs inside a try so that any exception from it is only printed, even though
     * the player has just been reset.
     */
    private void stopVideoPlayback() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
