// Stands in for lib.kit's Interpolators, which no registry serves: the framework's interpolators.
package lib.kit.ui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class Interpolators {
    public static final Interpolator DEFAULT = new DecelerateInterpolator();
}
