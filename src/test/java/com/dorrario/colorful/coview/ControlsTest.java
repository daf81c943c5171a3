/*
 * Drives two custom views directly, with no activity: FlashScreenView, whose row of dots moves on
 * a timer, and CallNumProgressBar, which parses attributes, clamps progress, notifies a listener
 * and draws nodes. NATIVE graphics mode makes the bar render real pixels into a Bitmap that the
 * test samples. Time moves only when the test idles the main looper, so dot steps can be checked
 * to the millisecond.
 */
package com.dorrario.colorful.coview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrario.colorful.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the index of the one enabled child, or -1 if none; a second enabled child fails the
     * assertion, so each check also proves just one dot is lit.
     */
    private static int litDot(ViewGroup dots) {
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isEnabled()) {
                assertEquals(-1, lit);
                lit = i;
            }
        }
        return lit;
    }

    @Test
    public void flashScreenViewMovesItsDotAndReportsTheSelectedIndex() {
        ShadowChoreographer.setPaused(true);
        FlashScreenView view = new FlashScreenView(app, null, 0);
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            images.add(new ImageView(app));
        }
        List<Integer> clicks = new ArrayList<>();
        view.setImageViews(images);
        view.setTime(800);
        view.setListner(clicks::add);
        // The dot row follows the four image views, so it is child 4.
        ViewGroup dots = (ViewGroup) view.getChildAt(4);
        assertEquals(4, dots.getChildCount());

        ShadowLooper.idleMainLooper();
        // The first idle already lights dot 1, not dot 0, and the lit dot's colour must differ
        // from an unlit one.
        assertEquals(1, litDot(dots));
        assertNotEquals(((GradientDrawable) dots.getChildAt(1).getBackground().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) dots.getChildAt(0).getBackground().getCurrent()).getColor().getDefaultColor());
        assertTrue(images.get(0).isClickable());
        // 799 ms leaves dot 1 lit and the 800th ms moves it to 2, so setTime sets the step period.
        ShadowLooper.idleMainLooper(799, TimeUnit.MILLISECONDS);
        assertEquals(1, litDot(dots));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, litDot(dots));
        // The clickable image is the one just before the lit dot: dot 2 lit makes image 1
        // clickable and image 0 not.
        assertTrue(images.get(1).isClickable());
        assertFalse(images.get(0).isClickable());

        images.get(1).performClick();
        // Clicking image 1 reports the lit index 2, not the image position.
        assertEquals(List.of(2), clicks);
        // 1600 ms is two steps, 2 to 3 and then wrapping past the fourth dot to 0.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(0, litDot(dots));

        view.setImageViews(new ArrayList<>(List.of(new ImageView(app), new ImageView(app))));
        // Earlier children stay: four old images, the old row at 4 and two new images at 5 and 6
        // put the new row at 7.
        ViewGroup twoDots = (ViewGroup) view.getChildAt(7);
        ShadowLooper.idleMainLooper();
        // With two images the row again starts at 1 and wraps to 0 after one 800 ms step.
        assertEquals(1, litDot(twoDots));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(0, litDot(twoDots));
    }

    @Test
    public void progressBarReadsItsAttributesClampsAndDrawsReachedNodes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nounProgressColor, "#FFFF0000")
                .addAttribute(R.attr.nounBackgroundColor, "#FF0000FF")
                .addAttribute(R.attr.nounPadding, "10px")
                .addAttribute(R.attr.nounCount, "1")
                .addAttribute(R.attr.nounSize, "40")
                .addAttribute(R.attr.nounProgress, "30")
                .addAttribute(R.attr.nounProgressMax, "200")
                .build();
        CallNumProgressBar bar = new CallNumProgressBar(app, attrs);
        assertEquals(30, bar.getProgress());
        assertEquals(200, bar.getProgressMax());
        // A count of 1 from the attributes comes back as 2.
        assertEquals(2, bar.getNounCount());

        List<Integer> told = new ArrayList<>();
        bar.setProgressListener((progressView, progress) -> told.add(progress));
        bar.setProgress(250);
        bar.setProgress(-4);
        bar.setProgress(42.9f);
        // The listener receives clamped values: 250 becomes the max 200, -4 becomes 0, and 42.9f
        // is cut to 42.
        assertEquals(List.of(200, 0, 42), told);

        bar.setNounCount(4);
        bar.setProgress(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 340, 40);
        Bitmap bitmap = Bitmap.createBitmap(340, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Nodes start every (340 - 40) / 3 = 100 px; half of 200 reaches the first two.
        assertEquals(0xFFFF0000, bitmap.getPixel(120, 20));
        // The third and fourth nodes, starting at 200 and 300, are not reached and keep the
        // background colour.
        assertEquals(0xFF0000FF, bitmap.getPixel(220, 8));
        assertEquals(0xFF0000FF, bitmap.getPixel(320, 8));
    }
}
