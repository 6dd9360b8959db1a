/*
 * Drives pinches, drags and releases through the activity and checks the handler's scale, focus
 * and offsets, the activity flags and the touch locks of the container and sheet.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import app.core.ui.util.ViewUtils;
import org.junit.Test;

public class GestureTest extends ViewerTest {
    /**
     * Pointer-down for pointer index 1, shifted into the action's index bits.
     */
    public static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Fingers start from apart on either side of cx, then spread to to apart; pinch(240, 207, 100,
     * 200) goes from 190 and 290 to 140 and 340, doubling the span.
     */
    public void pinch(float cx, float cy, float from, float to) {
        touch(MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        touch(POINTER_DOWN, cx - from / 2, cy, cx + from / 2, cy);
        touch(MotionEvent.ACTION_MOVE, cx - to / 2, cy, cx + to / 2, cy);
    }

    /**
     * The first move passes the touch slop by one pixel, so only dx and dy of the second move
     * should show in the offsets.
     */
    public void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        float slop = ViewUtils.getTouchSlop() + 1;
        touch(MotionEvent.ACTION_MOVE, x + slop, y);
        touch(MotionEvent.ACTION_MOVE, x + slop + dx, y + dy);
    }

    public void zoomedIn() throws Exception {
        start(true);
        handler.scale = 2;
        handler.focusX = handler.focusY = 0.5f;
    }

    @Test
    public void pinchZoomsAtItsMiddleWhileTheSheetIsLocked() throws Exception {
        start(true);
        ViewerContainer container = (ViewerContainer) view.getParent();
        assertEquals(Color.RED, pixel(150, 207));

        pinch(240, 207, 100, 200);
        // Doubling the span gives scale 2 about the centre 240, stored as focus fractions; view
        // pixel 150 then shows content from the blue right half.
        assertEquals(2, handler.scale, 0.001f);
        assertEquals(0.75f, handler.focusX, 0.001f);
        assertEquals(0.5f, handler.focusY, 0.001f);
        assertEquals(Color.BLUE, pixel(150, 207));
        assertEquals(4, activity.flags);
        assertTrue(shadowOf(container).getDisallowInterceptTouchEvent());
        assertTrue(container.sheet.contentView.getContentWrap().touchLocked);

        // Both fingers move 10 px right and down (140 to 150, 340 to 350, 207 to 217), so each
        // offset grows by 10 px as a fraction of w or h.
        touch(MotionEvent.ACTION_MOVE, 150, 217, 350, 217);
        assertEquals(10f / w, handler.offsetX, 0.001f);
        assertEquals(10f / h, handler.offsetY, 0.001f);

        touch(MotionEvent.ACTION_UP, 150, 217);
        assertEquals(0, activity.flags);
        assertFalse(shadowOf(container).getDisallowInterceptTouchEvent());
        assertFalse(container.sheet.contentView.getContentWrap().touchLocked);
    }

    @Test
    public void oneFingerPansWhenZoomedUnlessTheContainerIsLocked() throws Exception {
        zoomedIn();
        drag(100, 200, 30, 10);
        assertEquals(30f / w, handler.offsetX, 0.001f);
        assertEquals(10f / h, handler.offsetY, 0.001f);
        touch(MotionEvent.ACTION_CANCEL, 100, 200);

        handler.offsetX = handler.offsetY = 0;
        ((ViewerContainer) view.getParent()).locked = true;
        drag(100, 200, 30, 10);
        assertEquals(0, handler.offsetX, 0);
        assertEquals(0, handler.offsetY, 0);
    }

    @Test
    public void releaseAnimatesTheScaleIntoOneToThree() throws Exception {
        start(true);
        // Span 50 to 200 gives scale 4; it still reads 4 after release and settles at the upper
        // bound 3 once the animation has run.
        pinch(160, 207, 50, 200);
        touch(MotionEvent.ACTION_UP, 60, 207);
        assertEquals(4, handler.scale, 0.001f);
        idle(200);
        assertEquals(3, handler.scale, 0.001f);
        assertEquals(0, handler.offsetX, 0.001f);

        pinch(160, 207, 300, 50);
        touch(MotionEvent.ACTION_UP, 110, 207);
        idle(200);
        assertEquals(1, handler.scale, 0.001f);
    }

    @Test
    public void releaseMovesAnEdgeDraggedInBackToTheViewsEdge() throws Exception {
        // Dragging 200 px right at scale 2 about the centre pulls the left edge into the view;
        // scaling puts that edge at -w/2, so offsetX 0.5 brings it back to 0.
        zoomedIn();
        drag(50, 207, 200, 0);
        assertEquals(200f / w, handler.offsetX, 0.001f);
        touch(MotionEvent.ACTION_UP, 250, 207);
        idle(200);
        assertEquals(2, handler.scale, 0.001f);
        assertEquals(0.5f, handler.offsetX, 0.001f);
        assertEquals(0, handler.offsetY, 0.001f);
    }
}
