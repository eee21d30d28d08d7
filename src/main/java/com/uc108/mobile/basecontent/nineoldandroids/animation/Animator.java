/*
 * Declares the animator calls the hall uses, start and addListener, plus a listener with four
 * events. ObjectAnimator forwards these calls to the platform animator.
 */
package com.uc108.mobile.basecontent.nineoldandroids.animation;

/**
 * Base of the hall's animators (the NineOldAndroids API, backed by android.animation).
 */
public abstract class Animator {

    public abstract void addListener(AnimatorListener listener);

    public abstract void start();

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
