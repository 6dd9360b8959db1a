// Stands in for lib.kit's FloatAnimator, which no registry serves: a float factor animated by android.animation.ValueAnimator.
package lib.kit.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class FloatAnimator {
    public interface AnimationListener {
        void onAnimationUpdate(int id, float factor, float fraction, FloatAnimator callee);
        void onAnimationEnd(int id, float factor, FloatAnimator callee);
    }

    public final int id;
    public final AnimationListener listener;
    public final ValueAnimator animator = new ValueAnimator();
    public float factor;
    public Runnable endAction;

    public FloatAnimator(int id, AnimationListener listener, Interpolator interpolator, long duration) {
        this.id = id;
        this.listener = listener;
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            factor = (float) a.getAnimatedValue();
            listener.onAnimationUpdate(id, factor, a.getAnimatedFraction(), this);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(id, factor, FloatAnimator.this);
                if (endAction != null) endAction.run();
            }
        });
    }

    public void cancel() {
        animator.cancel();
    }

    public void forceFactor(float factor, boolean callListener) {
        animator.cancel();
        this.factor = factor;
        if (callListener) listener.onAnimationUpdate(id, factor, 1, this);
    }

    public void animateTo(float factor, Runnable endAction) {
        animator.cancel();
        this.endAction = endAction;
        animator.setFloatValues(this.factor, factor);
        animator.start();
    }
}
