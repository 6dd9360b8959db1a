/*
 * Hands each touch to its ZoomGestureHandler and draws the ImageView's output moved by the
 * handler's offsets and scaled about its focus, both kept as fractions of the view size; a
 * delivered tap becomes a click.
 */
package app.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/** Shows a picture fitted, zoomed and panned by its ZoomGestureHandler */
public class ZoomView extends ImageView implements ZoomGestureHandler.ZoomHost {
    public final ZoomGestureHandler zoomHandler = new ZoomGestureHandler(this, this);
    public boolean zoomStarted;
    public ViewerControls controls;

    public ZoomView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return zoomHandler.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.save();
        // E.g. w 320, focusX 0.75, scale 2 and no offset: view pixel 150 shows content x 195, as
        // 240 + 2 × (195 − 240) = 150.
        canvas.translate(zoomHandler.offsetX * w, zoomHandler.offsetY * h);
        canvas.scale(zoomHandler.scale, zoomHandler.scale, zoomHandler.focusX * w, zoomHandler.focusY * h);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void invalidateZoom() {
        invalidate();
    }

    public void getViewBounds(Rect rect) {
        rect.set(0, 0, getWidth(), getHeight());
    }

    public void getContentBounds(Rect rect) {
        // Bounds of the fitted picture in view pixels, before any zoom; needs a drawable.
        RectF bounds = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(bounds);
        bounds.round(rect);
    }

    public boolean canZoom() {
        return getDrawable() != null;
    }

    public void onTap(float x, float y) {
        performClick();
    }
}
