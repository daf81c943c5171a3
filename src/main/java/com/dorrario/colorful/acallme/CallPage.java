/*
 * Shows a full-screen incoming-call page. It reads the number and a test flag from the launching
 * intent and loops a background video chosen in shared preferences. While the answer button
 * wobbles, the phone vibrates and, if enabled, the torch blinks on a background thread. Answering
 * calls CallController.answerCall and starts a one-second Timer that updates the elapsed-time
 * label, and hanging up calls endCall and stops that timer. onResume starts vibration and
 * blinking, and onDestroy stops them, switches the torch off and releases the controller and ad;
 * once permissions are granted an interstitial ad may load, at most once per eight seconds.
 */
package com.dorrario.colorful.acallme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorful.R;
import com.dorrario.colorful.fullactvity.FlashTongActivity;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityRegistry;
import unnamed.AdConfig;
import unnamed.CallController;

@TargetApi(23)
public class CallPage extends com.dorrario.colorful.BasePermissionActivity {

    private String phoneNumber;
    private FullyVideoView videoView;
    private ImageView connectView;
    private ImageView unconnectView;
    private TextView numberText;
    private TextView timeLengthText;
    /**
     * Seconds since the call was answered; it is incremented on the UI thread at each timer tick
     * and reset to 0 by stopCallTimer.
     */
    private int time_length;
    private Timer timer;
    private ImageView closeConnectView;
    private String path = "";
    /**
     * Read from the "bling" preferences in onCreate; when false, onResume never starts the torch
     * blinking.
     */
    private boolean isbling =true;
    /**
     * Set by the "test" intent extra; in test mode each button finishes the page instead of
     * calling into callController.
     */
    private boolean isTest = false;
    private CallController callController;
    private InterstitialAD interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_call_page);

        SharedPreferences sharp = getSharedPreferences("bling", MODE_PRIVATE);
        isbling = sharp.getBoolean("isbling", true);
        ActivityRegistry.getInstance().addActivity(this);

        this.timer = new Timer();
        this.callController = new CallController(this);
        // Hides the navigation bar in sticky immersive mode so the video covers the screen;
        // FLAG_TURN_SCREEN_ON below lets the page light up a sleeping screen when shown.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Must run before numberText is filled below, since it sets phoneNumber.
        readIntentExtras();

        SharedPreferences shared = getSharedPreferences("background", MODE_PRIVATE);
        path = shared.getString("path", "");
        boolean local = shared.getBoolean("local", false);
        // Defaults when nothing is saved: empty path, not local, and the bundled color_love raw
        // video.
        int video = shared.getInt("video", R.raw.color_love);

        // Views must be bound before they are animated, filled or given listeners below.
        this.bindViews();
        // A 20 degree swing with 150 ms per leg gives a fast shake to the answer button.
        this.animateView(this.connectView, 20.0F, 150L);
        this.numberText.setText(this.phoneNumber);
        // Restarts a file video from the start when it ends; playVideo replaces this listener for
        // raw-resource videos, since a VideoView keeps one completion listener.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.seekTo(0);
                videoView.start();
            }
        });

        // A local choice plays a packaged raw resource; otherwise the saved path is played only if
        // the file exists, and else no video is shown.
        if (local) {
            playVideo(video);
        } else {
            File file = new File(path);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                videoView.setVideoURI(uri);
                videoView.start();
            }
        }

        // The ad loads only after every permission in requiredPermissions is granted, either at
        // once or after the permission dialog.
        runWithPermissions(new com.dorrario.colorful.BasePermissionActivity.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                loadInterstitialAd();
            }
        });
    }

    private void readIntentExtras() {
        if (this.getIntent() != null) {
            this.phoneNumber = this.getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // The PhoneOutInfo travels under the EXTRA_MIME_TYPES key.
            this.phoneOutInfo = (PhoneOutService.PhoneOutInfo) this.getIntent().getSerializableExtra(Intent.EXTRA_MIME_TYPES);
            isTest = this.getIntent().getBooleanExtra("test", false);
        }

    }

    /**
     * Shifts the view up to 60 px right and 60 px up while rotating it from -degrees to +degrees
     * about a pivot at its left edge, 60% down, each leg then reversing. With 999 repeats there
     * are 1000 legs, so at 150 ms each the motion lasts about 150 seconds.
     */
    private void animateView(View view, float degrees, long duration) {
        if (view == null) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 60.0F, 0.0F, -60.0F);
        RotateAnimation rotateAnimation = new RotateAnimation(-degrees, degrees, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.6F);
        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatCount(999);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatCount(999);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(rotateAnimation);
        view.startAnimation(animationSet);
    }

    private void bindViews() {
        videoView = findViewById(R.id.detail_video);
        connectView = this.findViewById(R.id.connect);
        unconnectView = this.findViewById(R.id.unconnect);
        numberText = this.findViewById(R.id.number);
        closeConnectView = findViewById(R.id.close_connect);
        timeLengthText = this.findViewById(R.id.time_length);

        // Answering hides both the answer and decline buttons and shows the hang-up button and the
        // time label.
        this.connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTest) {
                    finish();
                } else {
                    callController.answerCall();
                    connectView.clearAnimation();
                    connectView.setVisibility(View.GONE);
                    unconnectView.setVisibility(View.GONE);
                    closeConnectView.setVisibility(View.VISIBLE);
                    timeLengthText.setVisibility(View.VISIBLE);

                    // The first tick runs at once and then every 1000 ms, so the label first reads
                    // "Calling:00:01"; the text is set through runOnUiThread because a TimerTask
                    // runs on the Timer's own thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    time_length++;
                                    timeLengthText.setText("Calling:" + formatDuration());
                                }
                            });
                        }
                    }, 0, 1000);
                }
            }
        });

        // Declining ends the call and stops the timer; startFlashActivity then runs in both test
        // and normal mode.
        this.unconnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTest) {
                    finish();
                } else {
                    callController.endCall();
                    stopCallTimer();
                }
                startFlashActivity();
            }
        });

        // Hanging up after answering follows the same steps as declining.
        this.closeConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTest) {
                    finish();
                } else {
                    callController.endCall();
                    stopCallTimer();
                }
                startFlashActivity();
            }
        });
    }

    private void startFlashActivity() {
        // With ads disabled nothing is started here.
        if (!AdConfig.adEnabled) return;
        Intent intent = new Intent(this, FlashTongActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it cannot dismiss the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void stopCallTimer() {
        if (timer != null) {
            this.timer.cancel();
        }
        time_length = 0;
    }

    /**
     * Splits time_length into zero-padded minutes and seconds, e.g. 75 gives "01:15"; minutes do
     * not wrap into hours, so 3725 gives "62:05".
     */
    private String formatDuration() {
        int minutes = time_length / 60;
        int seconds = time_length % 60;
        String min = minutes < 10 ? "0" + minutes : minutes + "";
        String sec = seconds < 10 ? "0" + seconds : seconds + "";
        return min + ":" + sec;
    }


    /**
     * Used only below API 23, held from the moment torchOn opens it until torchOff releases it.
     */
    private Camera camera;

    /**
     * Uses the first camera id. Failures such as no camera or no flash are only logged. Below API
     * 23 the opened camera is kept until torchOff releases it.
     */
    private void torchOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
            } else {
                // Camera.open fails while the camera is already open, so each torchOn here needs a
                // torchOff before the next one; the blink loop always alternates them.
                camera = Camera.open();
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 it acts only if torchOn opened a camera, switching the flash off and releasing
     * the camera so the next torchOn can open it again.
     */
    private void torchOff() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
            } else if (camera != null) {
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while no blink thread should run; onResume clears it to start one and onDestroy sets it
     * to stop it, and since nothing else clears it, at most one blink thread starts per page.
     */
    private boolean flashStopped = true;

    /**
     * Each cycle is 400 ms dark, two blinks of 200 ms on and 200 ms off, then one of 300 ms on and
     * 300 ms off, 1800 ms in all. flashStopped is checked before each blink, so once it is set the
     * thread returns after the blink in progress, which ends with the torch off.
     */
    private void startFlashing() {
        Thread thread = new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                super.run();
                try {
                    while (!flashStopped) {
                        torchOff();
                        sleep(400);
                        for (int i = 0; i < 2; i++) {
                            if (flashStopped) {
                                return;
                            }
                            torchOn();
                            sleep(200);
                            torchOff();
                            sleep(200);
                        }
                        if (flashStopped) return;
                        torchOn();
                        sleep(300);
                        torchOff();
                        sleep(300);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    private Vibrator vibrator;

    @Override
    public void onResume() {
        super.onResume();
        startVibration();
        if (flashStopped && isbling) {
            flashStopped = false;
            startFlashing();
        }
    }

    /**
     * Cancels any earlier vibration first, so repeated onResume calls do not stack patterns.
     */
    private void startVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // Values alternate between off and on: wait 200 ms, vibrate 400 ms, pause 600 ms, a 1200
        // ms cycle.
        long[] pattern = {200, 400, 600};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // repeat the pattern from index 0 until cancelled
        vibrator.vibrate(pattern, 0);
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id.
     */
    private void playVideo(int video) {
        Log.e("===============", "playVideo: ");
        String uri = "android.resource://" + getPackageName() + "/" + video;
        videoView.setVideoURI(Uri.parse(uri));

        // Playback loops through setLooping once prepared, and the completion listener below also
        // restarts it if completion is reported.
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
        // Returning true marks the error as handled, so VideoView shows no error dialog; the
        // player is reset and playback stopped, leaving the page without video.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                stopVideo();
                return true;
            }
        });
    }

    /**
     * Undoes what onCreate and onResume started; flashStopped is set before torchOff so the blink
     * thread ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callController.release();
        stopCallTimer();
        this.flashStopped = true;
        torchOff();
        stopVibration();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void loadInterstitialAd() {
        if (!AdConfig.adEnabled) return;
        SharedPreferences sharedPreferences = getSharedPreferences("show", MODE_PRIVATE);
        // Time since the last load stored in the "show" preferences; with no stored time it is
        // measured from 0, so the first call always passes.
        long time = System.currentTimeMillis() - sharedPreferences.getLong("time_current", 0);
        long interval = 8 * 1000;
        // For example, a call 5000 ms after the last load is skipped, while one 8000 ms or more
        // after it goes on.
        if (time < interval) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The time is saved with a synchronous commit before the ad loads, so even a failed load
        // blocks new loads for eight seconds.
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();

        // An earlier ad is closed and destroyed before the new one replaces it.
        if (interstitialAd != null) {
            interstitialAd.closeAD();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Each listener callback only logs.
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

    private PhoneOutService.PhoneOutInfo phoneOutInfo;

    /**
     * Exceptions from stopPlayback are printed and otherwise ignored.
     */
    private void stopVideo() {
        try {
            videoView.stopPlayback();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
