// Stands in for ext.design's ViewHelper, which no registry serves: hands on to the view's haptic feedback.
package ext.design.view.common.helper;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class ViewHelper {
    public static void performHapticFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
    }
}
