package com.dorrario.colorful.fullactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrario.colorful.R;
import com.dorrario.colorful.Wait;
import com.dorrario.colorful.flashfragment.CallFragment;
import com.dorrario.colorful.flashfragment.LasterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoCache;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    private static final String TWO_MATERIALS = "{\"data\":[{\"conf\":["
            + "{\"material\":{\"small_image_url\":\"http://127.0.0.1:1/s1.jpg\",\"big_image_url\":\"http://127.0.0.1:1/b1.jpg\",\"video_url\":\"http://127.0.0.1:1/v/one.mp4\"}},"
            + "{\"material\":{\"small_image_url\":\"http://127.0.0.1:1/s2.jpg\",\"big_image_url\":\"http://127.0.0.1:1/b2.jpg\",\"video_url\":\"http://127.0.0.1:1/v/two.mp4\"}}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void cache(String json) {
        VideoCache.putBoolean(app, "user_isFirst", false);
        VideoCache.putString(app, "user_JsonString", json);
    }

    private static int imageRes(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<View> cells(MainActivity activity) {
        ViewGroup grid = activity.findViewById(R.id.main_grid);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof ImageView) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    @Test
    public void launchShowsTwoPagesAndTabsFollowThePage() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((com.dorrario.colorful.adapter.MainVpAdapter) pager.getAdapter()).getItem(0) instanceof CallFragment);
        assertTrue(((com.dorrario.colorful.adapter.MainVpAdapter) pager.getAdapter()).getItem(1) instanceof LasterFragment);

        activity.findViewById(R.id.main_laser_lin).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.call_unselected, imageRes(activity, R.id.main_call_ima));
        assertEquals(R.mipmap.light_selected, imageRes(activity, R.id.main_laser_ima));

        pager.setCurrentItem(0);
        assertEquals(R.mipmap.call_selected, imageRes(activity, R.id.main_call_ima));
        assertEquals(R.mipmap.light_unselected, imageRes(activity, R.id.main_laser_ima));
    }
}
