/*
 * Runs FlashTongActivity and FlashSecondActivity through their lifecycles and checks the shared
 * behaviour described on cycles(): timed background swaps, a looping sound, pausing while stopped
 * and cleanup on destroy. start() registers media info for the screen's raw sound so the shadow
 * MediaPlayer can prepare it, collects each player created, pauses the choreographer and builds
 * the activity. Time then moves only through ShadowLooper calls in cycles().
 */
package com.dorrario.colorful.fullactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.dorrario.colorful.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class FlashScreensTest {

    /**
     * Filled by the create listener; cycles() reads index 0, the player the activity made during
     * setup.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private <T extends Activity> ActivityController<T> start(Class<T> screen, int sound) {
        // The shadow player needs info registered for a data source before it can prepare it; here
        // a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorrario.colorful/" + sound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * The background swaps after 200 ms among the given shapes, the sound loops, and after onStop
     * the background stays and the sound pauses until onRestart; onDestroy releases the player and
     * ends the flash view's loop.
     */
    private void cycles(ActivityController<? extends Activity> controller, int backgroundId, int flashId, int... shapes) {
        View background = controller.get().findViewById(backgroundId);
        // The dot row is child 4 of the flash view, as in a FlashScreenView with four images.
        ViewGroup dots = (ViewGroup) ((ViewGroup) controller.get().findViewById(flashId)).getChildAt(4);
        // A snapshot of the four dots' enabled flags as one string, compared later to see whether
        // the row still moves.
        Supplier<String> lit = () -> IntStream.range(0, 4).mapToObj(i -> dots.getChildAt(i).isEnabled() + " ").collect(Collectors.joining());
        MediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Firing completion must leave the player STARTED, which is how the loop of the sound is
        // checked.
        shadowOf(player).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        Drawable first = background.getBackground();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Drawable swapped = background.getBackground();
        assertNotSame(first, swapped);
        // The new drawable must be a different object and come from one of the given shape
        // resources; the message lists the allowed ids.
        assertTrue(Arrays.toString(shapes), Arrays.stream(shapes).anyMatch(id -> id == shadowOf(swapped).getCreatedFromResId()));

        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // Clearing the background while stopped and then idling 1 s shows no timer puts one back
        // until restart.
        background.setBackground(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(background.getBackground());

        controller.restart().resume();
        // Restart resumes the sound, and one 200 ms step installs a background again.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotNull(background.getBackground());
        controller.pause().stop().destroy();
        // END means the player was released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        String shown = lit.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // An unchanged snapshot after 1 s shows destroy ended the flash view's loop.
        assertEquals(shown, lit.get());
    }

    @Test
    public void flashTongCyclesAndTurns() {
        ActivityController<FlashTongActivity> controller = start(FlashTongActivity.class, R.raw.full_color);
        // Only FlashTongActivity has this rotating view, set to repeat without end.
        Animation turn = controller.get().findViewById(R.id.flash_xuan).getAnimation();
        assertTrue(turn instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, turn.getRepeatCount());
        cycles(controller, R.id.flash_bg, R.id.flash_flash, R.drawable.flash_callshape, R.drawable.flash_callshape1,
                R.drawable.flash_callshape2, R.drawable.flash_callshape3);
    }

    @Test
    public void flashSecondCycles() {
        cycles(start(FlashSecondActivity.class, R.raw.full_call_color), R.id.flash_second_bg, R.id.flash_second_flash, R.drawable.flash_callshape1,
                R.drawable.flash_callshape3, R.drawable.flash_callshape4, R.drawable.flash_callshape5);
    }
}
