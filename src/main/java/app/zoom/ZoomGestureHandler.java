/*
 * Turns touch events into a zoom state (scale, a pivot and a pan offset, all stored as fractions
 * of the view size) that the host ZoomView reads when it redraws after invalidateZoom.
 * onTouchEvent picks a touch mode from the pointer count and passes it to updateTouchMode, which
 * sets up a pinch or drag when a gesture starts and snaps scale and offsets into range when it
 * ends. Single taps are either handed to the view or held for the double-tap timeout, and a second
 * tap inside that window zooms to 3x or back to 1x. Every programmatic change goes through
 * animateTo, which stores start and target values and lets the animator or an immediate call to
 * applyAnimationFraction move the live fields.
 */
package app.zoom;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import app.core.ui.util.Scheduler;
import app.core.ui.util.ViewUtils;
import ext.base.util.math.MathUtil;
import ext.design.view.common.helper.ViewHelper;
import lib.kit.core.task.ScheduledTask;
import lib.kit.ui.Interpolators;
import lib.kit.ui.anim.FloatAnimator;

/**
 * Handles pinch-to-zoom, panning and double-tap zoom for a zoomable view.
 */
public class ZoomGestureHandler implements FloatAnimator.AnimationListener {
    /**
     * Window in milliseconds for a second tap to count as a double tap; also the delay before a
     * held single tap runs.
     */
    public static final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    public final View view;

    /**
     * Scratch rects and matrix shared by the gesture methods, so no objects are allocated per
     * event; their contents are only valid right after being refilled.
     */
    public final Rect viewBounds = new Rect();
    public final Rect contentBounds = new Rect();
    public final RectF displayRect = new RectF();
    public final RectF zoomedRect = new RectF();
    public final Matrix matrix = new Matrix();

    public interface ZoomHost {}

    public ZoomHost host;

    public ZoomGestureHandler(View view, ZoomHost host) {
        this.host = host;
        this.view = view;
    }

    // Current zoom/pan status
    public float scale = 1, focusX, focusY, offsetX, offsetY;
    /**
     * Created lazily on the first animated animateTo with id 1, the only id onAnimationUpdate
     * reacts to.
     */
    public FloatAnimator zoomAnimator;

    /**
     * Snapshot of the live state taken by animateTo, paired with the target values on the next
     * line; applyAnimationFraction blends between the two.
     */
    public float startScale, startFocusX, startFocusY, startOffsetX, startOffsetY;
    public float targetScale, targetFocusX, targetFocusY, targetOffsetX, targetOffsetY;
    /**
     * False when the last animateTo asked for the state it already had; applyAnimationFraction
     * then does nothing.
     */
    public boolean targetChanged;

    @Override
    public void onAnimationUpdate(int id, float factor, float fraction, FloatAnimator callee) {
        // The animator's factor runs from 0 to 1 and is used as the blend fraction.
        if (id == 1) applyAnimationFraction(factor);
    }

    @Override
    public void onAnimationEnd(int id, float factor, FloatAnimator callee) { }

    /**
     * Each live field is computed by MathUtil.interpolate from its target, its start and the
     * fraction; the host is redrawn only if at least one value differs, and the return value tells
     * whether that happened.
     */
    public boolean applyAnimationFraction(float fraction) {
        if (!targetChanged) return false;

        float uscale = MathUtil.interpolate(targetScale, startScale, fraction, startScale);
        float ufocusX = MathUtil.interpolate(targetFocusX, startFocusX, fraction, startFocusX);
        float ufocusY = MathUtil.interpolate(targetFocusY, startFocusY, fraction, startFocusY);
        float uoffsetX = MathUtil.interpolate(targetOffsetX, startOffsetX, fraction, startOffsetX);
        float uoffsetY = MathUtil.interpolate(targetOffsetY, startOffsetY, fraction, startOffsetY);

        if (scale != uscale || focusX != ufocusX || focusY != ufocusY || offsetX != uoffsetX || offsetY != uoffsetY) {
            scale = uscale;
            focusX = ufocusX;
            focusY = ufocusY;
            offsetX = uoffsetX;
            offsetY = uoffsetY;

            ((ZoomView) host).invalidateZoom();
            return true;
        }

        return false;
    }

    /**
     * pendingClick stays true from a one-finger ACTION_DOWN until the touch moves past the slop, a
     * second pointer appears or the gesture is cancelled; touchDownX/Y hold the down point for
     * that slop test.
     */
    public boolean pendingClick;
    public float touchDownX, touchDownY;
    public long lastTapTime;
    public float tapX, tapY;
    /**
     * Handle to the delayed single-tap task, cancelled when the next tap is released before it
     * runs.
     */
    public ScheduledTask pendingTap;

    /** Animates back to the unzoomed state when zoomed in */
    public void resetZoomIfNeeded(boolean animate) {
        // With animate false, or at scale 1 or below, nothing changes.
        if (animate && scale > 1) animateTo(1, focusX, focusY, 0, 0, true);
    }

    public void resetToCenter() {
        // Applied at once without animation; the pivot moves to the view center.
        animateTo(1, 0.5f, 0.5f, 0, 0, false);
    }

    /**
     * Stops any running animation and jumps to scale 1 with no offset, keeping the current pivot,
     * then ends any active touch mode.
     */
    public void reset() {
        if (zoomAnimator != null) zoomAnimator.cancel();

        if (scale != 1 || offsetX != 0 || offsetY != 0) {
            scale = 1;
            offsetX = 0;
            offsetY = 0;
            ((ZoomView) host).invalidateZoom();
        }

        // A null event forces MODE_NONE, so an active pinch or drag goes through the end-of-touch
        // path.
        updateTouchMode(null, MODE_NONE);
    }


    /**
     * Nothing runs when the mode stays the same, so start and end work happens once per
     * transition.
     */
    public final void updateTouchMode(MotionEvent e, int newTouchMode) {
        if (e == null) newTouchMode = MODE_NONE;
        if (touchMode != newTouchMode) {
            if (newTouchMode == MODE_NONE) {
                // end touch
                touchMode = MODE_NONE;
                // Clamps the released scale to 1..3: a pinch that stopped at 0.5 goes back to 1,
                // one that stopped at 4.5 settles at 3.
                float snappedScale = Math.max(1, Math.min(3, scale));

                ((ZoomView) host).getViewBounds(viewBounds);
                int w = viewBounds.width();
                int h = viewBounds.height();

                displayRect.set(contentBounds);
                matrix.reset();
                // displayRect is where the content would sit after release: scaled about the pivot
                // in pixels, then shifted by the pixel offset; contentBounds here is whatever
                // pinch start or panBy last filled in.
                matrix.preScale(snappedScale, snappedScale, focusX * w, focusY * h);
                matrix.postTranslate(offsetX * w, offsetY * h);
                matrix.mapRect(displayRect);

                // Offset view to prevent any cropping
                matrix.reset();
                zoomedRect.set(contentBounds);
                // zoomedRect is the same content scaled about the view center, used as the
                // reference position with no cropping.
                matrix.preScale(snappedScale, snappedScale, w * 0.5f, h * 0.5f);
                matrix.mapRect(zoomedRect);

                float l = displayRect.left / w, r = displayRect.right / w, t = displayRect.top / h, b = displayRect.bottom / h;
                // The reference edges are clamped to the view in normalized units, so wide content
                // only has to cover the view, while narrow content is lined up with its centered
                // position.
                float zl = Math.max(0, zoomedRect.left / w), zt = Math.max(0, zoomedRect.top / h);
                float zr = Math.min(1, zoomedRect.right / w), zb = Math.min(1, zoomedRect.bottom / h);

                // Moves the content back by the gap on one side, left and top first; for example l
                // = 0.1 with zl = 0 gives -0.1, which makes the left edge flush with the view.
                float offsetUpdateX = l > zl ? zl - l : r < zr ? zr - r : 0;
                float offsetUpdateY = t > zt ? zt - t : b < zb ? zb - b : 0;
                animateTo(snappedScale, focusX, focusY, offsetX + offsetUpdateX, offsetY + offsetUpdateY, true);

                ((ZoomView) host).getParent().requestDisallowInterceptTouchEvent(false);
                // Flag 4 on the activity is cleared when the gesture ends and set when one starts.
                Scheduler.getActivity(((ZoomView) host).getContext()).setFlag(4, false);
            } else {
                // Work done once when leaving MODE_NONE: stop the parent from taking the gesture
                // and mark the zoom as started.
                if (touchMode == MODE_NONE) {
                    // Returns before touchMode is assigned, so it stays MODE_NONE and the next
                    // event tries again.
                    if (!((ZoomView) host).canZoom()) return;
                    ((ZoomView) host).getParent().requestDisallowInterceptTouchEvent(true);
                    Scheduler.getActivity(((ZoomView) host).getContext()).setFlag(4, true);

                    // Only when the container's sheet panel has mode 3 and state 3 is the content
                    // wrap locked against touches.
                    SheetPanel parent = ((ViewerContainer) ((ZoomView) host).getParent()).sheet;
                    if (parent != null) {
                        if (parent.mode == 3) {
                            if (parent.state == 3) {
                                parent.contentView.getContentWrap().touchLocked = true;
                            }
                        }
                    }

                    ((ZoomView) host).zoomStarted = true;
                }
                touchMode = newTouchMode;

                if (newTouchMode == MODE_PINCH) {
                    if (zoomAnimator != null) zoomAnimator.cancel();

                    // Starting values for the pinch: the midpoint of the two pointers and the
                    // distance between them.
                    float x1 = e.getX(0), x2 = e.getX(1);
                    float y1 = e.getY(0), y2 = e.getY(1);
                    float cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
                    float dx = x1 - x2, dy = y1 - y2;
                    float zd = (float) Math.sqrt(dx * dx + dy * dy);

                    ((ZoomView) host).getViewBounds(viewBounds);
                    int w = viewBounds.width();
                    int h = viewBounds.height();

                    ((ZoomView) host).getContentBounds(contentBounds);

                    // the focus is moved to the pinch center only when not zoomed in
                    if (scale <= 1) {
                        // At scale 1 or below, the pivot becomes the pinch midpoint clamped into
                        // the content, as a fraction of view size; while zoomed in, the existing
                        // pivot is kept, so the zoom does not jump.
                        focusX = Math.max(contentBounds.left, Math.min(contentBounds.right, cx)) / w;
                        focusY = Math.max(contentBounds.top, Math.min(contentBounds.bottom, cy)) / h;
                    }

                    // The starting scale and distance anchor every later scale computation, and
                    // pinchMidX/Y feed the pan delta on each move.
                    startPinchScale = scale;
                    startPinchDistance = zd;
                    pinchMidX = cx;
                    pinchMidY = cy;
                } else if (newTouchMode == MODE_DRAG) {
                    // While a click may still happen, the drag anchor is set in ACTION_MOVE once
                    // the slop is passed, so the first pan step does not include the slop
                    // distance.
                    if (pendingClick) {
                        // the drag start is taken once the touch slop is passed
                    } else {
                        lastTouchX = e.getX();
                        lastTouchY = e.getY();
                    }
                }
            }
        }
    }




    /**
     * Current mode, one of the three MODE_ constants below; the other fields track the pinch and
     * drag in progress.
     */
    public int touchMode;
    public float startPinchScale, startPinchDistance, pinchMidX, pinchMidY;
    public float lastTouchX, lastTouchY;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;

    /** Zoom and pan */
    public boolean onTouchEvent(MotionEvent e) {
        // The mode is decided before the action is handled, so on ACTION_UP the single pointer
        // leads to MODE_NONE and the release snap runs before any tap logic.
        int action = e.getActionMasked();
        int pointerCount = e.getPointerCount();

        // Exactly two pointers means pinch, and three or more end the gesture; one pointer drags
        // only when zoomed in, the gesture is still going and the container allows panning.
        int newTouchMode =
                pointerCount == 2 ? MODE_PINCH :
                        pointerCount == 1
                                && scale > 1
                                && action != MotionEvent.ACTION_UP
                                && action != MotionEvent.ACTION_CANCEL
                                && ((ZoomView) host).getParent() != null
                                && ((ViewerContainer) ((ZoomView) host).getParent()).allowsPanning()
                                ? MODE_DRAG
                                : MODE_NONE;

        updateTouchMode(e, newTouchMode);

        // A second finger means the gesture can no longer be a click.
        if (pointerCount != 1) {
            // invalidate click on 2nd pointer
            if (pendingClick) pendingClick = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A click can only begin from a single pointer.
                pendingClick = pointerCount == 1;
                touchDownX = e.getX();
                touchDownY = e.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pendingClick) {
                    float dx = e.getX() - touchDownX;
                    float dy = e.getY() - touchDownY;
                    // The slop test uses the larger of the two axis distances, not the
                    // straight-line distance.
                    float dd = Math.max(Math.abs(dx), Math.abs(dy));
                    if (dd > ViewUtils.getTouchSlop()) {
                        // invalidate click
                        pendingClick = false;
                        // The drag anchor is reset here so panning starts from the point where the
                        // slop was crossed.
                        if (touchMode == MODE_DRAG) {
                            // Scrolling has started, handle it
                            lastTouchX = e.getX();
                            lastTouchY = e.getY();
                        }
                    }
                }

                switch (touchMode) {
                    case MODE_DRAG: {
                        if (pendingClick) {
                            // ignore drag while a click is pending
                        } else {
                            float curTouchX = e.getX();
                            float curTouchY = e.getY();

                            float dx = curTouchX - lastTouchX;
                            float dy = curTouchY - lastTouchY;
                            // Pans by the finger's pixel movement since the last event, then moves
                            // the anchor forward.
                            panBy(dx, dy);
                            lastTouchX = curTouchX;
                            lastTouchY = curTouchY;
                            ((ZoomView) host).invalidateZoom();
                        }
                        break;
                    }

                    case MODE_PINCH: {
                        float x1 = e.getX(0), x2 = e.getX(1);
                        float y1 = e.getY(0), y2 = e.getY(1);
                        float cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
                        float dx = x1 - x2, dy = y1 - y2;
                        float zd = (float) Math.sqrt(dx * dx + dy * dy);

                        // Moving the pinch midpoint pans the content too, so it follows the
                        // fingers as well as scaling.
                        panBy(cx - pinchMidX, cy - pinchMidY);
                        pinchMidX = cx;
                        pinchMidY = cy;

                        float newScale;
                        if (startPinchDistance == 0 || startPinchScale == 0) {
                            newScale = 1;
                        } else {
                            // The same as startPinchScale × current distance / start distance:
                            // starting at 1.5 with 200 px apart, 400 px gives 3; values below 0.3
                            // are raised to 0.3.
                            newScale = Math.max(0.3f, zd / (startPinchDistance / startPinchScale));
                        }
                        scale = newScale;

                        ((ZoomView) host).invalidateZoom();
                        break;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (pendingClick) {
                    float curTouchX = e.getX();
                    float curTouchY = e.getY();

                    // cancel the pending single tap
                    if (pendingTap != null) {
                        // Any earlier single tap still waiting is dropped, whether this release
                        // turns into a double tap or a new single tap.
                        pendingTap.cancellable.cancel();
                        pendingTap = null;
                    }

                    // Taps go to the view unless the container is unlocked, has controls and can
                    // zoom; in that case only a tap in a central square goes to the view when the
                    // controls have a center button, and no tap does otherwise.
                    boolean delegateTap = true;
                    if (!((ViewerContainer) ((ZoomView) host).getParent()).locked
                            && ((ZoomView) host).controls != null
                            && ((ZoomView) host).canZoom()) {
                        if (((ZoomView) host).controls.hasCenterButton()) {
                            // only a tap in the center area goes to the view
                            int hr = ViewUtils.dp(28);
                            int cx = ((ZoomView) host).getMeasuredWidth() / 2;
                            int cy = ((ZoomView) host).getMeasuredHeight() / 2;
                            // The square has a half-size of 28 dp around the view's measured
                            // center.
                            delegateTap = curTouchX >= cx - hr && curTouchX <= cx + hr && curTouchY >= cy - hr && curTouchY <= cy + hr;
                        } else {
                            delegateTap = false;
                        }
                    }

                    if (delegateTap) {
                        ((ZoomView) host).onTap(curTouchX, curTouchY);
                    } else {
                        // A release within doubleTapTimeout of the last recorded single tap counts
                        // as a double tap.
                        long ts = System.currentTimeMillis();
                        if (ts - lastTapTime <= doubleTapTimeout) {
                            // double tap: reset zoom if zoomed in, otherwise zoom at the tap point
                            if (scale > 1) {
                                animateTo(1, focusX, focusY, 0, 0, true);
                                ViewHelper.performHapticFeedback(view);

                            } else if (scale == 1) {
                                // Zoom to the tap point
                                float doubleTapScale = 3;

                                ((ZoomView) host).getViewBounds(viewBounds);
                                int w = viewBounds.width();
                                int h = viewBounds.height();
                                ((ZoomView) host).getContentBounds(contentBounds);

                                // The tap point is clamped into the content so the zoom pivot
                                // never falls outside it.
                                float tapX = Math.max(contentBounds.left, Math.min(contentBounds.right, curTouchX));
                                float tapY = Math.max(contentBounds.top, Math.min(contentBounds.bottom, curTouchY));

                                float screenNewFocusX = (tapX) / w;
                                float screenNewFocusY = (tapY) / h;

                                // The normalized pivot is turned back into pixels for the matrix.
                                float scaleNewFocusX = screenNewFocusX * w;
                                float scaleNewFocusY = screenNewFocusY * h;

                                displayRect.set(contentBounds);
                                matrix.reset();
                                matrix.preScale(doubleTapScale, doubleTapScale, scaleNewFocusX, scaleNewFocusY);
                                matrix.mapRect(displayRect);

                                // Offset view to prevent any cropping
                                matrix.reset();
                                zoomedRect.set(contentBounds);
                                matrix.preScale(doubleTapScale, doubleTapScale, w * 0.5f, h * 0.5f);
                                matrix.mapRect(zoomedRect);

                                // The reference edges of the zoom about the view center, clamped
                                // to the view in pixels.
                                float zl = Math.max(0, zoomedRect.left), zt = Math.max(0, zoomedRect.top);
                                float zr = Math.min(w, zoomedRect.right), zb = Math.min(h, zoomedRect.bottom);

                                float focusOffsetXScreen = 0;
                                // Content no wider than the view after zooming is centered on that
                                // axis; otherwise the gap on the uncovered side is measured.
                                if (zoomedRect.width() <= w) {
                                    screenNewFocusX = 0.5f;
                                } else if (displayRect.left > zl) {
                                    focusOffsetXScreen = zl - displayRect.left;
                                } else if (displayRect.right < zr) {
                                    focusOffsetXScreen = zr - displayRect.right;
                                }

                                float focusOffsetYScreen = 0;
                                if (zoomedRect.height() <= h) {
                                    screenNewFocusY = 0.5f;
                                } else if (displayRect.top > zt) {
                                    focusOffsetYScreen = zt - displayRect.top;
                                } else if (displayRect.bottom < zb) {
                                    focusOffsetYScreen = zb - displayRect.bottom;
                                }

                                // At scale 3 an edge maps to 3·edge − 2·pivot, so moving the pivot
                                // by −gap/2 moves the edge by the gap. With w = 1000, content
                                // 200..800 and a tap at 250, the left edge lands at 100, the gap
                                // is −100, and the pivot goes from 0.25 to 0.3, which puts the
                                // left edge at 0.
                                screenNewFocusX -= ((focusOffsetXScreen / 2) / w);
                                screenNewFocusY -= ((focusOffsetYScreen / 2) / h);

                                focusX = screenNewFocusX;
                                focusY = screenNewFocusY;
                                animateTo(doubleTapScale, focusX, focusY, 0, 0, true);
                                ViewHelper.performHapticFeedback(view);

                            }
                        } else {
                            // The first tap is recorded and its handling is delayed by the
                            // double-tap window, so a second tap can cancel it.
                            tapX = curTouchX;
                            tapY = curTouchY;
                            lastTapTime = ts;
                            // pendingTap keeps the task so the next release can cancel it.
                            Scheduler.postDelayed(pendingTap = new DelayedTapTask(this), doubleTapTimeout);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                pendingClick = false;
                break;
            }
        }

        // Every event is consumed, including those of gestures that never reach a zoom mode.
        return true;
    }

    /**
     * Pixel deltas become fractions of the view size: on a 1000 px wide view, dx = 50 adds 0.05 to
     * offsetX; the scale is not considered here.
     */
    public final void panBy(float dx, float dy) {
        ((ZoomView) host).getViewBounds(viewBounds);
        int w = viewBounds.width();
        int h = viewBounds.height();

        ((ZoomView) host).getContentBounds(contentBounds);

        offsetX = offsetX + dx / w;
        offsetY = offsetY + dy / h;
    }

    /**
     * Any change to the zoom state goes through this method, so the start snapshot always matches
     * the live state at the moment of the call.
     */
    public final void animateTo(float newScale, float newFocusX, float newFocusY, float newOffsetX, float newOffsetY, boolean animate) {
        startScale = scale;
        startFocusX = focusX;
        startFocusY = focusY;
        startOffsetX = offsetX;
        startOffsetY = offsetY;

        targetScale = newScale;
        targetFocusX = newFocusX;
        targetFocusY = newFocusY;
        targetOffsetX = newOffsetX;
        targetOffsetY = newOffsetY;

        // Sets the shared animator's factor back to 0 so the new run goes from the fresh start
        // values toward the targets.
        if (zoomAnimator != null) zoomAnimator.forceFactor(0, false);

        // A call that asks for the current state leaves targetChanged false, so no animation
        // starts and the immediate apply returns without a redraw.
        targetChanged = scale != newScale || focusX != newFocusX || focusY != newFocusY || offsetX != newOffsetX || offsetY != newOffsetY;
        if (animate && targetChanged) {
            // Animator id 1 with the default interpolator and 140 ms duration; with animate false
            // the targets are applied at once through fraction 1.
            if (zoomAnimator == null) zoomAnimator = new FloatAnimator(1, this, Interpolators.DEFAULT, 140L);
            zoomAnimator.animateTo(1, null);
        } else applyAnimationFraction(1);
    }

}
