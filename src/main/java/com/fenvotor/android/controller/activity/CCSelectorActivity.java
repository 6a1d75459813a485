/*
 * The caller first stores a listener, items and params in the CCSelectorListenerManager singleton,
 * then starts this activity. The Adapter reads the items when it is built, flips each Item's
 * selected flag as rows are tapped and reports each change to the listener. In single mode a
 * selection clears the other rows, and the activity posts onBackPressed so that the screen closes
 * once the tap is handled. onBackPressed passes a copy of the items and the params to onComplete,
 * then clears the manager.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SelectorActivity;
import com.fenvotor.android.utilities.CCUtils;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick among Items handed over through CCSelectorListenerManager, in single or multi
 * selection (intent extras). Each Item keeps its own selected flag; the listener hears every tap,
 * and onComplete gets all the items and the caller's params when the screen closes. A single
 * selection closes the screen.
 */
public class CCSelectorActivity extends MainAppTemplateActivity {

    public static final String TAG = "CCSelectorActivity";
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String EXTRA_TITLE = "cc_selector_title";
    public static final String EXTRA_MULTI_SELECT = "cc_selector_multi_select";

    /**
     * One selectable row.
     */
    public static abstract class Item {
        /**
         * The source of truth for selection: reloadData rebuilds the adapter's selections from
         * this flag, and onComplete receives it.
         */
        public boolean selected;
        /**
         * setAllSelected skips rows whose flag is false.
         */
        public boolean enabled = true;

        public Item(boolean selected) {
            this.selected = selected;
        }

        public abstract String title();
    }

    public static class Items extends ArrayList<Item> {
    }

    public interface CCSelectorListener {
        /**
         * items is a new list holding the same Item objects, so their selected flags are the final
         * choices.
         */
        void onComplete(ArrayList<Item> items, HashMap<String, Object> params);

        void didSelectItem(CCIndexPath indexPath, Adapter adapter);

        void didDeselectItem(CCIndexPath indexPath, Adapter adapter);
    }

    /**
     * Hands the listener, the items and the params from the caller to the selector (or to an
     * Adapter the caller builds itself). The listener is held weakly.
     */
    public static class CCSelectorListenerManager {
        /**
         * Created lazily under the class lock. It holds one handoff at a time, so a second set
         * replaces the first caller's items and listener.
         */
        private static CCSelectorListenerManager instance = null;

        /**
         * Starts as an empty reference, so getListener returns null before the first set.
         */
        private WeakReference<CCSelectorListener> listener = new WeakReference<>(null);
        private Items items = null;
        private HashMap<String, Object> params = null;

        public static synchronized CCSelectorListenerManager getInstance() {
            if (instance == null) {
                instance = new CCSelectorListenerManager();
            }
            return instance;
        }

        /**
         * onBackPressed passes all nulls here to clear the handoff.
         */
        public synchronized void set(CCSelectorListener listener, Items items, HashMap<String, Object> params) {
            // Weak, so an open selector does not keep the calling fragment alive; a collected
            // listener simply gets no callbacks.
            this.listener = new WeakReference<>(listener);
            this.items = items;
            this.params = params;
        }

        public synchronized CCSelectorListener getListener() {
            return listener.get();
        }

        public synchronized Items getItems() {
            return items;
        }

        public synchronized HashMap<String, Object> getParams() {
            return params;
        }
    }

    /**
     * Rows of the manager's items in one section. A tap selects or deselects the item (SINGLE
     * deselects the others), then tells the manager's listener.
     */
    public static class Adapter extends CCRecyclerViewAdapter {

        public static CustomViewType SelectorCell = new CustomViewType(ViewHolder_SelectorActivity.ViewHolder.class, R.layout.cc_selector_cell);

        public static class ItemSection extends CCRecyclerViewAdapterSection {
            public ItemSection(CCRecyclerViewAdapter adapter) {
                super(adapter, 0, 0);
            }

            @Override
            public CCRecyclerViewAdapterSection makeCopy() {
                return new ItemSection(this.weakReferenceAdapter.get());
            }

            @Override
            public CustomViewType getCustomViewTypeAtPosition(int position) {
                return SelectorCell;
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindItemViewHolder(holder, position);
                ((ViewHolder_SelectorActivity.ViewHolder) holder).setup((Item) this.entries.get(position));
            }
        }

        public Adapter(RecyclerView recyclerView, SelectionMode mode) {
            super(recyclerView, mode, SelectorCell);
            // Items come from the manager at construction, so set must be called before the
            // activity is created; null items leave an empty section.
            populateWithItems(CCSelectorListenerManager.getInstance().getItems());
        }

        public void populateWithItems(Items items) {
            // Cleared first, so no entry of an earlier list stays among the selections.
            selections.clear();
            ItemSection section = new ItemSection(this);
            if (items != null) {
                section.addEntries(items);
            }
            CCAdapterSections sections = new CCAdapterSections();
            sections.add(new CCAdapterSectionRecyclerContainer(section));
            reloadSections(sections);
        }

        /**
         * The shared selections follow the items' flags again after the redraw.
         */
        @Override
        public void reloadData() {
            super.reloadData();
            for (Object entry : entriesForSection(0)) {
                if (((Item) entry).selected) {
                    selections.add(entry);
                }
            }
        }

        /**
         * Selects or deselects every row, telling the listener of each row that changes.
         */
        public void setAllSelected(boolean selected) {
            // Fetched once; if it is null, the flags still change but no one is told.
            CCSelectorListener listener = CCSelectorListenerManager.getInstance().getListener();
            java.util.List<Object> entries = entriesForSection(0);
            for (int row = 0; row < entries.size(); row++) {
                Item item = (Item) entries.get(row);
                // Example: with rows A (selected), B (not selected) and C (disabled), a call with
                // true changes only B, and only row 1 is reported.
                if (item.enabled && item.selected != selected) {
                    item.selected = selected;
                    if (listener != null) {
                        if (selected) {
                            listener.didSelectItem(CCIndexPath.indexPathForRow(row, 0), this);
                        } else {
                            listener.didDeselectItem(CCIndexPath.indexPathForRow(row, 0), this);
                        }
                    }
                }
            }
            // One reload at the end redraws all rows and rebuilds the selections from the new
            // flags.
            reloadData();
        }

        @Override
        public void didSelectItem(Object object, CCIndexPath indexPath) {
            if (object instanceof Item) {
                // In SINGLE mode every row's flag is cleared first, so only the tapped item stays
                // selected.
                if (selectionMode == SelectionMode.SINGLE) {
                    for (Object entry : entriesForSection(0)) {
                        ((Item) entry).selected = false;
                    }
                }
                ((Item) object).selected = true;
            }
            // The listener is told after the flags change, so it sees the new state through the
            // adapter.
            CCSelectorListener listener = CCSelectorListenerManager.getInstance().getListener();
            if (listener != null) {
                listener.didSelectItem(indexPath, this);
            }
            // A full redraw, since in single mode rows other than the tapped one may have changed.
            notifyDataSetChanged();
        }

        @Override
        public void didDeselectItem(Object object, CCIndexPath indexPath) {
            if (object instanceof Item) {
                ((Item) object).selected = false;
            }
            CCSelectorListener listener = CCSelectorListenerManager.getInstance().getListener();
            if (listener != null) {
                listener.didDeselectItem(indexPath, this);
            }
            notifyDataSetChanged();
        }
    }

    public Adapter adapter = null;
    public boolean multiSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView);

        Bundle extras = getIntent().getExtras();
        String title = null;
        if (extras != null) {
            // getBoolean defaults to false, so a missing extra means single selection.
            multiSelect = extras.getBoolean(EXTRA_MULTI_SELECT);
            title = extras.getString(EXTRA_TITLE);
        }
        if (title != null && title.length() > 0) {
            setTitle(" " + title);
        }

        // This anonymous subclass adds closing on single selection to the shared Adapter.
        adapter = new Adapter(recyclerView, multiSelect ? CCRecyclerViewAdapter.SelectionMode.MULTI : CCRecyclerViewAdapter.SelectionMode.SINGLE) {
            @Override
            public void didSelectItem(Object object, CCIndexPath indexPath) {
                super.didSelectItem(object, indexPath);
                if (!multiSelect) {
                    // Posted rather than called directly, so the tap, the listener call and the
                    // redraw finish before the screen closes.
                    recyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
            }
        };

        ActionBar actionBar = getActionBar();
        // With no platform action bar, the up arrow is not set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_activity_menu, menu);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow and the close item both go through onBackPressed, so either way onComplete
        // is reported.
        if (id == android.R.id.home || id == R.id.action_close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closing hands all the items, with their selected flags, to the listener.
     */
    @Override
    public void onBackPressed() {
        // A call after finishing has begun returns early, so onComplete is reported at most once
        // per close.
        if (isFinishing()) {
            return;
        }
        CCSelectorListenerManager manager = CCSelectorListenerManager.getInstance();
        CCSelectorListener listener = manager.getListener();
        Items items = manager.getItems();
        if (listener != null && items != null) {
            // The list itself is copied, but its Item objects are the same ones the rows changed.
            listener.onComplete(new ArrayList<Item>(items), manager.getParams());
        }
        // Cleared even when no listener is left, so the next selector starts from a new handoff.
        manager.set(null, null, null);
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }
}
