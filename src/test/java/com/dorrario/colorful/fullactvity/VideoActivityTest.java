/*
 * Robolectric tests that drive VideoActivity against a real HTTP server on a free loopback port,
 * checking what the screen, the download directory, shared preferences and the history records
 * hold after each action. serve() runs before every test: it resets HistoryRecorder's static
 * helper, starts the server and fills CLIP; stop() frees any held handler and shuts the server
 * down. Network tests open the activity through openNetwork(), and bundled-clip tests call open()
 * with a raw resource. Tests that watch a download wait on OkGo's OkHttp dispatcher counting its
 * running calls.
 */
package com.dorrario.colorful.fullactvity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import com.dorrario.colorful.R;
import com.dorrario.colorful.Wait;
import com.dorrario.colorful.coview.CallVideoView;
import com.dorrario.colorful.enbean.VideoListBean;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import unnamed.DownloadManager;
import unnamed.HistoryRecorder;
import unnamed.VideoCache;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Static, so every test shares these 20000 bytes. All are zero until serve() sets index 123 to
     * 7.
     */
    private static final byte[] CLIP = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the slow.mp4 handler after its headers are sent, so that download stays in flight
     * until stop() counts down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Sets the static field to null before each test, so no test starts with the value an
        // earlier test left there.
        ReflectionHelpers.setStaticField(HistoryRecorder.class, "helper", null);
        // Port 0 lets the system choose a free port, read back by url(). A backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes by path suffix. slow.mp4 promises 20000 bytes and then blocks, clip.mp4 sends
        // CLIP whole, and anything else (missing.mp4, photo.jpg) gets a 500 with no body, since -1
        // means no body.
        server.createContext("/v/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("slow.mp4")) {
                exchange.sendResponseHeaders(200, CLIP.length);
                try {
                    // The body is never written, so once released the response ends short of the
                    // length it declared.
                    release.await();
                } catch (InterruptedException ignored) {
                }
            } else if (path.endsWith("clip.mp4")) {
                exchange.sendResponseHeaders(200, CLIP.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(CLIP);
                }
            } else {
                exchange.sendResponseHeaders(500, -1);
            }
            // Closing here ends every branch's exchange, including the 500 one that never opened a
            // body stream.
            exchange.close();
        });
        // A cached pool keeps a blocked slow.mp4 handler from stalling other requests, such as
        // photo.jpg.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Makes CLIP more than zeros, so the byte comparison of the saved file checks content and
        // not only length.
        CLIP[123] = 7;
    }

    @After
    public void stop() {
        // Counting down before stop(0) lets a handler still blocked on the latch return instead of
        // waiting forever.
        release.countDown();
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v/" + name;
    }

    private ActivityController<VideoActivity> open(Intent intent) {
        // setClass points the intent at VideoActivity, and setup() takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(VideoActivity.class, intent.setClass(app, VideoActivity.class)).setup();
    }

    /**
     * Network mode: videotype "videourl", and the photo URL points at a path the server answers
     * with 500.
     */
    private ActivityController<VideoActivity> openNetwork(String name) {
        return open(new Intent().putExtra("videourl", url(name)).putExtra("photourl", url("photo.jpg"))
                .putExtra("nameurl", R.mipmap.full_callname3).putExtra("phototext", "136-5521-0473").putExtra("videotype", "videourl"));
    }

    private static String label(VideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.video_dowanload_text)).getText().toString();
    }

    private List<VideoListBean> history() {
        return HistoryRecorder.parseVideoList(HistoryRecorder.loadRecords(app, true));
    }

    /**
     * One click must download, save, play and record the clip. Opening it again must show "Apply
     * it" and add no second history row.
     */
    @Test
    public void downloadSavesPlaysRecordsAndIsFoundAgain() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        VideoActivity activity = openNetwork("clip.mp4").get();
        assertEquals("Download", label(activity));

        activity.findViewById(R.id.video_dowanload_real).performClick();
        // The progress bar shows at once, before the label has turned to "Apply it".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_dowanload_barreal).getVisibility());
        Wait.until(() -> "Apply it".equals(label(activity)));

        // The saved file is named after the last URL segment inside the "fullflash" directory.
        String path = DownloadManager.getDirectory("fullflash") + "clip.mp4";
        assertArrayEquals(CLIP, Files.readAllBytes(new File(path).toPath()));
        assertTrue(((TextView) activity.findViewById(R.id.video_dowanload_textnum)).getText().toString().startsWith("Loading..."));
        assertTrue(path.endsWith(shadowOf((CallVideoView) activity.findViewById(R.id.video_view)).getVideoPath()));
        assertTrue(VideoCache.getBoolean(app, "clip.mp4", false));
        List<VideoListBean> rows = history();
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getVideoUrl());
        assertEquals(R.mipmap.full_callname3, rows.get(0).getNameUrl());
        assertEquals("136-5521-0473", rows.get(0).getPhotoText());
        assertEquals(url("photo.jpg"), rows.get(0).getPhotoUrl());

        // A second activity finds the file already there, so its label starts at "Apply it" and
        // history stays at one row.
        VideoActivity again = openNetwork("clip.mp4").get();
        assertEquals("Apply it", label(again));
        assertEquals(1, history().size());
    }

    @Test
    public void serverErrorRecordsNothing() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        VideoActivity activity = openNetwork("missing.mp4").get();
        activity.findViewById(R.id.video_dowanload_real).performClick();
        // Once no call runs, the 50 ms sleep and the looper idle let any callbacks posted to the
        // main thread run before the checks.
        Wait.until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();

        assertEquals("Download", label(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_dowanload_real).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_dowanload_barreal).getVisibility());
        assertFalse(new File(DownloadManager.getDirectory("fullflash") + "missing.mp4").exists());
        assertFalse(VideoCache.getBoolean(app, "missing.mp4", false));
        assertEquals(0, history().size());
    }

    @Test
    public void destroyCancelsADownloadInFlight() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<VideoActivity> controller = openNetwork("slow.mp4");
        controller.get().findViewById(R.id.video_dowanload_real).performClick();
        // Waits until the slow call is connected and blocked on the server, so destroy() happens
        // mid-download.
        Wait.until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 1);

        // Tearing the activity down must bring the running call count to zero and leave no file or
        // history row behind.
        controller.pause().stop().destroy();
        Wait.until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertFalse(new File(DownloadManager.getDirectory("fullflash") + "slow.mp4").exists());
        assertEquals(0, history().size());
    }

    @Test
    public void deniedPermissionDoesNotDownload() {
        // No permission is granted here, so the click must ask for it with request code 301
        // instead of downloading.
        VideoActivity activity = openNetwork("clip.mp4").get();
        activity.findViewById(R.id.video_dowanload_real).performClick();
        assertEquals(301, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denying the request must keep the bar hidden and start no OkHttp call.
        activity.onRequestPermissionsResult(301, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, activity.findViewById(R.id.video_dowanload_barreal).getVisibility());
        assertEquals(0, OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount());
    }

    @Test
    public void applyingABundledClipSavesItAndAsksForTheDialerRole() {
        // Bundled mode: videotype "videotype" plus a raw resource, so the view plays a URI ending
        // in the resource id.
        VideoActivity activity = open(new Intent().putExtra("videotype", "videotype").putExtra("videoraw", R.raw.colorpri)
                .putExtra("nameurl", R.mipmap.full_callname1).putExtra("phototext", "258-1458-9875")).get();
        assertEquals("Apply it", label(activity));
        assertTrue(shadowOf((CallVideoView) activity.findViewById(R.id.video_view)).getVideoURIString().endsWith("/" + R.raw.colorpri));

        // Applying stores local=true, the raw id and the directory in "background", shows
        // "success", and asks for the default dialer role, since this app does not hold it.
        activity.findViewById(R.id.video_dowanload_real).performClick();
        SharedPreferences background = activity.getSharedPreferences("background", 0);
        assertTrue(background.getBoolean("local", false));
        assertEquals(R.raw.colorpri, background.getInt("video", 0));
        assertEquals(DownloadManager.getDirectory("fullflash"), background.getString("path", null));
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void applyingANetworkVideoSavesItsFileOnlyOnceDownloaded() throws Exception {
        // Makes this app the default dialer, so applying must not start the role request checked
        // at the end.
        shadowOf((TelecomManager) app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        // The cache flag says downloaded while the file is gone, so the first click must store no
        // path.
        new File(DownloadManager.getDirectory("fullflash") + "clip.mp4").delete();
        VideoCache.putBoolean(app, "clip.mp4", true);
        VideoActivity activity = openNetwork("clip.mp4").get();
        activity.findViewById(R.id.video_dowanload_real).performClick();
        assertFalse(activity.getSharedPreferences("background", 0).contains("path"));

        // With the file written, the second click stores its full path, local=false and video 0.
        Files.write(new File(DownloadManager.getDirectory("fullflash") + "clip.mp4").toPath(), CLIP);
        activity.findViewById(R.id.video_dowanload_real).performClick();
        SharedPreferences background = activity.getSharedPreferences("background", 0);
        assertEquals(DownloadManager.getDirectory("fullflash") + "clip.mp4", background.getString("path", null));
        assertFalse(background.getBoolean("local", true));
        assertEquals(0, background.getInt("video", -1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bothCallButtonsClose() {
        // Only videotype is given, and each of the two buttons must finish its own activity.
        VideoActivity activity = open(new Intent().putExtra("videotype", "videotype")).get();
        activity.findViewById(R.id.video_jieting).performClick();
        assertTrue(activity.isFinishing());
        VideoActivity other = open(new Intent().putExtra("videotype", "videotype")).get();
        other.findViewById(R.id.video_gua).performClick();
        assertTrue(other.isFinishing());
    }
}
