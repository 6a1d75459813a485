/*
 * Progress overlay that is added to a ViewGroup as a child, shows a GIF or a custom view in a dark
 * panel, and fades in and out. showHUDAddedTo creates, initializes, adds and shows one spinner per
 * ViewGroup, reusing any existing one. hideHUDAddedTo finds it again, marks it as hiding, and
 * after an optional delay fades it out on the UI thread and removes it. The hiding flag stops a
 * second hide from starting while one is under way. While shown, the overlay consumes touches so
 * the views beneath cannot be used.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

import java.lang.ref.WeakReference;

public class CCDialogSpinner extends CCView {
    public ConstraintLayout contentView = null;
    public ConstraintLayout dialogView = null;

    public FontFitTextView labelText = null;
    public FontFitTextView detailsLabelText = null;
    public Boolean darkenBG = true;
    public ConstraintLayout customViewContainer = null;
    public boolean hiding = false;

    /**
     * Looks only at direct children and returns the first spinner found, or null.
     */
    public static CCDialogSpinner findSpinnerIn(ViewGroup view) {
        CCDialogSpinner spinner = null;

        for(int cCounter = 0, lCounter = view.getChildCount(); cCounter < lCounter; ++cCounter) {
            View v = view.getChildAt(cCounter);

            if (v instanceof CCDialogSpinner) {
                spinner = (CCDialogSpinner)v;
                break;
            }
        }

        return spinner;
    }

    /**
     * Fixed fade length: 300 ms when animated, and 0 to skip the animation.
     */
    private int millis(boolean animated) {
        return animated ? 300 : 0;
    }

    private void startAnimation(final View view, final int duration, float from, float to, final AnimationComplete complete) {
        // A zero duration calls complete at once on the current thread, so a non-animated hide
        // removes the spinner within the same UI-thread task.
        if (duration <= 0) {
            complete.onComplete();

            return;
        }

        View v = view;
        if (v != null) {
            // Clears any running fade, such as a show still in progress, before the new one
            // starts.
            v.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(from, to);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    complete.onComplete();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            v.startAnimation(animation);
        }
    }

    public interface AnimationComplete {
        public void onComplete();
    }

    public static enum CCDialogSpinnerMode {
        NONE,
        CUSTOM

    }

    public static enum CCDialogSpinnerAnimationType {
        NONE,
        FADE
    }

    public static int getAnimationMillis(CCDialogSpinner spinner, boolean animated) {
        return spinner.millis(animated);
    }

    public static void animateSpinner(CCDialogSpinner spinner, View view, int duration, float from, float to, AnimationComplete complete) {
        spinner.startAnimation(view, duration, from, to, complete);
    }

    public static CCDialogSpinner hideHUDAddedTo(final ViewGroup vg, CCDialogSpinnerAnimationType animationType, float delay) {
        return hideHUDAddedTo(vg, animationType, delay, null);
    }

    /**
     * Returns the spinner found, including one already hiding, in which case nothing more is done;
     * returns null if the ViewGroup has no spinner child.
     */
    public static @Nullable CCDialogSpinner hideHUDAddedTo(final ViewGroup vg, CCDialogSpinnerAnimationType animationType, float delay, final AnimationComplete onHidden) {
        final CCDialogSpinner spinner = findSpinnerIn(vg);

        if (spinner != null && !spinner.hiding) {
            spinner.hiding = true;
            // Any animation type other than NONE fades over 300 ms.
            spinner.hide(animationType != CCDialogSpinnerAnimationType.NONE, delay, vg, onHidden);
        }

        return spinner;
    }

    public void hide(final boolean animated, float delay, final ViewGroup vg) {
        hide(animated, delay, vg, null);
    }

    /**
     * delay is in seconds and is converted to milliseconds for the UI-thread post, so 0.5 becomes
     * 500 ms. The spinner is reached through a weak reference; if it has been collected before the
     * task runs or the fade ends, nothing is removed and onHidden is not called.
     */
    public void hide(final boolean animated, float delay, final ViewGroup vg, final AnimationComplete onHidden) {
        final WeakReference weakSpinner = new WeakReference<>(this);

        CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
            @Override
            public void run() {
                final CCDialogSpinner currentSpinner = (CCDialogSpinner) weakSpinner.get();

                if (currentSpinner != null) {
                    View view = currentSpinner.contentView;
                    animateSpinner(CCDialogSpinner.this, view, getAnimationMillis(currentSpinner, animated), 1.0f, 0.0f, new AnimationComplete() {
                        @Override
                        public void onComplete() {
                            CCDialogSpinner spinner = (CCDialogSpinner) weakSpinner.get();

                            if (spinner != null) {
                                vg.removeView((View) spinner);

                                if (onHidden != null) {
                                    onHidden.onComplete();
                                }
                            }
                        }
                    });
                }
            }
        }, (int)(delay * 1000));
    }

    /**
     * Adds the view to fill the container without removing earlier children, so a custom view
     * passed to showHUDAddedTo sits alongside the GIF that initialize already added. Passing null
     * clears the container.
     */
    public void setCustomView(View view) {
        if (customViewContainer != null) {
            if (view != null) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                customViewContainer.addView(view);
            } else {
                customViewContainer.removeAllViews();
            }
        }
    }

    public static CCDialogSpinner showHUDAddedTo(ViewGroup vg, CCDialogSpinnerAnimationType animationType, View customView, boolean darken) {
        CCDialogSpinner hud = findSpinnerIn(vg);

        // An existing spinner is returned unchanged, and customView, darken and animationType are
        // ignored.
        if (hud == null) {
            hud = new CCDialogSpinner(vg.getContext(), darken);
            // initialize runs after the constructor has stored darkenBG, so the darken choice
            // affects the background.
            hud.initialize(null);

            CCDialogSpinnerMode finalMode = CCDialogSpinnerMode.CUSTOM;

            if (customView != null)
                hud.setCustomView(customView);

            vg.addView((View) hud);
            hud.show(animationType != CCDialogSpinnerAnimationType.NONE);
        }

        return hud;
    }


    public CCGif getGIFView() {
        CCGif gif = new CCGif(getContext());
        gif.initialize(null);
        gif.setGif(R.drawable.camera_icon_gif);

        return gif;
    }

    @Override
    public void initialize(Configuration newConfig) {
        super.initialize(newConfig);

        labelText = ((FontFitTextView)findViewById(R.id.labelText));
        detailsLabelText = ((FontFitTextView)findViewById(R.id.description));
        contentView = ((ConstraintLayout)findViewById(R.id.contentView));
        dialogView = ((ConstraintLayout)findViewById(R.id.dialogView));
        customViewContainer = (ConstraintLayout)contentView.findViewById(R.id.customViewContainer);

        setCustomView(getGIFView());

        // 35% of 255 truncates to alpha 89 for the dim layer over the whole area.
        if (darkenBG ) {
            final int alpha = 35;
            int color = Color.argb((int)((alpha / 100.0) * 255), 0, 0, 0);
            CCView.skin(contentView, color, 0.0f, 0, 0);
        }

        final int alpha = 70;
        // The dialog panel uses 70%, which gives alpha 178, with a rounded corner.
        int color = Color.argb((int)((alpha / 100.0) * 255), 0, 0, 0);
        CCView.skin(dialogView, color, CCView.CornerRadius(1.25f), 0, 0);

        labelText.setTextColor(Color.WHITE);
        detailsLabelText.setTextColor(Color.WHITE);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the overlay.
                return true;
            }
        });
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_spinner;
    }

    public CCDialogSpinner(Context context) {
        this(context, null);
    }

    public CCDialogSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * darkenBG is set after the constructor chain finishes, so it only takes effect in a later
     * initialize call.
     */
    public CCDialogSpinner(Context context, boolean darken) {
        this(context, null);

        darkenBG = darken;
    }

    public CCDialogSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fades the content in from transparent; when animated is false nothing is animated and the
     * overlay appears at once.
     */
    public void show(final boolean animated) {
        startAnimation(contentView, millis(animated), 0.0f, 1.0f, new AnimationComplete() {
            @Override
            public void onComplete() {

            }
        });
    }
}
