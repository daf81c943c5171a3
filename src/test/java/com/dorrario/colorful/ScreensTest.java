/*
 * Robolectric tests that build the lock screen, charging screen and wallpaper screens, with
 * permissions granted or withheld, then check what they show and how they close. Each test drives
 * real clicks and key events. It reads results from Robolectric shadows: the video URI of
 * FullyVideoView, the latest toast, the battery capacity, and the wallpaper resource that
 * ShadowWallpaperManager stores.
 */
package com.dorrario.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorful.acallme.FullyVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Grants the storage, camera and location permissions together, so screens that check them at
     * runtime take their granted path.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    @Test
    public void lockScreenShowsTheClockAndSwallowsBackAndMenu() {
        grantAll();
        // The time is formatted just before and just after setup, and the shown text must equal
        // one of them. A minute boundary crossed during setup therefore does not fail the test:
        // "09:59 ..." before and "10:00 ..." after both pass.
        String before = new SimpleDateFormat("HH:mm MM月dd日 E").format(new Date());
        LockScreenAty activity = Robolectric.buildActivity(LockScreenAty.class).setup().get();
        String after = new SimpleDateFormat("HH:mm MM月dd日 E").format(new Date());
        String shown = text(activity, R.id.show_time) + " " + text(activity, R.id.show_date) + " " + text(activity, R.id.show_seven);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The video URI ends in the raw resource id, so matching "/" + R.raw.color_love checks
        // which clip plays without depending on the package prefix.
        assertTrue(shadowOf((FullyVideoView) activity.findViewById(R.id.full_video)).getVideoURIString().endsWith("/" + R.raw.color_love));
        // The ntv_content container must still have no children after setup.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ntv_content)).getChildCount());

        // A true return means the key was consumed; the isFinishing check after both keys confirms
        // that neither back nor menu closed the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
        // Only the click_open tap makes the activity finish.
        activity.findViewById(R.id.click_open).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chargingScreenPlaysItsClipShowsTheLevelAndThanksWithoutAnAd() {
        // Built before grantAll, so it runs without the granted permissions; it must still play
        // the clip, and play_finish must still close it.
        PowerAty unasked = Robolectric.buildActivity(PowerAty.class).setup().get();
        assertTrue(shadowOf((FullyVideoView) unasked.findViewById(R.id.stright_gard)).getVideoURIString().endsWith("/" + R.raw.color_love));
        unasked.findViewById(R.id.play_finish).performClick();
        assertTrue(unasked.isFinishing());

        grantAll();
        // The BatteryManager shadow supplies a capacity of 73, which the screen must show as
        // "73%".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        PowerAty activity = Robolectric.buildActivity(PowerAty.class).setup().get();
        assertEquals("73%", text(activity, R.id.power_num));

        View close = activity.findViewById(R.id.now_finish);
        // now_finish starts gone and must be visible once the main looper's fake clock has been
        // advanced by 1500 ms, with no real waiting.
        assertEquals(View.GONE, close.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());

        activity.findViewById(R.id.play_finish).performClick();
        // Closing through play_finish shows the thanks string as a toast.
        assertEquals(app.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A second instance checks the other exit: after the same wait, now_finish closes it as
        // well.
        PowerAty other = Robolectric.buildActivity(PowerAty.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        other.findViewById(R.id.now_finish).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void wallpaperGridOpensTheDetailWhichSetsIt() throws Exception {
        SetWallPaper grid = Robolectric.buildActivity(SetWallPaper.class).setup().get();
        GridView list = grid.findViewById(R.id.bg_list);
        // The wallpaper grid must offer 13 cells.
        assertEquals(13, list.getAdapter().getCount());
        // Clicks the third cell (index 2), whose intent must carry R.drawable.bg_image3 under the
        // "image" extra.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detailIntent = shadowOf(grid).getNextStartedActivity();
        assertEquals(WallPaperDetail.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(R.drawable.bg_image3, detailIntent.getIntExtra("image", 0));
        grid.findViewById(R.id.go_back).performClick();
        assertTrue(grid.isFinishing());

        WallPaperDetail detail = Robolectric.buildActivity(WallPaperDetail.class, detailIntent).setup().get();
        ImageView shown = detail.findViewById(R.id.detail_img);
        // The detail image must have a drawable before set_wallpaper is tapped.
        Wait.until(() -> shown.getDrawable() != null);
        detail.findViewById(R.id.set_wallpaper).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Reads the static homeScreenResId that ShadowWallpaperManager stores, confirming that the
        // detail's drawable became the home wallpaper.
        assertEquals(R.drawable.bg_image3, (int) ReflectionHelpers.getStaticField(ShadowWallpaperManager.class, "homeScreenResId"));

        // Started without the "image" extra, the detail must set bg_image1 instead.
        WallPaperDetail fallback = Robolectric.buildActivity(WallPaperDetail.class).setup().get();
        fallback.findViewById(R.id.set_wallpaper).performClick();
        assertEquals(R.drawable.bg_image1, (int) ReflectionHelpers.getStaticField(ShadowWallpaperManager.class, "homeScreenResId"));
    }
}
