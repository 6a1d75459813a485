/*
 * Lays out a black 4:3 box standing for the camera frame, with up to four coloured area rectangles
 * inside it and a column of selector buttons to its right, two per row. redraw(boolean) rebuilds
 * every child from the delegate's area list. Area views and buttons are kept by index in
 * mAreaViews and mAreaButtons and reused across rebuilds. selectedIndex ties one area and its
 * button together: onClick moves the selection and reports it to the delegate. onSizeChanged and
 * setSelectedIndex rebuild without invalidating, while redraw() also invalidates.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.MotionDetectionArea;

import java.util.ArrayList;
import java.util.HashMap;

public class MotionDetectionAreaViewLayout extends RelativeLayout implements android.view.View.OnClickListener {
    /**
     * Button geometry in dp, multiplied by display density wherever it is used.
     */
    public static int BUTTON_PADDING = 5;
    public static int BUTTON_SIZE = 30;
    public static int MINIMUM_PADDING = 10;
    public ArrayList<MotionDetectionAreaSelectorButton> mAreaButtons;
    public View mAreaBackground;
    public ArrayList<MotionDetectionAreaView> mAreaViews;
    public String cameraHash;
    public MotionDetectionAreaViewDelegate delegate;
    /**
     * One colour per area index; with four entries, at most four areas are shown.
     */
    public int[] mdAreaColors;
    public float mDrawHeight;
    public float mDrawWidth;
    /**
     * Index of the highlighted area and button; starts at 0.
     */
    public int selectedIndex;

    public interface MotionDetectionAreaViewDelegate {
        void didSelectMDArea(Integer index);

        ArrayList<MotionDetectionArea> motionDetectionAreasForCameraHash(String cameraHash);
    }

    public MotionDetectionAreaViewLayout(Context context) {
        super(context);
        this.cameraHash = null;
        this.delegate = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;
        this.mAreaButtons = new ArrayList();
        this.mAreaViews = new ArrayList();
        this.selectedIndex = 0;
        this.mdAreaColors = new int[4];
        initializeColors(context);
    }

    public MotionDetectionAreaViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cameraHash = null;
        this.delegate = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;
        this.mAreaButtons = new ArrayList();
        this.mAreaViews = new ArrayList();
        this.selectedIndex = 0;
        this.mdAreaColors = new int[4];
        initializeColors(context);
    }

    public MotionDetectionAreaViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cameraHash = null;
        this.delegate = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;
        this.mAreaButtons = new ArrayList();
        this.mAreaViews = new ArrayList();
        this.selectedIndex = 0;
        this.mdAreaColors = new int[4];
        initializeColors(context);
    }

    private void initializeColors(Context context) {
        this.mdAreaColors[0] = ContextCompat.getColor(context, R.color.md_area_red);
        this.mdAreaColors[1] = ContextCompat.getColor(context, R.color.md_area_green);
        this.mdAreaColors[2] = ContextCompat.getColor(context, R.color.md_area_blue);
        this.mdAreaColors[3] = ContextCompat.getColor(context, R.color.md_area_yellow);
    }

    private void redraw(boolean draw) {
        boolean isTablet;
        float densityfactor;
        float width;
        double MDButton_Total_Width;
        float height;
        double height_new;
        float width_old;
        double width_new;
        float height_cummulative;
        float height_old;
        RelativeLayout.LayoutParams layoutParams;
        if ((this.cameraHash != null) && (this.delegate != null) && (this.mDrawWidth > 0.0F)) {
            ArrayList<MotionDetectionArea> motionDetectionAreas = this.delegate.motionDetectionAreasForCameraHash(this.cameraHash);
            if (motionDetectionAreas != null) {
                // All children are removed and re-added on each rebuild; the cached views in the
                // lists are re-added, not recreated.
                removeAllViews();
                
                isTablet = getResources().getBoolean(R.bool.isTablet);
                densityfactor = getResources().getDisplayMetrics().density;
                
                // Width reserved on the right for buttons: 40 dp for one column, 75 dp for two,
                // times density and doubled on tablets. E.g. three areas at density 2 on a phone
                // give 150 px.
                if(motionDetectionAreas.size()>1){
                    MDButton_Total_Width = densityfactor * (float)(BUTTON_SIZE + MINIMUM_PADDING + (BUTTON_SIZE + BUTTON_PADDING)) * (float)(isTablet ? 2 : 1);
                }
                else{
                    MDButton_Total_Width = densityfactor * (float)(BUTTON_SIZE + MINIMUM_PADDING) * (float)(isTablet ? 2 : 1);
                }
                // Height of the button rows: ceil(n/2) rows of BUTTON_SIZE plus BUTTON_PADDING
                // between rows. E.g. 3 areas at density 2: 2 x 60 + 10 = 130. height_new is the
                // space left over, used to centre the buttons.
                height = densityfactor * (float)BUTTON_SIZE * (float)Math.ceil((double)motionDetectionAreas.size() / 2.0D) + (float)((Math.ceil((double)motionDetectionAreas.size() / 2.0D) - 1.0D) * (double)BUTTON_PADDING * (double)densityfactor);
                height_new = (double)(this.mDrawHeight - (float)height);

                // Fit the area background into the remaining space at a 4:3 aspect ratio
                height_old = this.mDrawHeight;
                // width_new is the box width if it fills the full height; new_width_ratio is the
                // box height if it fills the width left beside the buttons.
                width_new = (double)height_old * 4.0D / 3.0D;
                width_old = (float)Math.ceil(width_new);
                double new_width_ratio = (double) ((this.mDrawWidth - (float)MDButton_Total_Width)) * 3.0D / 4.0D;

                float new_height_px = (float) Math.ceil(width_new);
                int new_width_px = (int)Math.ceil(new_width_ratio);

                // If the full-height box is too wide, the box takes the spare width and 3/4 of it
                // as height. Otherwise, if the full-width box is too tall, it takes the full
                // height and 4/3 of it as width. E.g. 600x300 with 150 of buttons: width_new 400
                // fits in 450, and 450 x 3/4 = 338 > 300, so the box is 400x300. The last branch
                // is reached only when both fit, and it uses the spare width and full height.
                if(new_height_px > this.mDrawWidth - (float)MDButton_Total_Width){
                    width_old = this.mDrawWidth - (float)MDButton_Total_Width;
                    height_cummulative = (float)Math.ceil(new_width_ratio);
                }
                else if(new_width_px > height_old){
                    width_old = (float) Math.ceil(width_new);
                    height_cummulative = this.mDrawHeight;
                }
                else{
                    width_old = this.mDrawWidth - (float)MDButton_Total_Width;
                    height_cummulative = this.mDrawHeight;
                }
                width = width_old;
                height_old = height_cummulative;

                // boxLeft and boxTop are the box's x and y offsets, centring it together with the
                // button column; boxRight and boxBottom are its other edges. E.g. 600 wide, 150
                // of buttons, box 400x300: boxLeft = 25, boxTop = 0, boxRight = 425, boxBottom = 300.
                int boxLeft = (int)(this.mDrawWidth - ((float)MDButton_Total_Width + width)) / 2;
                int boxTop = (int)(this.mDrawHeight - height_old) / 2;
                int boxRight = (int)((float)boxLeft + width);
                int boxBottom = (int)((float)boxTop + height_old);
                // The black background view is created once and reused on later rebuilds.
                if (this.mAreaBackground == null) {
                    this.mAreaBackground = new View(this.getContext());
                    mAreaBackground.setBackgroundColor(Color.BLACK);
                }
                layoutParams = new RelativeLayout.LayoutParams(boxRight - boxLeft, boxBottom - boxTop);
                layoutParams.leftMargin = boxLeft;
                layoutParams.topMargin = boxTop;
                this.addView(this.mAreaBackground, layoutParams);
                MotionDetectionAreaView MDArea_Selected = null;
                for (int i = 0; i < motionDetectionAreas.size() && i < 4; i = i + 1) {
                    // The cast to HashMap requires MotionDetectionArea to be a HashMap subtype.
                    // Its string values "x0", "x1", "y0" and "y1" are in units of 1/10000 of the
                    // box, and Integer.parseInt throws on any value that is not numeric. E.g.
                    // "2500" gives 0.25.
                    HashMap motionDetectionArea_temp = motionDetectionAreas.get(i);
                    float mdArea_x0 = (float)Integer.parseInt((String) motionDetectionArea_temp.get("x0")) / 10000.0f;
                    float mdArea_x1 = (float)Integer.parseInt((String) motionDetectionArea_temp.get("x1")) / 10000.0f;
                    float mdArea_y0 = (float)Integer.parseInt((String) motionDetectionArea_temp.get("y0")) / 10000.0f;
                    float mdArea_y1 = (float)Integer.parseInt((String) motionDetectionArea_temp.get("y1")) / 10000.0f;

                    // Fractions scaled into the box. E.g. x 0.25 to 0.75 and y 0 to 0.5 in a
                    // 400x300 box at (25, 0) give the rect (125, 0, 325, 150).
                    Rect area_rect = new Rect(boxLeft + (int)(mdArea_x0 * width), boxTop + (int)(mdArea_y0 * height_old), boxLeft + (int)(mdArea_x1 * width), boxTop + (int)(mdArea_y1 * height_old));
                    MotionDetectionAreaView areaView;
                    if (i < this.mAreaViews.size()) {
                        areaView = this.mAreaViews.get(i);
                    } else {
                        areaView = new MotionDetectionAreaView(this.getContext());
                        // Colour and listener are set only on creation, so a reused view keeps the
                        // colour of its index.
                        areaView.setColor(this.mdAreaColors[i]);
                        areaView.setOnClickListener(this);
                        this.mAreaViews.add(areaView);
                    }
                    // Selection is reapplied on every rebuild, so a changed selectedIndex shows
                    // after the next redraw.
                    if (i == this.selectedIndex) {
                        areaView.setSelected(true);
                        MDArea_Selected = areaView;
                    } else {
                        areaView.setSelected(false);
                    }
                    RelativeLayout.LayoutParams mdarea_params = new RelativeLayout.LayoutParams(area_rect.right - area_rect.left, area_rect.bottom - area_rect.top);
                    mdarea_params.leftMargin = area_rect.left;
                    mdarea_params.topMargin = area_rect.top;
                    this.addView(areaView, mdarea_params);
                    MotionDetectionAreaSelectorButton MDButton_Selected;
                    if (i < this.mAreaButtons.size()) {
                        MDButton_Selected = this.mAreaButtons.get(i);
                    }
                    else{
                        // Buttons are created in step with area views, so both lists keep the same
                        // length and order.
                        MDButton_Selected = new MotionDetectionAreaSelectorButton(this.getContext());
                        MDButton_Selected.setColor(this.mdAreaColors[i]);
                        MDButton_Selected.setIndex(i);
                        MDButton_Selected.setOnClickListener(this);
                        this.mAreaButtons.add(MDButton_Selected);
                    }
                    if (i == this.selectedIndex) {
                        MDButton_Selected.setSelected(true);
                    }
                    else{
                        MDButton_Selected.setSelected(false);
                    }

                    // Buttons start MINIMUM_PADDING dp right of the box, even indexes in the first
                    // column and odd in the second. Row i/2 is offset down by half the leftover
                    // height. E.g. i = 3, density 2, boxRight 425, leftover 175: x = 515, y = 157.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)((float)BUTTON_SIZE * densityfactor), (int)((float)BUTTON_SIZE * densityfactor));
                    param.leftMargin = (int)((float)(MINIMUM_PADDING + (BUTTON_SIZE + BUTTON_PADDING) * (i % 2)) * densityfactor + (float)boxRight);
                    param.topMargin = (int)((height_new / 2.0D) + (double)(densityfactor * (float)((BUTTON_SIZE + BUTTON_PADDING) * (float)Math.ceil((double)((int)(i / 2))))));

                    this.addView(MDButton_Selected, param);
                }

                // Raising the selected area keeps its outline above any overlapping areas.
                if (MDArea_Selected != null) {
                    MDArea_Selected.bringToFront();
                }
            }
        }
        // Only redraw() passes true; size changes and setSelectedIndex lay the children out
        // without an explicit invalidate.
        if ((this.cameraHash != null) && (draw)) {
            this.invalidate();
            this.requestLayout();
        }

    }

    /**
     * Area views also have this listener, but only button clicks change the selection.
     */
    public void onClick(View view) {
        if ((view instanceof MotionDetectionAreaSelectorButton)) {
            MotionDetectionAreaSelectorButton button = (MotionDetectionAreaSelectorButton)view;
            // Clears the old selection only when selectedIndex is a valid list index; mAreaViews
            // is indexed the same way as mAreaButtons.
            if ((this.mAreaButtons.size() > this.selectedIndex) && (this.selectedIndex >= 0)) {
                this.mAreaButtons.get(this.selectedIndex).setSelected(false);
                this.mAreaViews.get(this.selectedIndex).setSelected(false);
            }
            this.selectedIndex = button.getIndex();
            button.setSelected(true);
            this.mAreaViews.get(this.selectedIndex).setSelected(true);
            if (this.delegate != null) {
                // The delegate gets the button's index boxed as an Integer.
                this.delegate.didSelectMDArea(Integer.valueOf(this.selectedIndex));
            }
        }
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.mDrawWidth = (float) (width - (getPaddingLeft() + getPaddingRight()));
        this.mDrawHeight = (float) (height - (getPaddingTop() + getPaddingBottom()));
        redraw(false);
    }

    public void redraw() {
        redraw(true);
    }

    public void setCameraHash(String cameraHash) {
        this.cameraHash = cameraHash;
    }

    public void setDelegate(MotionDetectionAreaViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The selection shows only if redraw can run, which needs a hash, a delegate and a nonzero
     * width.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        redraw(false);
    }
}
