/*
 * Renders one card of the edge-analytic chooser: a rounded, bordered box holding the analytic's
 * title. The card must be initialized before setup, because initialize looks up the text and
 * border views that setup then colours from the analytic's base colour.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.ColorUtilKt;
import com.fenvotor.android.view.CCView;

public class EdgeAnalyticChooserItem extends CCView {

    public EdgeAnalyticChooserItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EdgeAnalyticChooserItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeAnalyticChooserItem(Context context) {
        this(context, null);
    }

    public TextView text;
    public CCView borderView;

    @Override
    public int layoutRes() {
        return R.layout.edge_analytic_chooser_item;
    }

    @Override
    public void initialize(Configuration overridingConfig) {
        super.initialize(overridingConfig);

        text = findViewById(R.id.text);
        borderView = findViewById(R.id.borderView);
        this.setBackgroundColor(Color.TRANSPARENT);

        // These fixed radius and border values give every card the same outline; setup changes
        // only colours.
        borderView.setCornerRadius(32);
        borderView.setBorderWidth(6);
    }

    /**
     * The fill is the base colour mixed 25% lighter, and the border and text share one 35% darker
     * shade. Both views are null-checked, so calling setup before initialize leaves the card
     * blank.
     */
    public void setup(EdgeAnalyticManager.EdgeAnalytic analytic) {
        if (borderView != null) {
            borderView.setBackgroundColor(ColorUtilKt.mixLighter(analytic.color(), 0.25f));
            borderView.setBorderColor(ColorUtilKt.mixDarker(analytic.color(), 0.35f));
        }
        if (text != null) {
            text.setTextColor(ColorUtilKt.mixDarker(analytic.color(), 0.35f));
            text.setText(analytic.title());
        }
    }
}
