/*
 * Wraps one platform ObjectAnimator, built only through ofFloat, and forwards configuration,
 * listener and start calls to it, so callers keep working with the hall's Animator type. Only
 * setDuration returns the wrapper for chaining; the other setters return nothing. Each value goes
 * straight to the platform object, so settings made before start take effect when it runs.
 */
package com.uc108.mobile.basecontent.nineoldandroids.animation;

import android.view.animation.Interpolator;

/**
 * Animates a property of an object through android.animation.ObjectAnimator.
 */
public class ObjectAnimator extends Animator {
    /**
     * The single platform animator every method delegates to; it is fixed at construction and
     * never replaced.
     */
    private final android.animation.ObjectAnimator animator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public ObjectAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    @Override
    public void addListener(final AnimatorListener listener) {
        // Each call registers a new adapter, so adding the same listener twice delivers every
        // event twice. The adapter ignores the platform animation argument and hands the listener
        // this wrapper instead.
        animator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(ObjectAnimator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(ObjectAnimator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(ObjectAnimator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(ObjectAnimator.this);
            }
        });
    }

    @Override
    public void start() {
        animator.start();
    }
}
