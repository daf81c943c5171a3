/*
 * Tests MainActivity launched with the package's launcher intent: two ViewPager pages with tab
 * icons, a grid built from a JSON list cached in VideoCache, two bundled header clips, buttons to
 * other screens, a first-run fetch dialog and ad loading that waits for runtime permissions.
 * cache() marks the run as not first and stores JSON, so launch() builds the grid from the cache.
 * launch() idles the main looper after setup so that work posted during creation has run before
 * any assertion.
 */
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
import com.dorrario.colorful.coview.CallVideoView;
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

    /**
     * The five permissions the activity asks for; a result array of zeros grants them all, since
     * PERMISSION_GRANTED is 0.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Two materials, each with small and big image URLs and a video URL; the second's video and
     * big image are the extras expected when its cell is tapped.
     */
    private static final String TWO_MATERIALS = "{\"data\":[{\"conf\":["
            + "{\"material\":{\"small_image_url\":\"http://127.0.0.1:1/s1.jpg\",\"big_image_url\":\"http://127.0.0.1:1/b1.jpg\",\"video_url\":\"http://127.0.0.1:1/v/one.mp4\"}},"
            + "{\"material\":{\"small_image_url\":\"http://127.0.0.1:1/s2.jpg\",\"big_image_url\":\"http://127.0.0.1:1/b2.jpg\",\"video_url\":\"http://127.0.0.1:1/v/two.mp4\"}}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // Builds the activity with the same intent the home screen would send.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void cache(String json) {
        // Marking the first run as done makes the activity use the cached JSON.
        VideoCache.putBoolean(app, "user_isFirst", false);
        VideoCache.putString(app, "user_JsonString", json);
    }

    private static int imageRes(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only ImageView children of the grid count as cells, so any other child the grid holds is
     * ignored.
     */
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
        // The tab click moves the pager to page 1 and swaps both icons.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.call_unselected, imageRes(activity, R.id.main_call_ima));
        assertEquals(R.mipmap.light_selected, imageRes(activity, R.id.main_laser_ima));

        // Setting the page directly swaps the icons back, so they follow page changes and not just
        // tab clicks.
        pager.setCurrentItem(0);
        assertEquals(R.mipmap.call_selected, imageRes(activity, R.id.main_call_ima));
        assertEquals(R.mipmap.light_unselected, imageRes(activity, R.id.main_laser_ima));
    }

    @Test
    public void cachedListFillsTheGridAndACellOpensItsVideo() {
        cache(TWO_MATERIALS);
        MainActivity activity = launch();
        List<View> cells = cells(activity);
        assertEquals(2, cells.size());

        cells.get(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/v/two.mp4", started.getStringExtra("videourl"));
        assertEquals("http://127.0.0.1:1/b2.jpg", started.getStringExtra("photourl"));
        assertEquals("videourl", started.getStringExtra("videotype"));
        // The name image and text are only checked for presence, not for specific values.
        assertTrue(started.getIntExtra("nameurl", 0) != 0);
        assertNotNull(started.getStringExtra("phototext"));
    }

    @Test
    public void malformedCacheLeavesTheGridEmpty() {
        // Malformed JSON, and JSON with no data array, both launch without error and leave the
        // grid empty.
        cache("{not json");
        MainActivity activity = launch();
        assertEquals(0, cells(activity).size());
        cache("{\"code\":0}");
        assertEquals(0, cells(launch()).size());
    }

    @Test
    public void headerClipOpensVideoActivityWithThatClip() {
        MainActivity activity = launch();
        assertTrue(shadowOf((CallVideoView) activity.findViewById(R.id.main_callvideo1)).getVideoURIString().endsWith("/" + R.raw.colorpri));
        assertTrue(shadowOf((CallVideoView) activity.findViewById(R.id.main_callvideo2)).getVideoURIString().endsWith("/" + R.raw.color_love));
        // The clicks go to main_callvideoreal1 and 2, and the clip's raw id travels in the extra
        // videoraw.
        activity.findViewById(R.id.main_callvideoreal1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("videotype", started.getStringExtra("videotype"));
        assertEquals(R.raw.colorpri, started.getIntExtra("videoraw", 0));

        activity.findViewById(R.id.main_callvideoreal2).performClick();
        assertEquals(R.raw.color_love, shadowOf(activity).getNextStartedActivity().getIntExtra("videoraw", 0));
    }

    @Test
    public void firstRunWithoutNetworkFetchesNothing() {
        // With no active network the first run shows no dialog but still clears user_isFirst.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(VideoCache.getBoolean(app, "user_isFirst", true));
    }

    @Test
    public void firstRunWithNetworkShowsThenDismissesTheDialog() throws Exception {
        launch();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog must close on its own once the fetch ends; the cached JSON then stays empty.
        Wait.until(() -> !dialog.isShowing());
        assertEquals("", VideoCache.getString(app, "user_JsonString", ""));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = launch();
        activity.findViewById(R.id.main_about).performClick();
        assertEquals(FlashTongActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_videoxiazai).performClick();
        assertEquals(FullDownActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Page 1 is opened first, where the laster images are.
        activity.findViewById(R.id.main_laser_lin).performClick();
        activity.findViewById(R.id.laster_img1).performClick();
        assertEquals(FlashTongActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.laster_img2).performClick();
        assertEquals(FlashSecondActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsLoadOnlyOncePermissionsAreGranted() {
        cache(TWO_MATERIALS);
        MainActivity activity = launch();
        assertEquals(0, activity.getSharedPreferences("show", 0).getLong("time_current", 0));
        // Before any grant, ads have not set time_current, and permissions are requested with code
        // 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // An empty result, as when the request is interrupted, loads nothing.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(0, activity.getSharedPreferences("show", 0).getLong("time_current", 0));

        int[] denied = new int[PERMISSIONS.length];
        // Denying index 1, the camera permission, shows a toast and still loads nothing.
        denied[1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(0, PERMISSIONS, denied);
        assertEquals("You have denied permission!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getSharedPreferences("show", 0).getLong("time_current", 0));

        // Only when all five are granted are ads loaded, which stamps time_current.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[PERMISSIONS.length]);
        assertTrue(activity.getSharedPreferences("show", 0).getLong("time_current", 0) > 0);
    }

    @Test
    public void grantedPermissionsLoadAdsAtOnce() {
        cache(TWO_MATERIALS);
        // Already granted permissions load ads during launch, and no request is made.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();
        assertTrue(activity.getSharedPreferences("show", 0).getLong("time_current", 0) > 0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
