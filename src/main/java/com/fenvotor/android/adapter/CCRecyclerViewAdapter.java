/*
 * Bridges app-level CCAdapterSections to a SectionedRecyclerViewAdapter and turns row taps into
 * selection changes. reloadSections takes the section wrapped by each
 * CCAdapterSectionRecyclerContainer and registers it with the library under its tag. Binding makes
 * the adapter the click listener. onClick reads the view's tags to tell a footer tap from a row
 * tap, then maps the adapter position to a CCIndexPath. The selection mode decides how the static
 * selections list changes before the didSelectItem or didDeselectItem hook runs. The constructors
 * link a RecyclerView, giving it a LinearLayoutManager and this adapter.
 */
package com.fenvotor.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCAssert;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;
import com.fenvotor.android.view.CCTextView;
import com.sectionedrecyclerviewadapter.CustomViewType;
import com.sectionedrecyclerviewadapter.Section;
import com.sectionedrecyclerviewadapter.SectionParameters;
import com.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import com.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply their sections and may override the empty didSelectItem, didDeselectItem and
 * didSelectFooter hooks, which the click and selection paths call.
 */
public abstract class CCRecyclerViewAdapter extends SectionedRecyclerViewAdapter implements View.OnClickListener, CCAdapterInterface {

    /**
     * In NONE, a tap leaves the selections list untouched but the select hook still runs. SINGLE
     * replaces the previous choice. MULTI toggles each tapped item, up to a cap.
     */
    public enum SelectionMode {
        NONE, SINGLE, MULTI
    }

    /**
     * Held weakly. getContext, recyclerView() and the click path read through it, and a tap is
     * dropped once the view has been cleared.
     */
    public WeakReference<RecyclerView> recyclerView;

    public SelectionMode selectionMode;

    /**
     * Static, so every adapter and section instance adds to and removes from this one list, and
     * reloadData on any adapter empties it for all of them.
     */
    public static CCWeakReferenceArrayList selections = new CCWeakReferenceArrayList();

    /**
     * The app-level model that index-path lookups, row counts and positionForItem read from. The
     * library keeps its own registered copies, which only reloadSections rebuilds.
     */
    public CCAdapterSections sections = null;

    /**
     * Header row for titled sections. Its text colour comes from the RESELLER_APP boolean
     * resource: a fixed app colour when false, the reseller theme colour when true.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public CCTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (CCTextView) itemView.findViewById(R.id.section_header_text);
            boolean isResellerApp = headerText.getResources().getBoolean(R.bool.RESELLER_APP);
            if (!isResellerApp) {
                headerText.setTextColor(CCColor.getColor(headerText.getContext(), R.color.app_menu_text_tint_color_selected));
            } else {
                headerText.setTextColor(ResellerInfoModel.getAppThemeCompatible(headerText.getContext()));
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row holders must extend this so onClick can find the holder through the TAG_VIEW_HOLDER tag,
     * and type 2 sends the tap to the row-selection path.
     */
    public static class CCRecyclerViewHolder extends RecyclerView.ViewHolder {

        public CCRecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.integer.TAG_VIEW_HOLDER, this);
            itemView.setTag(R.integer.TAG_VIEW_HOLDER_TYPE, 2);
        }

        public String getString(int resourceId) {
            return itemView.getContext().getString(resourceId);
        }
    }

    /**
     * Adapts one CCRecyclerViewAdapterSection to the CCAdapterSection interface, so every entry
     * operation reads or writes that section's own entries list.
     */
    public static class CCAdapterSectionRecyclerContainer extends CCAdapterSection {

        public CCRecyclerViewAdapterSection section;

        public CCAdapterSectionRecyclerContainer(CCRecyclerViewAdapterSection section) {
            this.section = section;
        }

        /**
         * The section's makeCopy builds the copy and then gets the old entries. Because this goes
         * through the section's addEntries, any selected CCSelectorActivity.Item among them is
         * added to the shared selections again.
         */
        public CCAdapterSectionRecyclerContainer(CCAdapterSectionRecyclerContainer oldContainer) {
            this.section = oldContainer.section.makeCopy();
            this.section.addEntries(oldContainer.entries());
        }

        @Override
        public void addEntry(Object o) {
            this.section.addEntry(o);
        }

        @Override
        public <T> void removeEntries(@Nullable List<? extends T> entries) {
            // A null list is ignored here instead of being passed on to the section's removeAll.
            if (entries == null) {
                return;
            }
            this.section.removeEntries(entries);
        }

        @Override
        public void removeEntry(@NotNull Object item) {
            this.section.removeEntry(item);
        }

        @Override
        public <T> void addEntries(@Nullable List<? extends T> entries) {
            // A null list is ignored here because the section's addEntries would call addAll on
            // it.
            if (entries == null) {
                return;
            }
            this.section.addEntries(entries);
        }

        @Override
        public void clearEntries() {
            // Clears the list in place. The library sees the new size through getContentItemsTotal
            // only after the next notify call.
            this.section.entries.clear();
        }

        @Override
        public int objectCount() {
            return this.section.entries.size();
        }

        @Override
        @Nullable
        public Object objectAtIndex(int index) {
            return this.section.entries.get(index);
        }

        @Override
        @Nullable
        public Object get(int index) {
            return this.section.entries.get(index);
        }

        @Override
        public boolean containsObject(@Nullable Object object) {
            // Matches by reference (==), unlike positionForItem, which uses equals through
            // indexOf.
            List<Object> entries = this.entries();
            if (entries != null) {
                for (Object entryObject : entries) {
                    if (entryObject == object) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        @Nullable
        public List<Object> entries() {
            // Returns the section's live list, so a caller that changes it changes the displayed
            // data.
            return this.section.entries;
        }

        public CCRecyclerViewAdapterSection getSection() {
            return this.section;
        }

    }

    /**
     * Base for one library section. It keeps its rows in entries and reaches its adapter only
     * through a weak reference. Several methods fall back to a null context or an empty string
     * once that adapter is gone.
     */
    public static abstract class CCRecyclerViewAdapterSection extends StatelessSection {

        public WeakReference<CCRecyclerViewAdapter> weakReferenceAdapter;

        public List<Object> entries = new ArrayList<>();

        public String getTag() {
            return null;
        }

        public abstract CCRecyclerViewAdapterSection makeCopy();

        public CustomViewType getCustomViewTypeAtPosition(int position) {
            return null;
        }

        public CCRecyclerViewAdapterSection(CCRecyclerViewAdapter adapter, int headerLayoutId, int footerLayoutId) {

            // Header and footer layouts come from the caller and are always inflated. Visibility
            // is handled later by giving the row zero height.
            super(new SectionParameters.Builder(0).headerResourceId(headerLayoutId).footerResourceId(footerLayoutId).build());
            this.weakReferenceAdapter = new WeakReference<>(adapter);
        }

        public <T> void addEntries(List<T> entries) {
            // Entries are appended before the selection scan, so they stay in the list even if the
            // scan throws.
            this.entries.addAll(entries);
             // Each entry is cast to CCSelectorActivity.Item and added to selections when its
             // selected flag is set. The first entry that is not an Item throws, and that ends the
             // scan: earlier selected Items stay recorded and later ones are skipped.
             try {
                 for (int i = 0; i < entries.size(); i++) {
                     CCSelectorActivity.Item itemList = (CCSelectorActivity.Item) entries.get(i);
                     if (itemList.selected) {
                         selections.add(entries.get(i));
                     }
                 }
                 } catch (Exception e) {
                 e.printStackTrace();
             }
        }

        public void addEntry(Object entry) {
            this.entries.add(entry);
        }

        public void addEntry(Object entry, boolean selected) {
            addEntry(entry);
            // The entry is always added to the list, but it is recorded as selected only while the
            // adapter is still alive.
            if (selected && this.weakReferenceAdapter.get() != null) {
                CCRecyclerViewAdapter adapter = this.weakReferenceAdapter.get();
                selections.add(entry);
            }
        }

        public void removeEntry(Object entry) {
            this.entries.remove(entry);
        }

        public <T> void removeEntries(List<T> entries) {
            this.entries.removeAll(entries);
        }

        /**
         * Compares by reference (==), so an equal but distinct object is not found.
         */
        public boolean contains(Object obj) {
            boolean returnValue = false;
            for (int i = 0; i < this.entries.size(); i++) {
                if (entries.get(i) == obj) {
                    returnValue = true;
                    break;
                }
            }
            return returnValue;
        }

        public Object get(int listPosition) {
            return entries.get(listPosition);
        }

        @Nullable
        public List<Object> selectedObjects() {
            // Returns the whole shared selections list, not only this section's entries.
            CCRecyclerViewAdapter adapter = this.weakReferenceAdapter.get();
            return selections.getAll();
        }

        @Override
        public int getContentItemsTotal() {
            return this.entries.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates the section's custom view type for this row to the adapter to get the int
            // key. The default getCustomViewTypeAtPosition returns null.
            return weakReferenceAdapter.get().getCustomViewTypeKey(this.getCustomViewTypeAtPosition(position));
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);
            // A hidden header is still bound and still takes an adapter position. It is collapsed
            // to zero height instead of being removed.
            if (!this.shouldShowHeader()) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                holder.itemView.setLayoutParams(params);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
            CCRecyclerViewAdapter adapter = this.weakReferenceAdapter.get();
            // Routes row taps to the adapter's onClick. The tap is handled only if the holder also
            // carries the tags set by CCRecyclerViewHolder.
            if (adapter != null) {
                holder.itemView.setOnClickListener(this.weakReferenceAdapter.get());
            }
        }

        public String getStringResource(int resourceId) {
            // Without a live adapter and context, this returns an empty string instead of
            // resolving the resource.
            String string = "";
            Context context = this.getContext();
            if (context != null) {
                string = context.getResources().getString(resourceId);
            }
            return string;
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindFooterViewHolder(holder);
            // A hidden footer is collapsed like a hidden header. A shown footer is tagged with
            // type 1, so onClick calls didSelectFooter.
            if (!this.shouldShowFooter()) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                holder.itemView.setLayoutParams(params);
            } else {
                CCRecyclerViewAdapter adapter = this.weakReferenceAdapter.get();
                if (adapter != null) {
                    holder.itemView.setTag(R.integer.TAG_VIEW_HOLDER, holder);
                    holder.itemView.setTag(R.integer.TAG_VIEW_HOLDER_TYPE, 1);
                    holder.itemView.setOnClickListener(adapter);
                }
            }
        }

        public boolean shouldShowHeader() {
            return true;
        }

        public boolean shouldShowFooter() {
            return true;
        }

        public Context getContext() {
            Context context = null;
            // Reads the context through the adapter's RecyclerView. The result is null once the
            // adapter has been collected.
            if (this.weakReferenceAdapter.get() != null) {
                context = this.weakReferenceAdapter.get().getContext();
            }
            return context;
        }
    }

    /**
     * Section with a localized title header and no visible footer. Its title also serves as the
     * tag the library registers it under.
     */
    public static abstract class CCDataSourceSection_Title extends CCRecyclerViewAdapterSection {

        public String title;

        public CCDataSourceSection_Title(CCRecyclerViewAdapter adapter, String title) {
            super(adapter, R.layout.section_header, R.layout.section_footer);
            this.title = title;
        }

        @Override
        public boolean shouldShowFooter() {
            return false;
        }

        @Override
        public boolean shouldShowHeader() {
            // The header is shown only when the title is non-null and the localizer returns
            // something other than the raw title. For example, if the label for title "Cameras"
            // comes back as "Cameras", the header is collapsed.
            String localizedTitle = CCFieldNameLocalizer.getSectionLabel(Model.getInstance().getContext(), title, null);
            return this.title != null && !localizedTitle.equals(this.title);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder castedHolder = (HeaderViewHolder) holder;
                // Uses the holder's own context for the label, while shouldShowHeader uses the
                // Model singleton's context.
                String localizedTitle = CCFieldNameLocalizer.getSectionLabel(holder.itemView.getContext(), this.title, null);
                castedHolder.headerText.setText(localizedTitle);
            } else {
                CCAndroidLog.DEBUG_LOG("Something Went Wrong with binding CCRecycler View Adapter");
            }
        }

        @Override
        public String getTag() {
            // reloadSections registers the section under this title, and updateItemAtIndexPath
            // uses it to address the section.
            return this.title;
        }
    }

    /**
     * Rows can be tapped, but in NONE mode no item is ever recorded as selected.
     */
    public CCRecyclerViewAdapter(RecyclerView recyclerViewToLink, CustomViewType... customViewTypes) {
        this(recyclerViewToLink, SelectionMode.NONE, customViewTypes);
    }


    public CCRecyclerViewAdapter(RecyclerView recyclerViewToLink, SelectionMode mode, CustomViewType... customViewTypes) {
        super(customViewTypes);
        this.selectionMode = mode;

        // Links the view during construction, so getContext and recyclerView() work right after
        // the constructor returns.
        this.onCreateView(recyclerViewToLink);

    }

    /**
     * Skips any section that is not a CCAdapterSectionRecyclerContainer, so such sections never
     * reach the library. An empty list is returned for null input.
     */
    private List<CCRecyclerViewAdapterSection> createInternalSections(@Nullable CCAdapterSections adapterSections) {
        List<CCRecyclerViewAdapterSection> internalSections = new ArrayList<>();
        if (adapterSections == null) {
            return internalSections;
        }
        for (CCAdapterSection adapterSection : adapterSections) {
            if (adapterSection instanceof CCAdapterSectionRecyclerContainer) {
                CCAdapterSectionRecyclerContainer adapterSectionRecyclerContainer = (CCAdapterSectionRecyclerContainer) adapterSection;
                internalSections.add(adapterSectionRecyclerContainer.getSection());
            }
        }
        return internalSections;
    }

    @Override
    public void setSections(CCAdapterSections newSections) {
        // Only swaps the model. Neither the library's registered sections nor the view are
        // refreshed, so reloadSections is the path that redraws.
        this.sections = newSections;
    }


    public void onCreateView(RecyclerView recyclerViewToLink) {
        if (recyclerViewToLink != null) {
            // Turning off change animations makes notifyItemChanged redraw a row in place, without
            // a cross-fade.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) CCObjectUtil.uncheckedCast(recyclerViewToLink.getItemAnimator());
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(false);
            }
            // Relinking the same view is a no-op. A different view gets a fresh vertical
            // LinearLayoutManager and this adapter.
            if (this.recyclerView == null || this.recyclerView.get() != recyclerViewToLink) {
                this.recyclerView = new WeakReference<RecyclerView>(recyclerViewToLink);
                LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerViewToLink.getContext());
                recyclerViewToLink.setLayoutManager(layoutManager);
                recyclerViewToLink.setAdapter(this);
            }
        }
    }

    /**
     * The row is refreshed within the section at the path's section index.
     */
    public void updateItemAtIndexPath(CCIndexPath indexPath) {
        if (indexPath == null) {
            return;
        }
        // Only container sections can be refreshed. The library finds the section by its tag, and
        // the row index is passed through unchanged.
        CCAdapterSection adapterSection = this.sectionAtIndex(indexPath.getSection());
        if (adapterSection instanceof CCAdapterSectionRecyclerContainer) {
            this.notifyItemChangedInSection(((CCAdapterSectionRecyclerContainer) adapterSection).getSection().getTag(), indexPath.getRow());
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a TAG_VIEW_HOLDER tag, such as headers, are ignored. Type 1 marks a shown
        // footer, and type 2 marks a CCRecyclerViewHolder row.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(R.integer.TAG_VIEW_HOLDER);
        if (holder != null) {
            int type = (Integer) v.getTag(R.integer.TAG_VIEW_HOLDER_TYPE);
            switch (type) {
                case 1:
                    didSelectFooter();
                    break;
                case 2:
                    onClickAtAdapterPosition(holder.getAdapterPosition());
                    break;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
    }

    private void onClickAtAdapterPosition(int position) {
        // The index path may be null if the position no longer maps to a section.
        // doClickItemAtIndexPath then returns early.
        CCIndexPath indexPath = indexPathForPosition(position);
        doClickItemAtIndexPath(indexPath, true);
    }

    @Override
    public void didSelectFooter() {
    }

    private CCIndexPath indexPathForPosition(int position) {

        // The library turns a flat adapter position into a section index and a row within that
        // section. Note that indexPathForRow takes the row first and the section second.
        Section section = this.getSectionForPosition(position);
        CCIndexPath indexPath = null;
        if (section != null) {
            int sectionPosition = this.getSectionPosition(section);
            int itemSectionPosition = this.getPositionInSection(position);
            indexPath = CCIndexPath.indexPathForRow(itemSectionPosition, sectionPosition);
        }
        return indexPath;
    }

    private void deselectItem(RecyclerView recyclerViewToDeselectFrom, Object selectedObject, CCIndexPath indexPath, boolean shouldCallDelegateMethod) {
        // In NONE mode nothing is removed, but the delegate is still told about the deselection
        // when asked.
        switch (this.selectionMode) {
            case NONE:
                break;
            case SINGLE:
            case MULTI:
                selections.remove(selectedObject);
                break;
        }
        if (shouldCallDelegateMethod) {
            this.didDeselectItem(selectedObject, indexPath);
        }
    }

    private void selectItem(RecyclerView recyclerViewToSelectFrom, Object selectedObject, CCIndexPath indexPath, boolean shouldCallDelegateMethod) {
        // In NONE mode nothing is recorded, but didSelectItem still runs when asked, so subclasses
        // can react to taps.
        switch (this.selectionMode) {
            case NONE:
                break;
            case SINGLE:
            case MULTI:
                selections.add(selectedObject);
                break;
        }
        if (shouldCallDelegateMethod) {
            this.didSelectItem(selectedObject, indexPath);
        }
    }

    private void doClickItemAtIndexPath(CCIndexPath indexPath, boolean shouldCallDelegateMethod) {
        // A tap does nothing when the view is gone, the path is null, or the model has no object
        // at that path.
        RecyclerView recyclerView = recyclerView();
        if (recyclerView == null) {
            return;
        }
        if (indexPath == null) {
            return;
        }
        Object selectedObject = objectAtIndexPath(indexPath);
        if (selectedObject == null) {
            return;
        }

        // Each mode either returns early after its own change or falls through to selectItem. NONE
        // takes the default branch and reaches selectItem with no list change.
        switch (this.selectionMode) {

            case SINGLE:
                Log.e("cameraGroup=>", "single=>");
                // Tapping the item that is already chosen leaves the selection as it is. SINGLE
                // never toggles an item off.
                if (selections.contains(selectedObject)) {
                    return;
                }
                // The previous choice is taken as the first entry of the shared list. The deselect
                // callback receives the old item's index path.
                Object previouslySelectedObject = selections.get(0);
                if (previouslySelectedObject != null) {

                    // The old item's path is looked up in this adapter's model. It is null if the
                    // item belongs to another adapter sharing the static list.
                    deselectItem(recyclerView, previouslySelectedObject, positionForItem(previouslySelectedObject), shouldCallDelegateMethod);

                }
                break;

            case MULTI:
                Log.e("cameraGroup=>", "multi=>");
                // At most 50 items may be selected; already selected items can still be deselected
                if (selections.size() >= 50 && !selections.contains(selectedObject)) {
                    Toast.makeText(getContext(), "You have already added 50 Camera please deselect first then add new Camera in this group", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In MULTI, a second tap on a selected item deselects it and skips selectItem, so
                // each tap toggles.
                if (selections.contains(selectedObject)) {
                    deselectItem(recyclerView, selectedObject, indexPath, shouldCallDelegateMethod);
                    return;
                }

                break;
            default:
                Log.e("cameraGroup=>", "defualt=>");
                break;
        }
        // Reached by NONE, by SINGLE after the old item is cleared, and by MULTI for a new item
        // under the cap.
        selectItem(recyclerView, selectedObject, indexPath, shouldCallDelegateMethod);
    }

    private Object objectAtIndexPath(CCAdapterSections sections, CCIndexPath indexPath) {

        // Bounds are checked against the model, so a stale or out-of-range path gives null instead
        // of an exception.
        if (sections == null || indexPath == null || indexPath.getSection() >= sections.size()) {
            return null;
        }

        CCAdapterSection section = sections.get(indexPath.getSection());
        if (section == null || indexPath.getRow() >= section.objectCount()) {
            return null;
        }

        return section.objectAtIndex(indexPath.getRow());
    }

    @Override
    @Nullable
    public CCIndexPath positionForItem(@Nullable Object item) {
        int numberOfSections = this.getSectionCount();
        for (int i = 0; i < numberOfSections; i++) {
            CCAdapterSection adapterSection = this.sectionAtIndex(i);
            if (adapterSection != null) {
                List<Object> objects = adapterSection.entries();
                if (objects != null) {
                    int itemIndex = objects.indexOf(item);
                    if (itemIndex >= 0) {
                        return CCIndexPath.indexPathForRow(itemIndex, i);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean containsObject(@Nullable Object object) {
        // Checks by equals across all sections, unlike the container's reference check.
        CCIndexPath indexPath = this.positionForItem(object);
        return indexPath != null;
    }

    @Override
    public void selectItem(@Nullable Object object, boolean shouldCallDelegateMethod) {
        // Objects not found in any section are ignored, and the delegate is not called.
        CCIndexPath indexPath = this.positionForItem(object);
        if (indexPath == null) {
            return;
        }
        this.selectItem(this.recyclerView(), object, indexPath, shouldCallDelegateMethod);
    }


    @Override
    public void deselectItem(@Nullable Object object, boolean shouldCallDelegateMethod) {
        CCIndexPath indexPath = this.positionForItem(object);
        if (indexPath == null) {
            return;
        }
        deselectItem(this.recyclerView(), object, indexPath, shouldCallDelegateMethod);
    }

    @Override
    public void didSelectItem(@Nullable Object object, @Nullable CCIndexPath indexPath) {
    }


    @Override
    public void didDeselectItem(@Nullable Object object, @Nullable CCIndexPath indexPath) {
    }

    @Override
    @Nullable
    public CCAdapterSection sectionAtIndex(int sectionPosition) {
        // Returns the stored container itself, not a copy, so changes made through it reach the
        // live data.
        return this.sectionAtIndex(sectionPosition, false);
    }

    @Override
    @Nullable
    public List<Object> entriesForSection(int section) {
        List<Object> items = new ArrayList<>();
        // Returns a new list holding the section's entries, so changing the result leaves the
        // model unchanged. An out-of-range index gives an empty list.
        if (sections != null && section < sections.size()) {
            CCAdapterSectionRecyclerContainer adapterSectionMessageContainer = (CCAdapterSectionRecyclerContainer) sections.get(section);

            if (adapterSectionMessageContainer != null) {
                items.addAll(adapterSectionMessageContainer.section.entries);
            }

        }

        return items;
    }

    @Override
    @Nullable
    public CCAdapterSection sectionAtIndex(int sectionPosition, boolean copy) {
        CCAdapterSectionRecyclerContainer sectionMessageContainer = null;
        if (this.sections != null && sectionPosition < this.getSectionCount()) {
            sectionMessageContainer = (CCAdapterSectionRecyclerContainer) this.sections.get(sectionPosition);
        }
        // A copy holds a new section from makeCopy with the same entries. As the copy constructor
        // shows, building it re-adds selected Items to the shared list.
        if (sectionMessageContainer != null && copy) {
            sectionMessageContainer = new CCAdapterSectionRecyclerContainer(sectionMessageContainer);
        }
        return sectionMessageContainer;
    }

    @Override
    public int getSectionCount() {
        int sectionCount = 0;
        if (this.sections != null) {
            sectionCount = this.sections.size();
        }
        return sectionCount;
    }

    @Override
    public int getRowCountForSection(int sectionPosition) {

        int rowCount = 0;
        // Counts the model's entries for the section. The library rows (header and footer) are not
        // included.
        if (this.sections != null && sectionPosition < this.getSectionCount()) {
            CCAdapterSection sectionMessageContainer = this.sections.get(sectionPosition);
            List<Object> objects = sectionMessageContainer.entries();
            if (objects != null) {
                rowCount = objects.size();
            }
        }
        return rowCount;
    }

    @Override
    public void reloadData() {
        // Empties the static list, so selections held by every adapter are dropped, and then
        // redraws everything.
        selections.clear();
        this.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public Map<String, Object> updateSections(@Nullable CCAdapterSections newSections) {
        CCAssert.NEEDS_IMPLEMENTATION();
        return null;
    }

    public void clear() {
        // Replacing the model with an empty section set removes all library sections.
        this.reloadSections(new CCAdapterSections());
        this.notifyDataSetChanged();
    }

    @Override
    public void reloadSections(@Nullable CCAdapterSections newSections) {

        // Unregisters all library sections before registering the new ones, so sections from the
        // previous model do not remain.
        this.removeAllSections();
        this.sections = new CCAdapterSections();
        this.sections = newSections;
        List<CCRecyclerViewAdapterSection> adapterSections = this.createInternalSections(newSections);
        for (CCRecyclerViewAdapterSection section : adapterSections) {
            // Registers each section under its getTag value. That same value is later used by
            // notifyItemChangedInSection.
            this.addSection(section.getTag(), section);
        }

        this.notifyDataSetChanged();
    }

    public Context getContext() {
        // Returns null once the linked RecyclerView has been collected.
        return recyclerView.get() != null ? recyclerView.get().getContext() : null;
    }

    @Override
    @Nullable
    public CCAdapterSections getSections() {
        return this.sections;
    }

    @Override
    @Nullable
    public Object objectAtIndexPath(@Nullable CCIndexPath indexPath) {
        return objectAtIndexPath(this.getSections(), indexPath);
    }

    public String getStringResource(int resourceId) {
        Context context = getContext();
        // Without a context, this returns an empty string instead of resolving the resource.
        return context != null ? context.getString(resourceId) : "";
    }

    public RecyclerView recyclerView() {
        // May return null after the linked view has been collected. Callers such as
        // doClickItemAtIndexPath check for this.
        return recyclerView.get();
    }

}
