/*
 * Frame linking back to its sheet; allowsPanning is the negation of locked.
 */
package app.zoom;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewerContainer extends FrameLayout {
    public SheetPanel sheet;
    public boolean locked;

    public ViewerContainer(Context context) {
        super(context);
    }

    public boolean allowsPanning() {
        return !locked;
    }
}
