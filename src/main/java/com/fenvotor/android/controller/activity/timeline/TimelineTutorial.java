/*
 * Runs a step-by-step help overlay for the timeline screen. It collects controls from the parent
 * fragment and the activity's options menu, each paired with a help string and an icon resource,
 * then shows them one at a time: an arrow, the help text and a drawable built from the control,
 * placed over a background layer. start() resets the step counter and posts the first step until
 * after layout. Each tap on the layer shows the next step, and the skip button or a tap after the
 * last step ends the tutorial. The step counter, the three parallel lists and the overlay views
 * are state shared by all methods, and the delegate hears of the start and the end.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.ArrayList;

public class TimelineTutorial {
    public static final String TAG = "TimelineTutorial";
    public TimelineFragment parent = null;
    /**
     * Index into the three lists of the next step to show; showHelpOverlay increments it after
     * drawing a step, so while a step is on screen it points one past that step.
     */
    public int helpTutorialStepNumber = 0;
    public Button skipTutorialButton = null;
    public RelativeLayout transparentLayout = null;
    public View highlightedView = null;
    /**
     * Parallel lists: entry i of each describes the same step, so every add must touch all three
     * in the same order; an icon value of 0 means no icon resource.
     */
    public ArrayList<View> helpTutorialViews = null;
    public ArrayList<String> helpTextStringArray = null;
    public ArrayList<Integer> helpFaIconsArray = null;
    public ImageView arrowImageView = null;
    public TextView helpTextView = null;
    public TimelineTutorialInterface delegate = null;

    public interface TimelineTutorialInterface {
        void onTutorialStart(TimelineTutorial tutorial);
        void onTutorialEnd(TimelineTutorial tutorial);
    }

    /**
     * The step lists are built here, once, so they hold only the controls that exist at
     * construction time.
     */
    public TimelineTutorial(TimelineFragment parent, TimelineTutorialInterface delegate ) {
        this.parent = parent;
        this.delegate = delegate;

        initHelpOverlay();
    }

    private void initHelpOverlay() {
        // Without the fragment's view, this returns early and every list and overlay field stays
        // null.
        if (parent.view == null) {
            return;
        }
        arrowImageView = parent.view.findViewById(R.id.arrow_image_view);
        Resources r = parent.getResources();
        boolean usesFontAwesome = r.getBoolean(R.bool.APP_MENU_USE_FA);
        helpTextStringArray = new ArrayList<>();
        helpFaIconsArray = new ArrayList<>();
        helpTutorialViews = new ArrayList<>();
        // This control is included only if it is visible when the tutorial is constructed; later
        // visibility changes do not add or remove it.
        if (parent.liveButton2 != null) {
            if (parent.liveButton2.getVisibility() == View.VISIBLE) {
                helpTutorialViews.add(parent.liveButton2);
                helpTextStringArray.add(r.getString(R.string.Help_Text_live_view_control));
                helpFaIconsArray.add(0);
            }
        }
        if (parent.playButton != null) {
            helpTutorialViews.add(parent.playButton);
            helpTextStringArray.add(r.getString(R.string.Help_Text_play_control));
            helpFaIconsArray.add(usesFontAwesome ? R.string.PLAY_MEDIA_FA_ICON : 0);
        }
        if (parent.liveButton != null) {
            helpTutorialViews.add(parent.liveButton);
            helpTextStringArray.add(r.getString(R.string.Help_Text_previous_control));
            helpFaIconsArray.add(usesFontAwesome ? R.string.PREVIOUS_MEDIA_FA_ICON : 0);
        }
        if (parent.filterPanelView != null) {
            helpTutorialViews.add(parent.filterPanelView);
            helpTextStringArray.add(r.getString(R.string.Help_Text_next_control));
            helpFaIconsArray.add(usesFontAwesome ? R.string.NEXT_MEDIA_FA_ICON : 0);
        }
        // These three controls are added whenever the top layout exists, without a null check of
        // their own; showHelpOverlay skips null or GONE entries when it reaches them.
        if (parent.timelineTopLayout != null) {
            helpTutorialViews.add(parent.openDateSelectorButton);
            helpTextStringArray.add(r.getString(R.string.Help_Text_calendar_control));
            helpFaIconsArray.add(usesFontAwesome ? R.string.CALENDAR_FA_ICON : 0);

            helpTutorialViews.add(parent.timelineView);
            helpTextStringArray.add(r.getString(R.string.Help_Text_timeline_view));
            helpFaIconsArray.add(0);

            helpTutorialViews.add(parent.timelineToggleSpinner);
            helpTextStringArray.add(r.getString(R.string.Help_Text_scale_container));
            helpFaIconsArray.add(0);
        }
        TimelineActivity activity = (TimelineActivity) parent.getActivity();
        // Menu item views at positions 0 and 1 of the options menu each become a step only if the
        // activity returns a view for them.
        View editCameraMenuItem = activity.getOptionsMenuItemView(0);
        View moreOptionsMenuItem = activity.getOptionsMenuItemView(1);

        if (editCameraMenuItem != null) {
            helpTutorialViews.add(editCameraMenuItem);
            helpTextStringArray.add(r.getString(R.string.Help_Text_edit_camera));
            helpFaIconsArray.add(0);
        }
        if (moreOptionsMenuItem != null) {
            helpTutorialViews.add(moreOptionsMenuItem);
            helpTextStringArray.add(r.getString(R.string.Help_Text_more_options));
            helpFaIconsArray.add(0);
        }

        if (parent.controlsView != null) {
            helpTutorialViews.add(parent.controlsView);
            helpTextStringArray.add(r.getString(R.string.Help_Text_download_view));
            helpFaIconsArray.add(0);

        }

        highlightedView = parent.view.findViewById(R.id.highlighted_view);
        skipTutorialButton = parent.view.findViewById(R.id.skip_tutorial_button);

        if (skipTutorialButton != null) {
            skipTutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endTutorial();
                }
            });
        }

        helpTextView = parent.view.findViewById(R.id.help_text_view);

        transparentLayout = parent.view.findViewById(R.id.transparent_background_layout);
        if (transparentLayout != null) {
            // A tap on the layer shows the next step, or ends the tutorial once the counter has
            // passed the last index, because the last step is already on screen at that point.
            transparentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrowImageView != null) {
                        if (helpTutorialStepNumber >= helpTutorialViews.size()) {
                            endTutorial();
                        }
                        else {
                            showHelpOverlay(true);
                        }
                    }
                }
            });
        }

        // The overlay starts hidden until start() is called.
        arrowImageView.setVisibility(View.GONE);
        transparentLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the counter and shows the overlay views, then posts the first step so it runs after
     * the requested layout pass, when the views have their positions and sizes.
     */
    private void prepareHelpOverlay() {
        helpTutorialStepNumber = 0;

        if (transparentLayout != null) {
            transparentLayout.setVisibility(View.VISIBLE);
        }
        if (arrowImageView != null) {
            arrowImageView.setVisibility(View.VISIBLE);
        }
        if (helpTextView != null) {
            helpTextView.setVisibility(View.VISIBLE);
        }
        if (skipTutorialButton != null) {
            skipTutorialButton.setVisibility(View.VISIBLE);
        }
        if (highlightedView != null) {
            highlightedView.setVisibility(View.VISIBLE);
        }
        if (transparentLayout != null) {
            transparentLayout.requestLayout();
            transparentLayout.post(new Runnable() {
                @Override
                public void run() {
                    showHelpOverlay(true);
                }
            });
        }
    }

    private void showHelpOverlay(final boolean moveToNextStep) {
        // In full screen, the step is not drawn yet: full screen is turned off, and a one-shot
        // global layout listener calls this method again with true once the new layout is done,
        // but only if the overlay is still visible.
        if (parent.isFullScreen()) {
            // Inside this branch full screen is on, so the expression always passes false.
            parent.setFullScreen(parent.isFullScreen() ? false : true);

            // Force a layout change and then show the help screen.
            transparentLayout.invalidate();
            try {
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (transparentLayout.getVisibility() == View.VISIBLE) {
                            showHelpOverlay(true);
                        }
                        transparentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                transparentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                transparentLayout.requestLayout();
            } catch (Exception e) {
                CCAndroidLog.e(TAG, e.getMessage());
            }
            return;
        }

        // Aligns the skip button vertically with the playback view when there is one.
        if (parent.playbackView() != null) {
            skipTutorialButton.setY(parent.playbackView().getY());
        }
        helpTextView.setText(helpTextStringArray.get(helpTutorialStepNumber));
        int[] location = new int[2];
        Point middlePoint = new Point();
        Point highlightViewPoint = new Point();
        View highlightView = helpTutorialViews.get(helpTutorialStepNumber);
        if ( highlightView != null && highlightView.getVisibility() != View.GONE) {
            // Midpoint of the background layer, used to decide which quadrant the control is in
            // and so which way the arrow points.
            middlePoint.x = (transparentLayout.getLeft() + transparentLayout.getRight()) / 2;
            middlePoint.y = (transparentLayout.getTop() + transparentLayout.getBottom()) / 2;

            // Scales are reset to 1 first so that flips from an earlier step do not carry over.
            arrowImageView.setScaleX(1.0f);
            arrowImageView.setScaleY(1.0f);

            CCUtils.INSTANCE.getAbsolutePositionOnScreen(parent.getActivity(), highlightView, parent.getResources(), location);
            highlightViewPoint.x = location[0];
            highlightViewPoint.y = location[1];

            // Puts the arrow's right edge at the control's horizontal centre; for example, a
            // control at x 100 with width 80 and an arrow of width 40 gives x 100 + 40 − 40 = 100.
            arrowImageView.setX(location[0] + highlightView.getWidth()/2 - arrowImageView.getWidth());
            // A control in the upper half gets the arrow just below it, flipped vertically below;
            // one in the lower half gets it just above.
            if (highlightViewPoint.y <= middlePoint.y) {
                arrowImageView.setY(location[1] + highlightView.getHeight());
            }
            else {
                arrowImageView.setY(location[1] - arrowImageView.getHeight());
            }

            if (highlightViewPoint.x <= middlePoint.x) {
                arrowImageView.setScaleX(-1.0f);
            }
            if (highlightViewPoint.y <= middlePoint.y) {
                arrowImageView.setScaleY(-1.0f);
            }
            // The bottom edge of the help text is set at the layer's vertical middle.
            helpTextView.setY((transparentLayout.getHeight() / 2) - helpTextView.getHeight());

            // highlightedView shows a drawable built from the control and this step's icon, at the
            // control's screen position and size; a TimelineView is shown at half alpha.
            highlightedView.setBackground(CCUtils.INSTANCE.getDrawableFromView(parent.getContext(), helpFaIconsArray.get(helpTutorialStepNumber), highlightView));
            if (highlightView.getClass() == TimelineView.class) {
                highlightedView.setAlpha(0.5f);
            }
            else {
                highlightedView.setAlpha(1.0f);
            }
            highlightedView.getLayoutParams().width = highlightView.getWidth();
            highlightedView.getLayoutParams().height = highlightView.getHeight();
            highlightedView.setX(highlightViewPoint.x);
            highlightedView.setY(highlightViewPoint.y);

            // The counter advances only after a step has been drawn.
            if (moveToNextStep) {
                helpTutorialStepNumber++;
            }
        }
        else {
            // If a view is missing or hidden, treat the view as skipped.
            if (moveToNextStep) {
                helpTutorialStepNumber++;
            }
            if (helpTutorialStepNumber >= helpTutorialViews.size()) {
                endTutorial();
            }
            else {
                showHelpOverlay(true);
            }
        }
    }

    /**
     * Hides the overlay views and resets the counter, so a later start() begins again at the first
     * step.
     */
    private void dismissHelpOverlay() {
        if (arrowImageView != null) {
            arrowImageView.setVisibility(View.GONE);
        }
        if (transparentLayout != null) {
            transparentLayout.setVisibility(View.GONE);
        }
        if (highlightedView != null) {
            highlightedView.setVisibility(View.GONE);
        }
        if (skipTutorialButton != null) {
            skipTutorialButton.setVisibility(View.GONE);
        }
        helpTutorialStepNumber = 0;
    }

    public void endTutorial() {
        dismissHelpOverlay();
        delegate.onTutorialEnd(this);
    }

    /**
     * The delegate is told after the overlay is made visible, but before the first step is drawn,
     * because that step is posted.
     */
    public void start() {
        prepareHelpOverlay();
        delegate.onTutorialStart(this);
    }
}
