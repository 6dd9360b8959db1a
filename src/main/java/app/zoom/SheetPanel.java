/*
 * Nests a ContentView in the panel and a ContentWrap scroll view in that, stretched to the
 * viewport. ContentWrap stops intercepting while touchLocked is set and clears the lock on the
 * next up or cancel, so a lock never outlives the touch stream it was set in.
 */
package app.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/** The sheet the viewer sits in */
public class SheetPanel extends FrameLayout {
    public int mode, state;
    public final ContentView contentView;

    public SheetPanel(Context context) {
        super(context);
        addView(contentView = new ContentView(context));
    }

    public static class ContentView extends FrameLayout {
        public final ContentWrap contentWrap;

        public ContentView(Context context) {
            super(context);
            addView(contentWrap = new ContentWrap(context));
        }

        public ContentWrap getContentWrap() {
            return contentWrap;
        }
    }

    /** Scrolls the sheet's content, but not while a zoom has locked the touch stream */
    public static class ContentWrap extends ScrollView {
        public boolean touchLocked;

        public ContentWrap(Context context) {
            super(context);
            setFillViewport(true);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            // While locked, the wrap never takes over a stream that a child is handling, even
            // where the move would scroll it.
            return !touchLocked && super.onInterceptTouchEvent(e);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            // The lock is cleared only after dispatch, so the closing up or cancel still travels
            // down with the lock in place.
            boolean handled = super.dispatchTouchEvent(e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchLocked = false;
            return handled;
        }
    }
}
