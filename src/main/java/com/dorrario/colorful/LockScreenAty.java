/*
 * Shows a full-screen lock page with the current time, date and weekday over a looping bundled
 * video, and fills a container with a native ad once the permission callback runs. onCreate sets
 * the window features before setContentView. initViews then binds the widgets and starts the ad
 * path, setupVideo starts playback, and updateDateTime writes the clock text a single time, with
 * no later refresh. Back and Menu are swallowed, so the exit wired here is tapping the unlock
 * layout, which finishes the activity.
 */
package com.dorrario.colorful;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrario.colorful.acallme.FullyVideoView;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenAty extends BasePermissionActivity {

    private TextView timeText;
    private TextView dateText;
    private TextView weekText;
    private FullyVideoView videoView;
    private LinearLayout clickOpenLayout;
    private FrameLayout adContainer;
    private NativeAD nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen_aty);
        // initViews must run before setupVideo and updateDateTime, because both dereference the
        // fields it assigns and would hit null otherwise.
        initViews();
        setupVideo();
        reserved();
        updateDateTime();
    }


    /**
     * Reads the clock once and writes the three labels. HH is the 24-hour field, so 9:05 pm shows
     * "21:05" rather than "09:05".
     */
    private void updateDateTime() {
        try {
            // These constructors use the device's default locale, so the "E" weekday abbreviation
            // follows the device language.
            SimpleDateFormat detailDateFormat = new SimpleDateFormat("MM月dd日");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dayFormat = new SimpleDateFormat("E");

            Date currentDate = new Date(System.currentTimeMillis());
            // Formatting to yyyy-MM-dd and parsing it back gives midnight of the same day, so the
            // weekday taken from it matches currentDate's. This parse is what can throw
            // ParseException.
            Date formattedDate = dateFormat.parse(dateFormat.format(currentDate));

            Log.e("==========", "展示日期:" + detailDateFormat.format(currentDate));
            Log.e("==========", "展示时间:" + timeFormat.format(currentDate));
            Log.e("==========", "展示星期:" + dayFormat.format(formattedDate));

            timeText.setText(timeFormat.format(currentDate));
            dateText.setText(detailDateFormat.format(currentDate));
            weekText.setText(dayFormat.format(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void reserved() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Menu, so the default Back handling never finishes the
        // page. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupVideo() {
        // The video is addressed as an android.resource URI built from the package name and the
        // raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.color_love));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is turned on only once the player is prepared, and playback starts in
                // the same callback.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The completion listener also restarts playback through the view.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true from onError marks the error as handled, so VideoView shows no
                // error dialog. After reset and stopPlayback the video stays stopped, and nothing
                // retries it.
                mediaPlayer.reset();
                try {
                    videoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void initViews() {
        timeText = findViewById(R.id.show_time);
        dateText = findViewById(R.id.show_date);
        weekText = findViewById(R.id.show_seven);
        videoView = findViewById(R.id.full_video);
        clickOpenLayout = findViewById(R.id.click_open);
        adContainer = findViewById(R.id.ntv_content);
        // Tapping this layout is the way out, because the key handler blocks Back.
        clickOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenAty.this.finish();
            }
        });


        // The ad is built only inside the granted callback. If that callback never runs, nativeAd
        // stays null and adContainer keeps its layout content.
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                nativeAd = new NativeAD(LockScreenAty.this, adContainer, 640, 0, 0,
                        new NativeADListener() {
                            @Override
                            public void onSuccess(int code, View adView) {
                                Log.e("==========", "onSuccess: ");
                                // onSuccess and onPreload share one branch: call showAD if the ad
                                // reports itself preloaded, otherwise ask for a fresh fetch with
                                // loadAD.
                                if (nativeAd.isPreloaded()) {
                                    nativeAd.showAD();
                                } else {
                                    //需要重新拉取广告
                                    nativeAd.loadAD();
                                }
                            }

                            @Override
                            public void onFailed(int code, AdError error) {
                                Log.e("==========", "onFailed: " + error.getErrorMsg());
                            }

                            @Override
                            public void onADPresent() {
                                Log.e("==========", "onADPresent: ");
                            }

                            @Override
                            public void onADClicked() {
                                Log.e("==========", "onADClicked: ");
                            }

                            @Override
                            public void onADClosed() {
                                Log.e("==========", "onADClosed: ");
                            }

                            @Override
                            public void onPreload() {
                                Log.e("==========", "onPreload: ");
                                if (nativeAd.isPreloaded()) {
                                    nativeAd.showAD();
                                } else {
                                    //需要重新拉取广告
                                    nativeAd.loadAD();
                                }
                            }
                        });

                // preloadAD starts the cycle, and the listener callbacks above then choose between
                // showAD and loadAD.
                nativeAd.preloadAD();
                Log.e("==========", "load: ");
            }
        });
    }
}
