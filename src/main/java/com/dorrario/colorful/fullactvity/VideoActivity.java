/*
 * Shows a call-screen preview of one video: a caller image and name, an answer button that swings
 * without end, and a video or a still picture. The intent picks the source. A videotype extra
 * equal to "videotype" plays a bundled raw resource; otherwise the videourl extra names a remote
 * file, which is downloaded through DownloadManager into the "fullflash" directory and flagged in
 * VideoCache under its file name. The download button's text doubles as its state: "Download"
 * checks the storage permission and starts the download, while "Apply it" asks to become the
 * default dialer and saves the path, the local flag and the raw id in the "background"
 * preferences. Interstitial and banner ads are tried once in onCreate, and the interstitial uses
 * the eight-second throttle kept in the "show" preferences.
 */
package com.dorrario.colorful.fullactvity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrario.colorful.BasePermissionActivity;
import com.dorrario.colorful.R;
import com.dorrario.colorful.coview.CallCircleView;
import com.dorrario.colorful.coview.CallVideoView;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lzy.okgo.OkGo;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.DownloadManager;
import unnamed.HistoryRecorder;
import unnamed.VideoCache;

public class VideoActivity extends BasePermissionActivity {

    /**
     * Set only on the remote branch of onCreate, so it stays null when a raw resource is played.
     */
    private String videoUrl;
    /**
     * Both stay empty until a remote URL is given; they are always joined as saveDir + fileName,
     * with no separator added, for the download, the playback and the history entry.
     */
    private String fileName = "";
    private String saveDir = "";
    private CallVideoView videoView;
    private ImageView imageView, answer, hangup;
    private TextView textView;
    private TextView progress, downloadText;
    private CallCircleView nameview;
    private RelativeLayout downloadLayout, progressLayout;
    private ProgressBar downloadProgress;
    /**
     * Holds only the external-storage write permission, which is checked before a download on API
     * 23 and above.
     */
    private static final String[] PERMISSION_CALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private boolean isDownloaded;
    private int photoResId;
    private String photoText;
    /**
     * Set by playDownloadedVideo; onResume uses it to load the downloaded file again.
     */
    private boolean isVideoReady = false;
    private FrameLayout bannerContainer;
    private BannerAD bannerAd;
    private InterstitialAD interstitialAd;
    /**
     * True only on the raw-resource branch; it is saved under "local" when the video is applied.
     */
    private boolean local = false;
    /**
     * Raw resource id of the bundled clip; it stays 0 for remote videos and is saved under "video"
     * when applied.
     */
    private int videoraw = 0;
    /**
     * Handle of the endless swing animation, kept so onDestroy can stop it.
     */
    private YoYo.YoYoString swing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the status bar translucent on KitKat and later, so the layout can draw behind
            // it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video);
        bannerContainer = findViewById(R.id.home_banner);
        videoView = findViewById(R.id.video_view);
        imageView = findViewById(R.id.video_imgview);
        nameview = findViewById(R.id.video_nameview);
        textView = findViewById(R.id.video_textview);
        downloadText = findViewById(R.id.video_dowanload_text);
        downloadLayout = findViewById(R.id.video_dowanload_real);
        downloadProgress = findViewById(R.id.video_dowanload_progress);
        progressLayout = findViewById(R.id.video_dowanload_barreal);
        answer = findViewById(R.id.video_jieting);
        hangup = findViewById(R.id.video_gua);
        progress = findViewById(R.id.video_dowanload_textnum);

        photoResId = getIntent().getIntExtra("nameurl", 0);
        photoText = getIntent().getStringExtra("phototext");
        nameview.setImageResource(photoResId);
        textView.setText(getIntent().getStringExtra("phototext"));
        // The swing runs whichever source is chosen below.
        startSwingAnimation();
        String videoType = getIntent().getStringExtra("videotype");
        // A bundled clip needs no download, so the button says "Apply it" straight away.
        if ("videotype".equals(videoType)) {//本地视频
             local = true;
             // Falls back to R.raw.color_love when the intent carries no videoraw extra.
             videoraw = getIntent().getIntExtra("videoraw", R.raw.color_love);
            playRawVideo();
            downloadLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            downloadText.setText("Apply it");
        } else {//网络视频
            videoUrl = getIntent().getStringExtra("videourl");
            if (!TextUtils.isEmpty(videoUrl)) {
                fileName = extractFileName(videoUrl);
                saveDir = DownloadManager.getDirectory("fullflash");
                // The cached flag alone decides whether the file counts as downloaded; the file
                // itself is not checked until it is applied.
                isDownloaded = VideoCache.getBoolean(this, fileName, false);
                if (isDownloaded) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    playDownloadedVideo(saveDir, fileName);
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    downloadText.setText("Download");
                    // Until the file is downloaded, the video view is hidden and Glide loads the
                    // photourl image as a still preview.
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(getIntent().getStringExtra("photourl"))
                            .into(imageView);
                }
            } else {
                // With a missing or empty URL the screen looks the same as for a video that has
                // not been downloaded yet.
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                downloadText.setText("Download");
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(getIntent().getStringExtra("photourl"))
                        .into(imageView);
            }

        }

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text selects the action: "Apply it" saves the video, and any other
                // text starts a download.
                if ("Apply it".equals(downloadText.getText().toString())) {
                    // Below API 23 there is no request to become the default dialer, and
                    // isDefaultDialer returns false there.
                    if (!isDefaultDialer()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
                            startActivity(intent);
                        }
                    } else {
                        //成功
                        Toast.makeText(VideoActivity.this, "success", Toast.LENGTH_SHORT).show();
                    }
                    // startActivity returns at once, so the saving below runs whether or not the
                    // user accepts the dialer change.
                    String videoType = getIntent().getStringExtra("videotype");
                    try {
                        if ("videotype".equals(videoType)) {//本地视频
                            SharedPreferences preferences = getSharedPreferences("background", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // On this branch videoUrl is null, so extractFileName returns "" and
                            // "path" holds only the directory; the "local" flag and the "video" id
                            // identify the clip.
                            editor.putString("path", DownloadManager.getDirectory("fullflash") + extractFileName(videoUrl));
                            editor.putBoolean("local", local);
                            editor.putInt("video", videoraw);
                            editor.commit();
                            //成功
                            Toast.makeText(VideoActivity.this, "success", Toast.LENGTH_SHORT).show();
                        } else {
                            //判断文件是否存在
                            File file = new File(DownloadManager.getDirectory("fullflash") + extractFileName(videoUrl));
                            if (file.exists()) {
                                // When the file is missing nothing is saved and no toast is shown.
                                SharedPreferences preferences = getSharedPreferences("background", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("path", DownloadManager.getDirectory("fullflash") + extractFileName(videoUrl));
                                editor.putBoolean("local", local);
                                // On this branch local is false and videoraw is still 0.
                                editor.putInt("video", videoraw);
                                editor.commit();
                                //成功
                                Toast.makeText(VideoActivity.this, "success", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while saving is only printed, so a failed apply gives no
                        // feedback to the user.
                        e.printStackTrace();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and above the storage permission is checked first; if it is
                        // missing, the download starts from onRequestPermissionsResult once the
                        // permission is granted.
                        if (checkPermissionsGranted(PERMISSION_CALL, VideoActivity.this)) {
                            downloadLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                            startDownload();
                        } else {
                            // Request code 301; the matching onRequestPermissionsResult in this
                            // class does not look at the code.
                            ActivityCompat.requestPermissions(VideoActivity.this, PERMISSION_CALL, 301);
                        }
                    } else {
                        // Below API 23 permissions are granted at install time, so the download
                        // starts at once.
                        downloadLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        startDownload();
                    }
                }
            }
        });
        // Answer and hang-up both just close the preview.
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Ads are tried once per creation; any exception from the ad calls is printed and ignored.
        try {
            showInterstitialAd();
            loadBanner(this, bannerContainer, new BannerADListener() {
                @Override
                public void onADClicked() {
                }

                @Override
                public void onADClose() {

                }

                @Override
                public void onADPresent() {
                }

                @Override
                public void onSuccess(int code) {

                }

                @Override
                public void onFailed(int code, AdError error) {

                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only on API 23 and later, when the telecom service reports this package as the
     * default dialer; in every other case it returns false.
     */
    public boolean isDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            if (tm != null && tm.getDefaultDialerPackage() != null) {
                return tm.getDefaultDialerPackage().equals(getPackageName());
            }
        }
        return false;
    }

    private String extractFileName(String videoUrl) {
        // Null or empty input gives "", which callers then join to the directory path.
        if (videoUrl == null || videoUrl.length() <= 0 || "".equals(videoUrl)) {
            return "";
        }
        // For "a/b/clip.mp4", lastIndexOf("/") is 3, so location is 4 and the result is
        // "clip.mp4"; with no slash, location is 0 and the whole string is returned.
        StringBuffer buffer = new StringBuffer(videoUrl);
        int location = buffer.lastIndexOf("/") + 1;
        buffer.delete(0, location);
        return buffer.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll cancels every request OkGo is running, not just those started from this
        // screen.
        OkGo.getInstance().cancelAll();
        // swing is always assigned in onCreate, before this can run.
        swing.stop();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void showInterstitialAd() {
        if (!AdConfig.adEnabled) {
            return;
        }
        // Same preferences file and key as in MainActivity, so an interstitial built on either
        // screen starts the eight-second wait for both.
        SharedPreferences sStore = getSharedPreferences("show", Activity.MODE_PRIVATE);
        long lastTime = sStore.getLong("time_current", 0);
        if (System.currentTimeMillis() - lastTime < 1000 * 8) {
            return;
        }
        SharedPreferences.Editor editor = sStore.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();

        // The previous interstitial is closed and destroyed before it is replaced.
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
            public void onSuccess(int code) {
                Log.e("======", "onSuccess: ");

            }

            @Override
            public void onFailed(int code, AdError error) {
                Log.e("======", "onFailed: "+error.getErrorMsg());

            }

        });
        interstitialAd.loadAD();
        Log.e("======", "loadinster: ");
    }

    private void startSwingAnimation() {
        // Swings the answer button once per second, with no end, until onDestroy stops it.
        swing = YoYo.with(Techniques.Swing)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(findViewById(R.id.video_jieting));
    }

    /**
     * Registers a listener on the shared DownloadManager, then starts the download into saveDir +
     * fileName. On failure or cancel the button comes back, so the download can be tried again.
     */
    private void startDownload() {
        // The callbacks update this screen's progress views, and onFinish switches to playback.
        DownloadManager.getInstance().addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                // Resets the bar and label so a retried download does not show the old percentage.
                downloadProgress.setProgress(0);
                progress.setText("Loading...0%");
            }

            @Override
            public void onFinish() {
                playDownloadedVideo(saveDir, fileName);
            }

            @Override
            public void onProgress(float progressValue) {
                // progressValue is scaled by 100 and truncated, so 0.456 becomes 45.
                int percent = (int) (progressValue * 100);
                downloadProgress.setProgress(percent);
                progress.setText("Loading..." + percent + "%");
            }

            @Override
            public void onFailed() {
                // Brings back the download button and hides the bar, so the user can tap it again.
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                // A cancel is handled the same way as a failure.
                onFailed();
            }
        });
        DownloadManager.getInstance().download(this, videoUrl, saveDir, fileName);
    }

    private void playDownloadedVideo(String saveDir, String fileName) {
        // Switches the button to "Apply it", so the next tap saves the video instead of
        // downloading it.
        downloadLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        downloadText.setText("Apply it");
        isVideoReady = true;
        // Flags the file under its name in VideoCache, so the next visit skips the download.
        VideoCache.putBoolean(this, fileName, true);
        // 加入历史
        HistoryRecorder.record(HistoryRecorder.loadRecords(this, false), fileName, saveDir + fileName, getIntent().getStringExtra("photourl"), photoResId, photoText);
        videoView.setVideoPath(saveDir + fileName);
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The file plays in a loop as soon as it is prepared.
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts playback whenever a completion is reported, in addition to the looping
                // set on prepare.
                videoView.start();
            }

        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog; playback is reset and stopped.
                mp.reset();
                stopVideo();

                return true;
            }
        });
    }

    /**
     * Collects the permissions that are not granted and reports true only if none are; below API
     * 23 nothing is collected, and an empty array also gives true.
     */
    public boolean checkPermissionsGranted(String[] permissions, Activity activity) {
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permission);
                }
            }
        }

        if (permissionsNotGranted.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops here, and so does an empty result array, which means the
        // request was cancelled.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Reached only when every result is granted, whatever the request code; it starts the same
        // download as the button path.
        downloadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        startDownload();
    }

    /**
     * 本地视频播放
     */
    private void playRawVideo() {
        // An android.resource URI made from the package name and the raw id lets VideoView play
        // the bundled clip directly.
        videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + videoraw));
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
        // Resumes the video view when it is not playing, for example after onPause paused it.
        if (!this.videoView.isPlaying())
            this.videoView.resume();
        MobclickAgent.onResume(this);
        // A ready download is set up again on each resume, which sets the path once more and adds
        // another history entry.
        if (isVideoReady) {
            playDownloadedVideo(saveDir, fileName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the view reports that it can, and the paused view is resumed in
        // onResume.
        if (this.videoView.canPause())
            this.videoView.pause();
        MobclickAgent.onPause(this);
    }

    private void stopVideo() {
        try {
            // Any exception thrown by stopPlayback is printed and ignored.
            this.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadBanner(Activity act, ViewGroup parent, BannerADListener listener) {
        if (!AdConfig.adEnabled) {
            return;
        }
        // Each call replaces bannerAd with a new instance attached to parent.
        bannerAd = new BannerAD(act, 60, parent, listener);
        // Loading is requested right after creation, and the listener passed in receives the
        // result.
        bannerAd.loadAD();
    }

}
