/*
 * Draws an expanding, fading pulse effect. Each start adds mCount full-size PulseViews that paint
 * a filled circle, and animates each one from scale 0 to 3.5 while its alpha falls from 1 to 0,
 * staggered in time. onMeasure supplies the circle's center and radius, which every PulseView
 * reads when drawing. startWithColor first marks every running animator in mRequestToStop, then
 * builds and starts a new AnimatorSet; marked animators stop repeating at their next repeat and
 * drop their view, and listener callbacks prune finished sets from mAnimatorSetArray. stop cancels
 * all sets and removes all pulse views at once, and it runs when the layout leaves the window.
 */
package com.fenvotor.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.ArrayList;
import java.util.List;

public class CCPulseLayout extends RelativeLayout {
    public class PulseView extends View {
        public Paint paint;

        public PulseView(Context context, Paint paint)
        {
            super(context);

            this.paint = paint;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Center and radius come from the enclosing layout's last onMeasure, so all pulses
            // share one circle and differ only in scale and alpha.
            canvas.drawCircle(mCenterX, mCenterY, mRadius, paint);
        }
    }

    public static final int INTERP_LINEAR = 0;
    public static final int INTERP_ACCELERATE = 1;
    public static final int INTERP_DECELERATE = 2;
    public static final int INTERP_ACCELERATE_DECELERATE = 3;

    public static final int DEFAULT_COLOR = Color.rgb(0, 116, 193);
    public static final int DEFAULT_DURATION = 1500;
    public static final int DEFAULT_COUNT = 4;
    public static final int DEFAULT_REPEAT = 0;
    public static final int DEFAULT_INTERPOLATOR = INTERP_LINEAR;

    /**
     * Equal to DEFAULT_REPEAT; a repeat value of 0 is turned into endless repetition in build.
     */
    public static final int INFINITE = 0;

    /**
     * Pulse views currently in the layout; build adds them, and stop or a marked repeat removes
     * them.
     */
    public final List<View> mViews = new ArrayList<View>();
    /**
     * AnimatorSets started by build that have not yet been cleaned up.
     */
    public ArrayList<AnimatorSet> mAnimatorSetArray = new ArrayList<AnimatorSet>();
    /**
     * Child animators marked by requestStop; each one is taken out when it next repeats, and stop
     * clears the whole list.
     */
    public final List<Animator> mRequestToStop = new ArrayList<Animator>();

    public int mCount;
    public int mDuration;
    public int mColor;
    public int mRepeat;

    public int mInterpolator;

    public float mCenterX;
    public float mCenterY;
    public float mRadius;

    public CCPulseLayout(Context context)
    {
        this(context, null);
    }

    public CCPulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCPulseLayout(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);

        // Attributes missing from the XML fall back to the DEFAULT_ values passed below; when
        // attrs is null, as from the one-argument constructor, all of them do.
        TypedArray reader = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Pulsator4Droid, 0, 0);

        mCount = DEFAULT_COUNT;
        mDuration = DEFAULT_DURATION;
        mRepeat = DEFAULT_REPEAT;
        mColor = DEFAULT_COLOR;
        mInterpolator = DEFAULT_INTERPOLATOR;

        try {
            mCount = reader.getInteger(R.styleable.Pulsator4Droid_pulse_count, DEFAULT_COUNT);
            mDuration = reader.getInteger(R.styleable.Pulsator4Droid_pulse_duration, DEFAULT_DURATION);
            mRepeat = reader.getInteger(R.styleable.Pulsator4Droid_pulse_repeat, DEFAULT_REPEAT);
            mColor = reader.getColor(R.styleable.Pulsator4Droid_pulse_color, DEFAULT_COLOR);
            mInterpolator = reader.getInteger(R.styleable.Pulsator4Droid_pulse_interpolator, DEFAULT_INTERPOLATOR);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            reader.recycle();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels animations and removes pulse views so nothing keeps running after the view is
        // detached.
        stop();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is removed first: with a 200 by 100 spec and no padding, the center is (100, 50)
        // and the radius is 50.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        mCenterX = width * 0.5f;
        mCenterY = height * 0.5f;
        mRadius = Math.min(width, height) * 0.5f;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getColor()
    {
        return mColor;
    }

    public int getCount()
    {
        return mCount;
    }

    public int getDuration()
    {
        return mDuration;
    }

    /**
     * Only stores the value read back by getColor; pulses take their color from the argument
     * passed to startWithColor.
     */
    public void setColor(int color)
    {
        if(color != mColor) {
            mColor = color;
        }
    }

    public synchronized void startWithColor(int color)
    {
        // Existing pulses are not cut off here. Their animators are only marked, so they keep
        // running until their next repeat while the new set starts alongside them.
        requestStop();

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        build(paint);
    }

    private void build(Paint paint)
    {
        final LayoutParams rlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // An mRepeat of 0 means endless; any other value is the number of repeats after the first
        // run.
        final int repeatCount = mRepeat == 0 ? ValueAnimator.INFINITE : mRepeat;

        final AnimatorSet tempAnimatorSet = new AnimatorSet();

        final List<Animator> animatorList = new ArrayList<Animator>();
        for(int i = 0; i < mCount; i++) {
            final View rippleView = new PulseView(getContext(), paint);

            rippleView.setScaleX(0f);
            rippleView.setScaleY(0f);
            rippleView.setAlpha(1f);

            // Inserted at index i, ahead of any existing children, so the pulses draw beneath
            // those children and fill the layout through MATCH_PARENT.
            addView(rippleView, i, rlParams);
            mViews.add(rippleView);

            // Staggers the pulses evenly across one duration: with 1500 ms and a count of 4, the
            // delays are 0, 375, 750 and 1125 ms.
            final long delay = i * mDuration / (long)mCount;
            // One listener is shared by this view's three animators, so whichever of them repeats
            // first while marked removes the view.
            final PulseAnimatorListenerAdapter listener = new PulseAnimatorListenerAdapter(rippleView);

            // Scale X
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 0.0f, 3.5f);
            scaleXAnimator.setRepeatCount(repeatCount);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(delay);
            scaleXAnimator.addListener(listener);
            animatorList.add(scaleXAnimator);

            // Scale Y
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 0.0f, 3.5f);
            scaleYAnimator.setRepeatCount(repeatCount);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(delay);
            scaleYAnimator.addListener(listener);
            animatorList.add(scaleYAnimator);

            // Alpha
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(repeatCount);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(delay);
            alphaAnimator.addListener(listener);
            animatorList.add(alphaAnimator);
        }

        tempAnimatorSet.playTogether(animatorList);
        // The interpolator and duration set on the AnimatorSet apply to every child animator,
        // which is why the children get no duration of their own.
        tempAnimatorSet.setInterpolator(createInterpolator(mInterpolator));
        tempAnimatorSet.setDuration(mDuration);
        tempAnimatorSet.start();
        mAnimatorSetArray.add(tempAnimatorSet);
    }

    /**
     * Drops the set from mAnimatorSetArray only when none of its child animators is still marked
     * for stop. A null set, which comes from a failed lookup, is ignored.
     */
    private void cleanupAnimatorSetArray(AnimatorSet animatorSet)
    {
        if(animatorSet != null) {
            boolean requestStopInAnimatorSet = false;
            ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
            for(Animator animatorList : childAnimations) {
                for(Animator animator : mRequestToStop) {
                    if(animatorList == animator) {
                        requestStopInAnimatorSet = true;
                        break;
                    }
                }
            }

            if(!requestStopInAnimatorSet) {
                mAnimatorSetArray.remove(animatorSet);
            }
        }
    }

    /**
     * Static entry point the inner listener uses to reach the private cleanup on a given layout.
     */
    public static void cleanupAnimatorSet(CCPulseLayout _this, AnimatorSet animatorSet)
    {
        _this.cleanupAnimatorSetArray(animatorSet);
    }

    public synchronized void stop()
    {
        // Iterates over a copy because cancel fires onAnimationCancel, and its cleanup removes
        // sets from mAnimatorSetArray during the loop.
        for(AnimatorSet animatorSet : new ArrayList<AnimatorSet>(mAnimatorSetArray)) {
            if(animatorSet != null) {
                animatorSet.cancel();
            }
        }

        mAnimatorSetArray.clear();

        for(View rippleView : mViews){
            removeView(rippleView);
        }

        mViews.clear();

        mRequestToStop.clear();
    }

    /**
     * Marks every child animator of every tracked set, skipping any already marked; the actual
     * stopping happens in onAnimationRepeat.
     */
    public void requestStop()
    {
        for(AnimatorSet animatorList : mAnimatorSetArray) {
            if(animatorList != null) {
                for(Animator animator : animatorList.getChildAnimations()) {
                    if(!mRequestToStop.contains(animator)) {
                        mRequestToStop.add(animator);
                    }
                }
            }
        }
    }

    public class PulseAnimatorListenerAdapter extends AnimatorListenerAdapter
    {
        public CCWeakReference<View> view;

        public PulseAnimatorListenerAdapter(View view)
        {
            this.view = new CCWeakReference<View>(view);
        }

        @Override
        public void onAnimationStart(Animator animator)
        {
        }

        /**
         * Returns the last tracked set that holds the animator, compared by identity, or null when
         * none does; the break only leaves the inner loop.
         */
        private AnimatorSet getAnimationSetForAnimator(Animator animator)
        {
            AnimatorSet animatorSetLookingFor = null;
            for(AnimatorSet animatorSet : mAnimatorSetArray) {
                for(Animator animatorList : animatorSet.getChildAnimations()) {
                    if(animatorList == animator) {
                        animatorSetLookingFor = animatorSet;
                        break;
                    }
                }
            }

            return animatorSetLookingFor;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            CCPulseLayout.cleanupAnimatorSet(CCPulseLayout.this, getAnimationSetForAnimator(animation));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            CCPulseLayout.cleanupAnimatorSet(CCPulseLayout.this, getAnimationSetForAnimator(animation));
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
            CCAndroidLog.DEBUG_LOG("onAnimationRepeat");
            // Setting the repeat count to 0 makes the cycle now starting the animator's last,
            // after which onAnimationEnd runs the cleanup for its set.
            if(mRequestToStop.contains(animation)){
                ((ObjectAnimator)animation).setRepeatCount(0);

                if(view != null) {
                    View viewToRemove = view.get();
                    if(viewToRemove != null) {
                        removeView(viewToRemove);
                        mViews.remove(viewToRemove);
                        // Cleared so the other two animators sharing this listener do not try to
                        // remove the view again.
                        view = null;
                    }
                }

                // Unmarking lets cleanupAnimatorSetArray drop the set once none of its animators
                // stays marked and one of them ends or is cancelled.
                mRequestToStop.remove(animation);
            }
        }
    }

    public static Interpolator createInterpolator(int interpolatorType)
    {
        switch (interpolatorType) {
            case INTERP_LINEAR:
            // Unknown values fall through to the linear interpolator.
            default:
                return new LinearInterpolator();
            case INTERP_ACCELERATE:
                return new AccelerateInterpolator();
            case INTERP_DECELERATE:
                return new DecelerateInterpolator();
            case INTERP_ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
