/*
 * Shows the user's saved video records in a two-column grid or, when there are none, two looping
 * preview videos, and opens DownVideoActivity for whichever one is touched. onCreate reads the
 * records through HistoryRecorder and sets up only one of the two layouts, hiding the other. Both
 * paths send the same extra keys, but the record path sends its values from the list while the
 * previews send resource ids plus fixed text, with "videotype" telling them apart. Ads load from
 * the permission callback, as in the flash screens, and the interstitial uses the same 8-second
 * stamp in the "show" preferences. A back-style button finishes the screen, and a privacy button
 * opens a web page.
 */
package com.dorrario.colorful.fullactvity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrario.colorful.BasePermissionActivity;
import com.dorrario.colorful.R;
import com.dorrario.colorful.adapter.FullDownAdapter;
import com.dorrario.colorful.coview.CallCircleView;
import com.dorrario.colorful.coview.CallVideoView;
import com.dorrario.colorful.enbean.VideoListBean;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.AdConfig;
import unnamed.HistoryRecorder;

public class FullDownActivity extends BasePermissionActivity {

    private ImageView aboutButton;
    private ImageView privacyButton;
    private RecyclerView recyclerView;
    private LinearLayout videoLayout;
    /**
     * Used only on the preview path; stopVideo1 and stopVideo2 reach the views through these
     * fields.
     */
    private CallVideoView video1;
    private CallVideoView video2;
    private CallCircleView circle1;
    private CallCircleView circle2;
    private InterstitialAD interstitialAd;
    private BannerAD bannerAd;
    /**
     * Stays null when there are no records, since only the grid path creates it.
     */
    private FullDownAdapter adapter;
    private FrameLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_down);
        bannerContainer = this.findViewById(R.id.home_banner);
        aboutButton = findViewById(R.id.down_about);
        recyclerView = findViewById(R.id.down_recycle);
        privacyButton = findViewById(R.id.down_privcy);
        video1 = findViewById(R.id.down_callvideo1);
        video2 = findViewById(R.id.down_callvideo2);
        videoLayout = findViewById(R.id.down_videolin);
        circle1 = findViewById(R.id.down_callcir1);
        circle2 = findViewById(R.id.down_callcir2);
        // A null list and an empty list both lead to the preview layout in the else branch.
        List<VideoListBean> list = HistoryRecorder.parseVideoList(HistoryRecorder.loadRecords(this, true));
        if (list != null && !list.isEmpty()) {
            videoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Two columns, and SpacesItemDecoration(40) adds 40 px to each cell's left and bottom.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacesItemDecoration(40));
            adapter = new FullDownAdapter(this, list);
            recyclerView.setAdapter(adapter);

            // The listener captures the local list, so position indexes the same list the adapter
            // was built from.
            adapter.setOnItemClickListener(new FullDownAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(FullDownActivity.this, DownVideoActivity.class);
                    intent.putExtra("downvideourl", list.get(position).getVideoUrl());
                    intent.putExtra("downnameurl", list.get(position).getNameUrl());
                    intent.putExtra("downphototext", list.get(position).getPhotoText());
                    // With "videotype" set to "video", downvideourl is the record's file path. The
                    // preview touch handlers put a raw resource id under the same key with a
                    // different "videotype", so DownVideoActivity must branch on that value.
                    intent.putExtra("videotype", "video");
                    startActivity(intent);
                }
            });
        } else {
            // setupVideos sets the URIs and listeners. Playback starts in each onPrepared
            // callback, once the player is ready.
            setupVideos(video1, video2);
            videoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


        // Tapping this button only finishes the activity.
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the privacy page through openUrl.
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://docs.example/privacy");
            }
        });
        // The ad loads run from the granted callback; exceptions from either load are logged, and
        // the screen stays open.
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                try {
                    loadInterstitial();
                    loadBanner(FullDownActivity.this, bannerContainer, new BannerADListener() {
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
        // Destroys the interstitial created by loadInterstitial.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void loadInterstitial() {
        // The same throttle as in the flash screens: a load from any of them within the last 8 s,
        // stored under time_current in the "show" file, makes this one return early. A missing
        // stamp reads as 0 and passes.
        if (!AdConfig.adEnabled) return;
        SharedPreferences sharedPreferences = getSharedPreferences("show", Activity.MODE_PRIVATE);
        long timeCurrent = sharedPreferences.getLong("time_current", 0L);
        if (System.currentTimeMillis() - timeCurrent < 8 * 1000L) {
            return;
        }
        // The stamp is saved before loading, so a failed load still blocks the next 8 s. commit
        // saves it synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();
        // Closes and destroys a previous interstitial before replacing it.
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
     * Configures the two preview views the same way; they differ only in clip, name image and
     * number text.
     */
    private void setupVideos(CallVideoView video1, CallVideoView video2) {

        // 设置第一个视频
        video1.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.colorpri));
        video1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, and start begins playback.
                mp.setLooping(true);
                mp.start();
            }
        });

        video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starts the view again if playback completes.
                video1.start();
            }
        });
        video1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Resets the failed player and stops the view. Returning true reports the error as
                // handled, so MediaPlayer does not go on to call the completion listener.
                mp.reset();
                stopVideo1();
                return true;
            }
        });
        // The listener runs on touch events rather than clicks and returns false, leaving the
        // event to the view's own handling. Here downnameurl and downvideourl carry int resource
        // ids, and videotype is "videotype" rather than "video".
        video1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(FullDownActivity.this, DownVideoActivity.class);
                intent.putExtra("downnameurl", R.mipmap.full_callname1);
                intent.putExtra("downphototext", "258-1458-9875");
                intent.putExtra("downvideourl", R.raw.colorpri);
                intent.putExtra("videotype", "videotype");
                startActivity(intent);
                return false;
            }
        });

        // 设置第二个视频
        video2.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.color_love));
        // Like video1: the prepared player loops and starts.
        video2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        video2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video2.start();
            }
        });
        video2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Same handling as video1: reset, stop and report the error as handled.
                mp.reset();
                stopVideo2();
                return true;
            }
        });

        // Same as video1's listener, with the second clip, name image and number text.
        video2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(FullDownActivity.this, DownVideoActivity.class);
                intent.putExtra("downnameurl", R.mipmap.full_callname2);
                intent.putExtra("downphototext", "289-8967-9875");
                intent.putExtra("downvideourl", R.raw.color_love);
                intent.putExtra("videotype", "videotype");
                startActivity(intent);
                return false;
            }
        });
    }


    /**
     * A non-static inner class, so each instance keeps a reference to the activity. The offsets it
     * sets are in pixels.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }




    /**
     * Null or empty input is ignored. Otherwise ACTION_VIEW lets the system choose an app that
     * handles the URI.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Called from video1's error listener after mp.reset. Exceptions from stopPlayback are printed
     * rather than thrown out of the error path.
     */
    private void stopVideo1() {
        try {
            // 执行可能抛出异常的操作
            video1.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same guard for video2, called from its error listener.
     */
    private void stopVideo2() {
        try {
            // 执行可能抛出异常的操作
            video2.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, matched by MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadBanner(Activity activity, ViewGroup viewGroup, BannerADListener bannerADListener) {
        // When ads are enabled, bannerAd is replaced on each call; onCreate calls this once, from
        // the permission callback.
        if (!AdConfig.adEnabled) return;
        bannerAd = new BannerAD(activity, 60, viewGroup, bannerADListener);
        bannerAd.loadAD();
    }
}
