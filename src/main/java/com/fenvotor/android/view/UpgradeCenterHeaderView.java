/*
 * Tab-style header strip that shows one container per page, each holding a centred icon label and
 * a small badge at its corner. setup builds the containers from the given page types. A
 * global-layout listener then spreads them across equal-width slots once this view has a size.
 * updatePercentageOfScroll blends each container's colour and scale by its distance from the
 * scroll position. setBadgeCount shows, hides and animates a container's badge, and taps are
 * reported through a weakly held listener as the item's index.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCWeakReference;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------

public class UpgradeCenterHeaderView extends CCView {
    //--------------------------------------------------------------------------------------------------
    //- DEFINES

    public interface UpgradeCenterHeaderViewListener {
        void onHeaderItemClick(int headerIndex);
    }

    //--------------------------------------------------------------------------------------------------
    //- PROPERTIES

    public CCWeakReferenceArrayList pages = new CCWeakReferenceArrayList();
    /**
     * Containers are kept in the order of the items passed to setup; setBadgeCount indices and the
     * scroll interpolation both rely on that order.
     */
    public ArrayList<RelativeLayout> containers = new ArrayList<RelativeLayout>();

    /**
     * Both colours stay 0 (transparent) until setup derives them from the border colour.
     */
    public int offColor = 0;
    public int onColor = 0;

    /**
     * Exists only once initialize has run, from onFinishInflate or a configuration change; a
     * header built purely in code has none, and setup then skips registering it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener containerLayoutListener;

    //--------------------------------------------------------------------------------------------------
    //- LIFECYCLE

    //--------------------------------------------------------------------------------------------------
    public UpgradeCenterHeaderView(Context context) {
        this(context, null);
    }

    public UpgradeCenterHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeCenterHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int layoutRes() {
        return 0;
    }
    
    //--------------------------------------------------------------------------------------------------
    //- METHODS

    // Clear out the view
    //--------------------------------------------------------------------------------------------------
    private void cleanup() {

        // Removes only the containers this class added, leaving any other children in place.
        for (RelativeLayout v : containers) {
            this.removeView(v);
        }

        containers.clear();
    }

    private TextView createBadgeWithPage(RelativeLayout parent, UpgradeCenterItem.UpgradeCenterPageType page) {
        TextView b = new TextView(getContext());

        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setGravity(Gravity.CENTER);

        b.setTextSize(8.0f);

        b.setTag("BADGE");

        // Size and offsets are raw pixels: a 36 px square centred in the container, shifted 28 px
        // right and 28 px up toward the top-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(36, 36);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        b.setTranslationX(28);
        b.setTranslationY(-28);
        b.setLayoutParams(params);

        // Radius 30 on a 36 px square makes the badge nearly round; the colour is whatever
        // offColor holds at creation time and is replaced by updatePercentageOfScroll.
        CCView.skin(b, offColor, 30, 2, offColor);

        return b;
    }

    private IconTextView createLabelWithPage(RelativeLayout parent, UpgradeCenterItem.UpgradeCenterPageType page) {

        IconTextView i = new IconTextView(this.getContext());
        i.setBackgroundColor(Color.TRANSPARENT);

        i.setText(page.getTitle(), TextView.BufferType.NORMAL);
        i.setGravity(Gravity.CENTER);

        i.setTextSize(25.0f);

        i.setTag("LABEL");

        // Match-parent params make the label fill its container, so the icon sits centred under
        // the badge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        i.setLayoutParams(params);

        return i;
    }

    //--------------------------------------------------------------------------------------------------
    public static int getColorOfDegradate(int color1, int color2, int weightOfColor1) {

        int red = getColorOfDegradateCalculation(Color.red(color1), Color.red(color2), weightOfColor1);
        int green = getColorOfDegradateCalculation(Color.green(color1), Color.green(color2), weightOfColor1);
        int blue = getColorOfDegradateCalculation(Color.blue(color1), Color.blue(color2), weightOfColor1);

        // Alpha is dropped; the result is always opaque.
        return Color.rgb(red, green, blue);

    }

    public static int getColorOfDegradateCalculation(int c1, int c2, int weightOfColor1) {

        int minor = Math.min(c1, c2);
        int major = Math.max(c1, c2);

        // Weight goes to the larger channel value whichever colour it came from, e.g. channels 200
        // and 50 with weight 40 give (60*50 + 40*200)/100 = 110; weight 0 gives the smaller, 100
        // the larger.
        return ((100 - weightOfColor1) * minor + weightOfColor1 * major) / 100;
    }

    private float lerpf(float a, float b, float percentageC) {
        // percentageC 0 yields a, 1 yields b.
        return (b - a) * percentageC + a;
    }

    //--------------------------------------------------------------------------------------------------
    //- DELEGATES

    //--------------------------------------------------------------------------------------------------

    @Override
    public void initialize(Configuration config) {
        // The parent's pass inflates nothing because layoutRes returns 0.
        super.initialize(config);

        // The listener removes itself, so containers are placed once, after the next layout, when
        // the width and height are known. setup registers it again for its new containers.
        containerLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Here you can get the size :)

                        int i = 0;
                        for (RelativeLayout header : containers) {

                            // Integer division happens before the float assignment, e.g. width
                            // 1000 with 3 containers gives 333 per slot; the division sits inside
                            // the loop, so an empty list never divides by zero.
                            float slotWidth = UpgradeCenterHeaderView.this.getWidth() / containers.size();
                            float x = i * slotWidth;
                            float y = 0;
                            float w = slotWidth - 20;
                            float h = UpgradeCenterHeaderView.this.getHeight();

                            // Each container is inset 10 px on both sides of its slot and spans
                            // the full height, so slot 1 of 333 px starts at x 343 and is 313 px
                            // wide.
                            Rect r = new Rect((int) (x + 10), (int) (y), (int) (x + 10 + w), (int) (y + h));
                            header.setLayoutParams(new Constraints.LayoutParams(r.width(), r.height()));
                            header.setX(r.left);
                            header.setY(r.top);
                            i++;
                        }
                    }
                };
        getViewTreeObserver().addOnGlobalLayoutListener(containerLayoutListener);
    }

    public void setBadgeCount(int pageCount, int containerIndex) {
        if (containerIndex < containers.size()) {

            TextView badge = (TextView) containers.get(containerIndex).findViewWithTag("BADGE");

            // Compares against the shown text so the pop animation plays only when the number
            // actually changes.
            boolean justChanged = !(badge.getText().toString().equals(String.valueOf(pageCount)));

            badge.setText(String.valueOf(pageCount));

            // Zero or negative counts hide the badge but still store the number, so a later
            // identical count does not animate.
            if (pageCount <= 0) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);

                if (justChanged) {

                    ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setInterpolator(new OvershootInterpolator());
                    badge.startAnimation(anim);

                }
            }

        }
    }

    //--------------------------------------------------------------------------------------------------
    public void setup(List<Object> items, UpgradeCenterHeaderViewListener listener) {

        CCWeakReference<UpgradeCenterHeaderViewListener> listenerRef = new CCWeakReference<>(listener);

        // pages is appended to on every call and is not cleared by cleanup.
        pages.addAll(items);

        // Old containers are removed before new ones are added, so calling setup again replaces
        // the tabs rather than stacking them.
        this.cleanup();

        for (final Object item : items) {
            RelativeLayout container = new RelativeLayout(this.getContext());
            // Every item must be an UpgradeCenterPageType; any other object makes this cast throw.
            UpgradeCenterItem.UpgradeCenterPageType pageType = (UpgradeCenterItem.UpgradeCenterPageType) item;

            container.setClipChildren(false);

            IconTextView label = createLabelWithPage(container, pageType);
            TextView badge = createBadgeWithPage(container, pageType);

            container.addView(label);
            container.addView(badge);
            container.setEnabled(true);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        // indexOf returns the first equal item, so duplicate items all report the
                        // first one's index.
                        int index = items.indexOf(item);
                        listenerRef.get().onHeaderItemClick(index);
                    }
                }
            });


            this.addView(container);
            containers.add(container);
        }

        // Removing before adding keeps the listener from being registered twice if it has not
        // fired yet, and makes it place the new containers after the next layout.
        if (containerLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(containerLayoutListener);
            getViewTreeObserver().addOnGlobalLayoutListener(containerLayoutListener);
        }

        // Colours are set after the badges are created, so the call below re-skins every badge and
        // label with them.
        offColor = CCColor.manipulateColor(CCView.BorderColor(), 1.0f);
        onColor = CCColor.manipulateColor(CCView.BorderColor(), 0.25f);

        this.updatePercentageOfScroll(0);
    }

    //--------------------------------------------------------------------------------------------------
    public void updatePercentageOfScroll(float percentage) {

        // Converts the 0..1 scroll fraction to a fractional tab position, e.g. 3 containers at 0.5
        // gives index 1.0.
        float index = (float) (containers.size() - 1) * percentage;

        int i = 0;
        for (RelativeLayout container : containers) {

            IconTextView iconTextView = (IconTextView) container.findViewWithTag("LABEL");

            TextView label = (TextView) container.findViewWithTag("BADGE");

            // Weight is 1 at the current position and falls off linearly to 0 one tab away, e.g.
            // index 1.0 gives tabs 0 and 2 weight 0 and tab 1 weight 1.
            float weight = Math.max(1.0f - Math.abs(index - i), 0);

            // Blend weight is 100 * (1 - weight): the current tab gets 0, taking each channel's
            // smaller value, and distant tabs get 100, taking the larger.
            int newColor = getColorOfDegradate(offColor, onColor, (int) (100 * (1.0f - weight)));
            iconTextView.setTextColor(newColor);
            CCView.skin(label, newColor, 30, 2, newColor);

            // Scale grows from 1.0 for distant tabs to 1.5 for the tab at the current position.
            float scale = lerpf(1.0f, 1.5f, weight);
            container.setScaleX(scale);
            container.setScaleY(scale);

            i++;
        }
    }
}
