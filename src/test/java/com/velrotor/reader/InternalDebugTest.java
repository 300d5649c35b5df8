/*
 * Tests the internal debug screen: its version preview, and the hidden detail view that opens only
 * after one exact sequence of flings on an overlay. It also checks that the details stay open
 * across recreation and what the mail built from them contains.
 */
package com.velrotor.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The debug screen: its version line and the details the secret flings reveal. */
@RunWith(RobolectricTestRunner.class)
public class InternalDebugTest {

    /**
     * Each character of moves is one swipe from (200, 200). With distance 300, 'L' moves halfway
     * to x 50 and ends at x -100, 'U' does the same upwards, and any other character gives no
     * movement. The method returns whether the details are showing afterwards.
     */
    private static boolean fling(InternalDebugActivity screen, String moves, int distance) {
        View overlay = screen.findViewById(R.id.internal_overlay);
        for (char move : moves.toCharArray()) {
            int dx = move == 'L' ? -distance : move == 'R' ? distance : 0;
            int dy = move == 'U' ? -distance : move == 'D' ? distance : 0;
            // All three events share one down time and are 10 ms apart, which makes each swipe
            // short and quick.
            long t = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        }
        return screen.findViewById(R.id.content).getVisibility() == View.VISIBLE;
    }

    @Test
    public void secretFlingsRevealTheDetailsThatAreMailed() {
        ActivityController<InternalDebugActivity> controller = Robolectric.buildActivity(InternalDebugActivity.class).setup();
        InternalDebugActivity screen = controller.get();
        TextView preview = (TextView) screen.findViewById(R.id.debugmode_preview);
        assertEquals("fi.norvetix.areader 1.0 (1), library 2.4", preview.getText().toString());
        assertTrue(fling(screen, "UUDDLRLR", 300));
        assertEquals(View.GONE, preview.getVisibility());
        // Recreating the activity must keep the details open.
        screen = controller.recreate().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
        screen.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The mailed text must contain each of these sections, including the issue-list URL built
        // for the demo customer on the test server's port.
        for (String part : new String[] {"Products:\nfi.norvetix.areader.issue\nfi.norvetix.areader.month",
                "Available URL:\nhttp://localhost:" + TestSupport.PORT + "/provisionals.json?customer=demo",
                "Authenticate URL:", "Ads URL:", "Features:\nAuto download"}) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void otherOrdersAndShortFlingsDoNotReveal() {
        InternalDebugActivity screen = Robolectric.setupActivity(InternalDebugActivity.class);
        // Neither a wrong order nor a different sequence reveals the details.
        assertFalse(fling(screen, "UUDDRLRL", 300));
        assertFalse(fling(screen, "UDUDLRLR", 300));
        // The second call runs only when the first leaves the details hidden, and a single R fling
        // of only 100 pixels must not reveal them either.
        assertFalse(fling(screen, "UUDDLRL", 300) || fling(screen, "R", 100));
        // After all the failed tries the right sequence still reveals the details, so wrong
        // attempts do not lock it.
        assertTrue(fling(screen, "UUDDLRLR", 300));
    }
}
