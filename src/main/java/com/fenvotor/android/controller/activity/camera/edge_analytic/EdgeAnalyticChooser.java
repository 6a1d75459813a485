/*
 * Shows a swipeable strip of edge-analytic cards and reports which one the user settles on. The
 * caller passes a listener, the items and the analytic to preselect to setup. That builds the
 * inner Adapter once and then runs refresh, which attaches the adapter, installs the page-change
 * handler and jumps to the stored position. The Adapter's selectedPosition is the shared state:
 * the page handler updates it, and selectedAnalytic reads it back.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.List;

public class EdgeAnalyticChooser extends CCView {

    public EdgeAnalyticChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EdgeAnalyticChooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeAnalyticChooser(Context context) {
        this(context, null);
    }

    public interface Listener {
        void onEdgeAnalyticChooserItemSelected(ItemObject itemObject);
        void onEdgeAnalyticChooserShow(float duration);
        void onEdgeAnalyticChooserHide(float duration);
    }

    /**
     * Pairs an analytic with its card; the adapter reads only analytic, so view and selected stay
     * as the caller leaves them.
     */
    public static class ItemObject {
        public EdgeAnalyticManager.EdgeAnalytic analytic;
        public EdgeAnalyticChooserItem view;
        public boolean selected;

        public ItemObject(EdgeAnalyticManager.EdgeAnalytic analytic) {
            this.analytic = analytic;
        }
    }

    public ViewPager pager;
    public Adapter adapter;
    public Listener listener;

    @Override
    public int layoutRes() {
        return R.layout.edge_analytic_chooser;
    }

    @Override
    public void initialize(Configuration overridingConfig) {
        super.initialize(overridingConfig);

        this.setBackgroundColor(Color.TRANSPARENT);

        pager = findViewById(R.id.scrollView);

        // number of page views to keep in the chain
        pager.setOffscreenPageLimit(5);

        // margins on sides of pages
        pager.setPageMargin(0);

        // scale and fade pages by their distance from the centre page
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                // absolute difference of this view from the primary view
                position = Math.abs(position);
                // Turns distance into a factor, e.g. 0.1 pages away gives 0.9, while 0.5 or more
                // away gives a negative or small value that the clamp below raises to 0.8.
                position = 1 - position;
                final float minPosition = 0.8f;
                final float maxPosition = 1f;
                // can only scale between [min, maxPosition]
                position = Math.max(minPosition, position);
                position = Math.min(maxPosition, position);

                // The same factor drives scale and alpha, so side pages appear 80% size and 80%
                // opaque.
                view.setScaleX(position);
                view.setScaleY(position);
                view.setAlpha(position);
            }
        });
    }

    /**
     * The listener is stored before the adapter is bound, so the handler installed by refresh can
     * already report to it.
     */
    public void setup(Listener listener, List<ItemObject> items , EdgeAnalyticManager.EdgeAnalytic selectedAnalytic) {
        this.listener = listener;
        bindAdapter(items, selectedAnalytic);
    }

    /**
     * An existing adapter is reused, so items and the selection given on later calls are ignored
     * and refresh only re-attaches the first adapter.
     */
    public void bindAdapter(List<ItemObject> items, EdgeAnalyticManager.EdgeAnalytic selectedAnalytic) {
        if (adapter == null)
            adapter = new Adapter(this, items, selectedAnalytic);
        refresh();
    }

    public void show() {
    }

    public void hide() {
    }

    public boolean isShowing() {
        return false;
    }

    /**
     * Forwards touches to the pager so a swipe anywhere on the chooser scrolls it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pager.onTouchEvent(ev);
    }

    public void refresh() {
        pager.setAdapter(adapter);

        // Clearing first keeps repeated refresh calls from stacking handlers that would each
        // notify the listener.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard against the stored position stops the non-animated jump below, and
                // reselection of the current page, from notifying the listener.
                if (position != adapter.selectedPosition) {
                    adapter.selectedPosition = position;
                    if (listener != null) {
                        listener.onEdgeAnalyticChooserItemSelected(adapter.items.get(position));
                    }
                }
            }
        });
        pager.setCurrentItem(adapter.selectedPosition, false);
    }

    /**
     * Returns null when there is no adapter or the stored position is past the end of the list,
     * for example when the list is empty and the position is 0.
     */
    public EdgeAnalyticManager.EdgeAnalytic selectedAnalytic() {
        EdgeAnalyticManager.EdgeAnalytic selectedAnalytic = null;
        if (adapter != null && adapter.selectedPosition < adapter.items.size()) {
            ItemObject itemObject = adapter.items.get(adapter.selectedPosition);
            if (itemObject != null) {
                selectedAnalytic = itemObject.analytic;
            }
        }
        return selectedAnalytic;
    }

    /**
     * Builds one card per item and resolves the initial selection from an analytic.
     */
    public class Adapter extends PagerAdapter {

        public List<ItemObject> items;
        public int selectedPosition;

        /**
         * The selection is matched by type(), so the first item with the same type wins; with no
         * match or a null analytic the first page stays selected.
         */
        public Adapter(EdgeAnalyticChooser chooser, List<ItemObject> items, EdgeAnalyticManager.EdgeAnalytic selectedAnalytic) {
            selectedPosition = 0;

            WeakReference<EdgeAnalyticChooser> wchooser = new WeakReference<>(chooser);

            this.items = items;

            if (selectedAnalytic != null) {
                for (int i = 0; i < items.size(); i++) {
                    EdgeAnalyticManager.EdgeAnalytic analytic = items.get(i).analytic;
                    if (analytic.type() == selectedAnalytic.type()) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Each page takes the full pager width.
         */
        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ItemObject itemObject = items.get(position);

            EdgeAnalyticChooserItem view = new EdgeAnalyticChooserItem(getContext());
            // initialize must run before setup, because setup colours only views that initialize
            // has looked up.
            view.initialize(null);
            view.setup(itemObject.analytic);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container,
                                int position,
                                @NonNull Object view) {
            container.removeView((View)view);
        }

        /**
         * instantiateItem returns the card itself as its key, so an identity check is enough.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view,
                                        @NonNull Object object) {
            return view == object;
        }
    }
}
