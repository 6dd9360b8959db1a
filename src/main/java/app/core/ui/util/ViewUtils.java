/*
 * Converts dp to pixels with the system density, rounded to nearest; getTouchSlop converts the
 * framework's static dp slop the same way.
 */
package app.core.ui.util;

import android.content.res.Resources;
import android.view.ViewConfiguration;

public class ViewUtils {
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getTouchSlop() {
        return dp(ViewConfiguration.getTouchSlop());
    }
}
