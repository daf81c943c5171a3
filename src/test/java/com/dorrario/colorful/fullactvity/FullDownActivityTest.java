/*
 * Tests the downloads screen FullDownActivity and its player DownVideoActivity. Recorded downloads
 * from HistoryRecorder are listed in a RecyclerView; when there are none, two bundled clips are
 * shown instead. A tap opens DownVideoActivity, whose extras depend on videotype: "video" carries
 * a file path string and "videotype" carries a raw resource id as an int. freshHistory runs before
 * each test so records from one test are not seen by the next.
 */
package com.dorrario.colorful.fullactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorful.R;
import com.dorrario.colorful.coview.CallVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.HistoryRecorder;

@RunWith(RobolectricTestRunner.class)
public class FullDownActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshHistory() {
        // Resets HistoryRecorder's static field helper so state held there by an earlier test is
        // not reused.
        ReflectionHelpers.setStaticField(HistoryRecorder.class, "helper", null);
    }

    private static Intent startedBy(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recordedDownloadsAreListedAndATapOpensThatOne() {
        HistoryRecorder.record(HistoryRecorder.loadRecords(app, false), "a.mp4", "/sdcard/fullflash/a.mp4", "http://127.0.0.1:1/a.jpg", R.mipmap.full_callname1, "111");
        HistoryRecorder.record(HistoryRecorder.loadRecords(app, false), "b.mp4", "/sdcard/fullflash/b.mp4", "http://127.0.0.1:1/b.jpg", R.mipmap.full_callname4, "444");
        // b is recorded twice, yet the list below shows two rows, so a repeated record does not
        // add a row.
        HistoryRecorder.record(HistoryRecorder.loadRecords(app, false), "b.mp4", "/sdcard/fullflash/b.mp4", "http://127.0.0.1:1/b.jpg", R.mipmap.full_callname4, "444");
        FullDownActivity activity = Robolectric.buildActivity(FullDownActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.down_recycle);
        // With records present, the bundled clip panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.down_videolin).getVisibility());
        assertEquals(2, recycler.getChildCount());
        // Row 1 is b, the second distinct record, shown by its text "444".
        assertEquals("444", ((TextView) recycler.getChildAt(1).findViewById(R.id.item_down_text)).getText().toString());

        recycler.getChildAt(1).performClick();
        Intent started = startedBy(activity);
        assertEquals(DownVideoActivity.class.getName(), started.getComponent().getClassName());
        // A recorded row passes its path as a string, its name image id, its text and videotype
        // "video".
        assertEquals("/sdcard/fullflash/b.mp4", started.getStringExtra("downvideourl"));
        assertEquals(R.mipmap.full_callname4, started.getIntExtra("downnameurl", 0));
        assertEquals("444", started.getStringExtra("downphototext"));
        assertEquals("video", started.getStringExtra("videotype"));
    }

    @Test
    public void withoutRecordsTheBundledPreviewsOpenTheirClip() {
        FullDownActivity activity = Robolectric.buildActivity(FullDownActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.down_videolin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.down_recycle).getVisibility());
        assertTrue(shadowOf((CallVideoView) activity.findViewById(R.id.down_callvideo1)).getVideoURIString().endsWith("/" + R.raw.colorpri));
        assertTrue(shadowOf((CallVideoView) activity.findViewById(R.id.down_callvideo2)).getVideoURIString().endsWith("/" + R.raw.color_love));

        // A bare ACTION_DOWN touch at (1, 1) is enough for a bundled clip to open the player.
        activity.findViewById(R.id.down_callvideo2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent started = startedBy(activity);
        assertEquals(DownVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("videotype", started.getStringExtra("videotype"));
        // For a bundled clip, downvideourl holds the raw id as an int, not a path.
        assertEquals(R.raw.color_love, started.getIntExtra("downvideourl", 0));
        assertEquals(R.mipmap.full_callname2, started.getIntExtra("downnameurl", 0));
    }

    @Test
    public void privacyOpensTheBrowserAndAboutCloses() {
        FullDownActivity activity = Robolectric.buildActivity(FullDownActivity.class).setup().get();
        activity.findViewById(R.id.down_privcy).performClick();
        Intent started = startedBy(activity);
        // The privacy link opens the browser with an ACTION_VIEW intent, and the about button
        // finishes the screen.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://docs.example/privacy", started.getDataString());
        activity.findViewById(R.id.down_about).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewPlaysABundledClipOrAFile() {
        DownVideoActivity raw = Robolectric.buildActivity(DownVideoActivity.class, new Intent(app, DownVideoActivity.class)
                .putExtra("videotype", "videotype").putExtra("downvideourl", R.raw.colorpri)
                .putExtra("downnameurl", R.mipmap.full_callname1).putExtra("downphototext", "258-1458-9875")).setup().get();
        // videotype "videotype" plays the raw id through a resource URI.
        assertTrue(shadowOf((CallVideoView) raw.findViewById(R.id.downvideo_view)).getVideoURIString().endsWith("/" + R.raw.colorpri));
        assertEquals(R.mipmap.full_callname1, shadowOf(((ImageView) raw.findViewById(R.id.downvideo_nameview)).getDrawable()).getCreatedFromResId());
        assertEquals("258-1458-9875", ((TextView) raw.findViewById(R.id.downvideo_textview)).getText().toString());
        raw.findViewById(R.id.downvideo_jieting).performClick();
        assertTrue(raw.isFinishing());

        DownVideoActivity file = Robolectric.buildActivity(DownVideoActivity.class, new Intent(app, DownVideoActivity.class)
                .putExtra("videotype", "video").putExtra("downvideourl", "/sdcard/fullflash/b.mp4")
                .putExtra("downnameurl", R.mipmap.full_callname4).putExtra("downphototext", "444")).setup().get();
        // videotype "video" plays the path string through setVideoPath.
        assertEquals("/sdcard/fullflash/b.mp4", shadowOf((CallVideoView) file.findViewById(R.id.downvideo_view)).getVideoPath());
        file.findViewById(R.id.downvideo_gua).performClick();
        // Each variant has its own close button, and both finish the activity.
        assertTrue(file.isFinishing());
    }
}
