/*
 * Base for the zoom tests: start launches the activity, idles the main looper for 1000 ms and
 * keeps the view, its handler, its size and a click counter. touch dispatches view-relative
 * pointers through the activity, so events pass the sheet and container first, and idle advances
 * the paused main looper's clock that posted tasks run on.
 */
package app.zoom;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts ViewerActivity on a 300x100 PNG, red on its left half and blue on its right, and touches it */
@RunWith(RobolectricTestRunner.class)
public abstract class ViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public ViewerActivity activity;
    public ZoomView view;
    public ZoomGestureHandler handler;
    public int clicks, w, h;

    public void start(boolean withPicture) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (withPicture) {
            Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            Canvas canvas = new Canvas(picture);
            // Clipping to the left 150 columns makes drawColor paint only the red half over the
            // blue fill.
            canvas.clipRect(0, 0, 150, 100);
            canvas.drawColor(Color.RED);
            File file = folder.newFile("picture.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.setDataAndType(Uri.fromFile(file), "image/png");
        }
        activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle(1000);
        view = activity.zoomView;
        // The listener is set after setup, so clicks counts only clicks from the test's own
        // touches.
        view.setOnClickListener(v -> clicks++);
        handler = view.zoomHandler;
        w = view.getWidth();
        h = view.getHeight();
    }

    public void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends a touch through the activity; xy are the pointers' places in the ZoomView */
    public void touch(int action, float... xy) {
        // Pointers are shifted by the view's window location, since the activity dispatches in
        // window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            // Pointer ids follow their order in xy, so the first pair is always pointer 0.
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
        }
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public int pixel(int x, int y) {
        // Renders the whole view, zoom included, into an offscreen bitmap and reads one pixel.
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }
}
