/*
 * Checks when taps reach the click listener: a lone tap waits out the double-tap timeout, a double
 * tap toggles scale between 1 and 3, some taps come at once, and the reset calls apply.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import org.junit.Test;

public class TapTest extends ViewerTest {
    @Test
    public void singleTapIsDeliveredAfterTheDoubleTapTimeout() throws Exception {
        start(true);
        // No click yet; the tap waits in pendingTap until the timeout runs it.
        tap(100, 207);
        assertEquals(0, clicks);
        assertNotNull(handler.pendingTap);
        idle(ZoomGestureHandler.doubleTapTimeout);
        assertEquals(1, clicks);
        assertNull(handler.pendingTap);
    }

    @Test
    public void doubleTapZoomsToThreeAtTheTapAndBack() throws Exception {
        start(true);
        tap(240, 180);
        idle(100);
        // A second tap 100 ms later is a double tap: no click, scale 3 about x 240, focus 0.75.
        tap(240, 180);
        idle(1000);
        assertEquals(0, clicks);
        assertEquals(3, handler.scale, 0.001f);
        assertEquals(0.75f, handler.focusX, 0.001f);
        assertEquals(0.5f, handler.focusY, 0.001f);
        assertEquals(HapticFeedbackConstants.CONTEXT_CLICK, shadowOf(view).lastHapticFeedbackPerformed());

        tap(240, 180);
        idle(100);
        tap(240, 180);
        idle(1000);
        assertEquals(0, clicks);
        assertEquals(1, handler.scale, 0.001f);
    }

    @Test
    public void tapsDeliveredAtOnce() throws Exception {
        start(true);
        view.controls = new ViewerControls() {
            @Override
            public boolean hasCenterButton() {
                return true;
            }
        };
        // With a centre button, a tap 27 px right of and above the middle (160, 207) clicks at
        // once; one 29 px to the right waits for the timeout.
        tap(160 + 27, 207 - 27);
        assertEquals(1, clicks);
        tap(160 + 29, 207);
        assertEquals(1, clicks);
        idle(ZoomGestureHandler.doubleTapTimeout);
        assertEquals(2, clicks);

        ((ViewerContainer) view.getParent()).locked = true;
        // A locked container, or null controls, also delivers taps at once.
        tap(50, 207);
        assertEquals(3, clicks);

        ((ViewerContainer) view.getParent()).locked = false;
        view.controls = null;
        tap(50, 207);
        assertEquals(4, clicks);
    }

    @Test
    public void publicCallsResetTheZoom() throws Exception {
        start(true);
        handler.scale = 2;
        handler.offsetX = 0.2f;
        handler.reset();
        assertEquals(1, handler.scale, 0);
        assertEquals(0, handler.offsetX, 0);

        handler.scale = 2;
        // This reset animates, so the scale still reads 2 until 200 ms have run.
        handler.resetZoomIfNeeded(true);
        assertEquals(2, handler.scale, 0);
        idle(200);
        assertEquals(1, handler.scale, 0.001f);

        handler.scale = 2;
        handler.focusX = 0.8f;
        handler.focusY = 0.3f;
        handler.resetToCenter();
        assertEquals(1, handler.scale, 0);
        assertEquals(0.5f, handler.focusX, 0);
        assertEquals(0.5f, handler.focusY, 0);
    }
}
