// Stands in for ext.base's MathUtil, which no registry serves.
package ext.base.util.math;

public class MathUtil {
    public static float interpolate(float to, float from, float fraction, float base) {
        return base + (to - from) * fraction;
    }
}
