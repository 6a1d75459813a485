/*
 * Renders one page of an edge analytic as a custom view. The data constructor stores the analytic,
 * its owning fragment and a page index, then runs initialize to bind and skin the child views. A
 * later call to setup reads that page's title and square color from the analytic, styles the
 * header, label and color square, and attaches a CCAdapter_EdgeAnalyticPage to the list. setup
 * relies on initialize having run, because it uses the bound view fields.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.adapter.edge_analytics.CCAdapter_EdgeAnalyticPage;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.ColorUtilKt;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class EdgeAnalyticPageView extends CCView {
    public ConstraintLayout pageContainer;

    public ConstraintLayout topHeader;

    public View headerLine;

    public CCTextView name;

    public CCView mdAreaSquare;

    public RecyclerView list;

    // Variables
    public EdgeAnalyticManager.EdgeAnalytic edgeAnalytic;
    public int index;
    /**
     * Held weakly so this view does not keep the fragment reachable; it is passed unchanged to the
     * adapter.
     */
    public WeakReference<EdgeAnalyticFragment> parent;
    /**
     * Stays null until setup builds it.
     */
    public CCAdapter_EdgeAnalyticPage adapter = null;

    public EdgeAnalyticPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The fields are assigned before initialize(null) runs, so setup can be called right after
     * construction; the layout-inflation constructors leave them unset.
     */
    public EdgeAnalyticPageView(EdgeAnalyticManager.EdgeAnalytic edgeAnalytic, WeakReference<EdgeAnalyticFragment> parent, int index, Context context) {
        this(context, null);

        this.edgeAnalytic = edgeAnalytic;
        this.parent = parent;
        this.index = index;

        initialize(null);
    }

    public EdgeAnalyticPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);

        pageContainer = (ConstraintLayout) findViewById(R.id.pageContainer);

        topHeader = (ConstraintLayout) findViewById(R.id.topHeader);

        headerLine = findViewById(R.id.headerLine);

        name = (CCTextView) findViewById(R.id.name);

        mdAreaSquare = (CCView) findViewById(R.id.mdAreaSquare);

        list = (RecyclerView) findViewById(R.id.list);

        CCView.skin(pageContainer);
    }

    @Override
    public int layoutRes() {
        return R.layout.edge_analytic_page_view;
    }

    /**
     * Must follow initialize, and edgeAnalytic must be non-null. A null title hides the whole
     * header and sets the label text to null. Page 0 gets a solid square with a border mixed 0.6
     * toward darker and corner radius 25. Every other page gets the same color at half alpha, a
     * full-color border and square corners. Both use border width 6.
     */
    public void setup() {
        String title = edgeAnalytic.pageTitle(index);

        int pageSquareColor = edgeAnalytic.pageSquareColor(index);

        if(null == title) {
            topHeader.setVisibility(GONE);
        }

        headerLine.setBackgroundColor(CCView.BorderColor());

        name.setTextColor(CCView.BorderColor());

        if(index == 0) {
            mdAreaSquare.setBackgroundColor(pageSquareColor);
            mdAreaSquare.setBorderColor(ColorUtilKt.mixDarker(pageSquareColor, .6f));
            mdAreaSquare.setBorderWidth(6);
            mdAreaSquare.setCornerRadius(25);
        } else {
            mdAreaSquare.setBackgroundColor(CCColor.adjustAlpha(pageSquareColor, .5f));
            mdAreaSquare.setBorderColor(pageSquareColor);
            mdAreaSquare.setBorderWidth(6);
            mdAreaSquare.setCornerRadius(0);
        }

        name.setText(title);

        // Built last, after styling; a repeated setup call replaces the earlier adapter in this
        // field.
        adapter = new CCAdapter_EdgeAnalyticPage(list, parent, edgeAnalytic, index);
    }
}
