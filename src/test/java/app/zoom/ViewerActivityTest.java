/*
 * Checks the picture is fitted at full width with its 3:1 shape, and that without a picture a tap
 * clicks at once and the scale stays 1.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import org.junit.Test;

public class ViewerActivityTest extends ViewerTest {
    @Test
    public void showsThePictureFitted() throws Exception {
        start(true);
        Rect content = new Rect();
        view.getContentBounds(content);
        assertTrue(view.canZoom());
        // Full width and a 3:1 shape put its height near w / 3, inside the view.
        assertTrue(new Rect(0, 0, w, h).contains(content));
        assertEquals(w, content.width());
        assertEquals(3f, content.width() / (float) content.height(), 0.05f);
    }

    @Test
    public void withoutPictureTapsReachTheViewAtOnce() throws Exception {
        start(false);
        assertFalse(view.canZoom());
        tap(100, 100);
        assertEquals(1, clicks);
        assertEquals(1, handler.scale, 0);
    }
}
