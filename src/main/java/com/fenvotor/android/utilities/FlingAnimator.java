package com.fenvotor.android.utilities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;

/**
 * Animates the distance left to travel after a fling, from the fling's velocity (pixels per second)
 * down to 0. The quadratic ease-out is a constant deceleration; over 2 seconds its starting speed
 * equals the fling's, so the movement carries on from the finger without a jump.
 */
public class FlingAnimator extends ValueAnimator {
    private static final long DURATION_MS = 2000L;

    public FlingAnimator(Context context, float velocity) {
        setFloatValues(velocity, 0f);
        setInterpolator(new DecelerateInterpolator());
        setDuration(DURATION_MS);
    }
}
