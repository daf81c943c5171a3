/*
 * Hosts a two-page ViewPager, with the call page at index 0 and the laser page at index 1, and a
 * pair of tab images that follow the current page. It also has a rotating about button that opens
 * FlashTongActivity. Selecting a page and every resume both go through runWithPermissions from the
 * base activity, and only once that callback fires does the activity try an interstitial ad and a
 * banner in the home_banner container. Interstitials are throttled by a timestamp in the "show"
 * preferences, so a new one is built at most once per eight seconds, while a banner is rebuilt on
 * each attempt. Umeng session tracking is paired between onResume and onPause.
 */
package com.dorrario.colorful.fullactvity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrario.colorful.BasePermissionActivity;
import com.dorrario.colorful.R;
import com.dorrario.colorful.adapter.MainVpAdapter;
import com.dorrario.colorful.flashfragment.CallFragment;
import com.dorrario.colorful.flashfragment.LasterFragment;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;

public class MainActivity extends BasePermissionActivity implements View.OnClickListener {
    /**
     * Reassigned on every loadBanner call, so it always points at the most recently created
     * banner.
     */
    private BannerAD banner;
    /**
     * The current interstitial; showInterstitialAd destroys the previous one before building a new
     * one, and onDestroy releases the last.
     */
    private InterstitialAD interstitialAd;
    private ViewPager viewPager;
    private MainVpAdapter adpter;
    private List<Fragment> fragments;
    /**
     * Indexed by page position (0 call, 1 laser) and read in step with unSelectId and tabs, so all
     * three must keep the same order as the fragments list.
     */
    private static int selectId[] = {R.mipmap.call_selected, R.mipmap.light_selected};//选中
    private static int unSelectId[] = {R.mipmap.call_unselected, R.mipmap.light_unselected};//未选中
    /**
     * Only slots 0 and 1 are filled in onCreate, and updateTabs reads only those two.
     */
    private ImageView[] tabs = new ImageView[3];
    private CallFragment callFragment;
    private LasterFragment lasterFragment;
    private FrameLayout bannerContainer;
    private ImageView about, callImage, laserImage;
    private Animation rotationAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerContainer = findViewById(R.id.home_banner);
        about = findViewById(R.id.main_about);
        callImage = findViewById(R.id.main_call_ima);
        laserImage = findViewById(R.id.main_laser_ima);
        viewPager = findViewById(R.id.main_viewpager);
        // Tab order must match the fragment order in setupViewPager, because updateTabs uses the
        // page index to pick both the view and its icons.
        tabs[0] = callImage;
        tabs[1] = laserImage;

        findViewById(R.id.main_call_lin).setOnClickListener(this);
        findViewById(R.id.main_laser_lin).setOnClickListener(this);
        about.setOnClickListener(this);

        // ViewPager does not call onPageSelected for the initial page, so the first ad attempt on
        // screen comes from onResume rather than from the page listener.
        setupViewPager();
        startRotateAnimation();
    }

    private void startRotateAnimation() {
        rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.flash_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        // A LinearInterpolator keeps the rotation speed constant, whatever easing the animation
        // resource would otherwise apply.
        rotationAnimation.setInterpolator(interpolator);
        // The animation is attached first and then started, so it runs at once instead of waiting
        // for the next layout pass.
        about.setAnimation(rotationAnimation);
        rotationAnimation.start();
    }


    private void setupViewPager() {
        fragments = new ArrayList<>();
        // The order in which fragments are added fixes the page indexes that updateTabs and
        // onClick rely on.
        callFragment = new CallFragment(MainActivity.this);
        lasterFragment = new LasterFragment(MainActivity.this);
        fragments.add(callFragment);
        fragments.add(lasterFragment);
        adpter = new MainVpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adpter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int i) {
                // Tabs are updated before the permission check, so the icons change even when the
                // ad work never runs.
                updateTabs(tabs, i);
                // Ad work waits for the base activity's permission callback; if that callback
                // never fires, no ad is loaded on this page change.
                runWithPermissions(new PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        try {
                            // The interstitial may return early because of the eight-second
                            // throttle or disabled ads, while the banner load below runs on its
                            // own either way.
                            showInterstitialAd();
                            loadBanner(MainActivity.this, bannerContainer, new BannerADListener() {
                                @Override
                                public void onADClicked() {
                                }

                                @Override
                                public void onADClose() {
                                    Log.e("======", "close: ");

                                }

                                @Override
                                public void onADPresent() {
                                    Log.e("======", "onADPresent: ");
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
                            Log.e("======", "load: ");
                        } catch (Exception e) {
                            // Any exception from the ad calls is logged and swallowed, so a page
                            // switch cannot crash the activity.
                            e.printStackTrace();
                            Log.e("======", "error: "+e.getMessage());
                        }
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * For index 1 the loop sets tab 0 to the unselected call icon and tab 1 to the selected laser
     * icon; an index outside 0..1 leaves both tabs unselected.
     */
    private void updateTabs(final ImageView[] tabs, int index) {
        for (int i = 0; i < 2; i++) {
            if (index == i) {
                tabs[index].setImageResource(selectId[i]);
            } else {
                tabs[i].setImageResource(unSelectId[i]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so Umeng can measure the session.
        MobclickAgent.onResume(this);
        // This repeats the page-change ad path on every resume, including the return from
        // FlashTongActivity, and the throttle decides whether a new interstitial is built.
        runWithPermissions(new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                try {
                    showInterstitialAd();
                    loadBanner(MainActivity.this, bannerContainer, new BannerADListener() {
                        @Override
                        public void onADClicked() {
                        }

                        @Override
                        public void onADClose() {
                            Log.e("======", "close: ");

                        }

                        @Override
                        public void onADPresent() {
                            Log.e("======", "onADPresent: ");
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
                    Log.e("======", "load: ");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("======", "error: "+e.getMessage());
                }
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_about:
                Intent intent = new Intent(MainActivity.this, FlashTongActivity.class);
                startActivity(intent);
                break;
            case R.id.main_call_lin:
                // setCurrentItem fires onPageSelected only when the page actually changes, so the
                // tabs are also updated here to refresh the icons when the user taps the tab that
                // is already showing.
                updateTabs(tabs, 0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.main_laser_lin:
                updateTabs(tabs, 1);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interstitial exists only if showInterstitialAd got past its early returns at least
        // once.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
    private void showInterstitialAd() {
        if (!AdConfig.adEnabled) {
            return;
        }
        SharedPreferences sStore = getSharedPreferences("show", Activity.MODE_PRIVATE);
        // The default of 0 lets the first call pass, because the current time minus 0 is far above
        // 8000 ms.
        long lastTime = sStore.getLong("time_current", 0);
        // Example: with the last stamp at T, a call at T+5000 returns here because 5000 < 8000,
        // while a call at T+9000 goes on.
        if (System.currentTimeMillis() - lastTime < 1000 * 8) {
            return;
        }
        // The stamp is written before the ad is loaded, so a failed load still blocks further
        // attempts for eight seconds; commit writes it synchronously.
        SharedPreferences.Editor editor = sStore.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();

        // The old ad is closed and destroyed before its reference is dropped, so only one
        // interstitial is held at a time.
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

    private void loadBanner(Activity act, ViewGroup parent, BannerADListener listener) {
        if (!AdConfig.adEnabled) {
            return;
        }
        // A new banner is created on each call and attached to parent; the value 60 is passed to
        // the SDK unchanged.
        banner = new BannerAD(act, 60, parent, listener);
        banner.loadAD();
    }
}
