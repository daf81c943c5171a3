/*
 * Exercises the incoming-call flow, where PhoneOutService.onCallAdded with a ringing Call starts
 * CallPage and the page's buttons act on that Call through an in-call adapter that records each
 * method name it receives. Every Call built by call() feeds the same telecom list, so a test can
 * compare the exact sequence of telecom actions its clicks caused. camera() runs before each test
 * to register camera "0" and create the service, and closePages() afterwards tears down any page
 * built by ring() or preview() that is still alive. Preview pages are started with the "test"
 * extra and settings from the "background" preferences, and need no Call at all.
 */
package com.dorrario.colorful.acallme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.dorrario.colorful.R;
import com.dorrario.colorful.Wait;
import com.dorrario.colorful.fullactvity.FlashTongActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of IInCallAdapter methods in the order pages invoked them; tests compare against an
     * exact list, so an extra or repeated telecom action fails them.
     */
    private final List<String> telecom = new ArrayList<>();
    /**
     * Every controller built by ring() or preview(), kept so closePages can finish their
     * lifecycles after each test.
     */
    private final List<ActivityController<CallPage>> pages = new ArrayList<>();
    private PhoneOutService service;

    @Before
    public void camera() {
        // A camera with id "0" gives the page's flash code a device to use; the ringing test reads
        // the torch mode of this same id.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The service is only created, not bound; tests call onCallAdded and onCallRemoved on it
        // directly and read the activities it started from its shadow.
        service = Robolectric.buildService(PhoneOutService.class).create().get();
    }

    @After
    public void closePages() {
        for (ActivityController<CallPage> page : pages) {
            // The ringing test destroys its page itself, so only pages still alive are driven
            // through pause, stop and destroy here, and each goes through destroy once.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
    }

    private Call call(int state) {
        // The Call is built by reflection, and its shadow supplies the state, details and adapter
        // that the app reads.
        Call call = ReflectionHelpers.callConstructor(Call.class);
        shadowOf(call).setState(state);
        // The number the page and the intent extra are expected to show is the scheme-specific
        // part of this handle: "tel:5550100" gives "5550100".
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:5550100")).build());
        // A dynamic proxy implements IInCallAdapter by recording each invoked method name and
        // returning null, so answering or rejecting this Call lands in telecom.
        shadowOf(call).setInCallAdapter(new InCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecom.add(method.getName());
                    return null;
                })));
        return call;
    }

    /**
     * Goes through the same path as a real ring: the service receives the call, and the intent it
     * started is what builds CallPage, so the page sees exactly the extras the service added.
     */
    private CallPage ring() {
        Call call = call(Call.STATE_RINGING);
        service.onCallAdded(call);
        Intent intent = shadowOf(service).getNextStartedActivity();
        ActivityController<CallPage> page = Robolectric.buildActivity(CallPage.class, intent).setup();
        pages.add(page);
        return page.get();
    }

    private CallPage preview(String path, boolean local, int video) {
        // commit() writes synchronously, so the activity reads these values during setup.
        app.getSharedPreferences("background", 0).edit().putString("path", path).putBoolean("local", local).putInt("video", video).commit();
        ActivityController<CallPage> page = Robolectric.buildActivity(CallPage.class,
                new Intent(app, CallPage.class).putExtra("test", true)).setup();
        pages.add(page);
        return page.get();
    }

    private static String text(CallPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingCallOpensCallPageWithItsNumber() {
        Call call = call(Call.STATE_RINGING);
        service.onCallAdded(call);
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(CallPage.class.getName(), intent.getComponent().getClassName());
        // A Service context can only start an activity in a new task, so the flag must be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("5550100", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        assertTrue(intent.getSerializableExtra(Intent.EXTRA_MIME_TYPES) instanceof PhoneOutService.PhoneOutInfo);
        assertEquals(call, PhoneOutService.getCurrentCall());

        // A call that is already active is received but starts no page.
        service.onCallAdded(call(Call.STATE_ACTIVE));
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void answerReachesTheCallAndStartsTheTimer() throws Exception {
        CallPage page = ring();
        assertEquals("5550100", text(page, R.id.number));
        page.findViewById(R.id.connect).performClick();
        // Answering sends only answerCall, then swaps the ring buttons for the single hang-up
        // button.
        assertEquals(List.of("answerCall"), telecom);
        assertEquals(View.GONE, page.findViewById(R.id.connect).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.unconnect).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_connect).getVisibility());
        // Waiting for 00:01 and then 00:02 proves the label counts real seconds; Wait.until polls
        // up to 400 times 25 ms apart, so each step gets about 10 s.
        Wait.until(() -> "Calling:00:01".equals(text(page, R.id.time_length)));
        Wait.until(() -> "Calling:00:02".equals(text(page, R.id.time_length)));

        page.findViewById(R.id.close_connect).performClick();
        assertEquals(List.of("answerCall", "disconnectCall"), telecom);
        String stopped = text(page, R.id.time_length);
        // 1.2 s is longer than one tick, so an unchanged label proves hanging up stopped the
        // timer.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals(stopped, text(page, R.id.time_length));
    }

    @Test
    public void hangUpEndsTheCallAndOpensTheFlashScreen() {
        CallPage page = ring();
        page.findViewById(R.id.unconnect).performClick();
        // Rejecting before answering sends only disconnectCall and opens FlashTongActivity.
        assertEquals(List.of("disconnectCall"), telecom);
        assertEquals(FlashTongActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedCallFinishesTheCallScreen() {
        CallPage page = ring();
        // Removing the stored current call must both finish the page and clear getCurrentCall.
        service.onCallRemoved(PhoneOutService.getCurrentCall());
        assertTrue(page.isFinishing());
        assertNull(PhoneOutService.getCurrentCall());
    }

    @Test
    public void ringingVibratesFlashesAndSwallowsBackUntilDestroyed() throws Exception {
        CallPage page = ring();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{200, 400, 600}, shadowOf(vibrator).getPattern());
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The torch turns on after the page is shown, so the test waits for it rather than
        // asserting at once.
        Wait.until(() -> shadowOf(camera).getTorchMode("0"));
        // True from onKeyDown means the page consumes Back while ringing.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Once destroyed, the page must have cancelled vibration, turned the torch off, and
        // stopped acting on the call, so the later reject click leaves telecom empty.
        pages.get(0).pause().stop().destroy();
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(shadowOf(camera).getTorchMode("0"));
        page.findViewById(R.id.unconnect).performClick();
        assertEquals(List.of(), telecom);
    }

    @Test
    public void previewOnlyClosesAndPlaysTheChosenBackground() throws Exception {
        // An empty path with local set plays the bundled raw clip whose URI ends in "/" plus the
        // resource id.
        CallPage bundled = preview("", true, R.raw.colorpri);
        assertTrue(shadowOf((FullyVideoView) bundled.findViewById(R.id.detail_video)).getVideoURIString().endsWith("/" + R.raw.colorpri));
        bundled.findViewById(R.id.connect).performClick();
        assertTrue(bundled.isFinishing());
        assertEquals(List.of(), telecom);

        File file = new File(app.getFilesDir(), "chosen.mp4");
        // A one-byte file makes the path exist, so the non-local branch plays it through
        // Uri.fromFile.
        Files.write(file.toPath(), new byte[]{1});
        CallPage downloaded = preview(file.getPath(), false, 0);
        assertEquals(Uri.fromFile(file).toString(), shadowOf((FullyVideoView) downloaded.findViewById(R.id.detail_video)).getVideoURIString());

        // A path with no file behind it leaves the video view without any URI.
        CallPage missing = preview(new File(app.getFilesDir(), "gone.mp4").getPath(), false, 0);
        assertNull(shadowOf((FullyVideoView) missing.findViewById(R.id.detail_video)).getVideoURIString());
    }
}
