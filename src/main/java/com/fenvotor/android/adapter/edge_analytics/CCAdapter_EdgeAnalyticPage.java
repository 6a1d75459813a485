/*
 * Lists the editable fields of one edge analytic as a sectioned RecyclerView, one page at a time.
 * Page index 0 or below shows the analytic's own fields, and a higher index shows the fields of
 * the first AREA field for zone pageIndex - 1. The constructor stores the page state and then
 * calls populate. Populate fills a single section with the fields whose type has a cell layout,
 * and the section then picks a cell type per field and hands each cell the field, its area context
 * and the parent fragment.
 */
package com.fenvotor.android.adapter.edge_analytics;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_EdgeAnalyticPage;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class CCAdapter_EdgeAnalyticPage extends CCRecyclerViewAdapter {
    /**
     * The fragment is handed to every bound cell through setup, so cells can reach it without
     * keeping it alive.
     */
    public WeakReference<EdgeAnalyticFragment> parent;
    /**
     * Held weakly, so pageFields yields null and binding skips the area lookup once the analytic
     * has been collected.
     */
    public WeakReference<EdgeAnalyticManager.EdgeAnalytic> analytic;
    /**
     * Page 0 or below means the analytic's top-level fields; page n above 0 means zone n - 1 of
     * the first AREA field.
     */
    public int pageIndex;
    
    /**
     * Each view type pairs a view holder class with its layout, and all four are registered
     * through the super constructor; the section's getCustomViewTypeAtPosition hands these same
     * instances back.
     */
    public static CustomViewType ButtonCell = new CustomViewType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Button.class, R.layout.edge_analytic_cell_button);
    public static CustomViewType SliderCell = new CustomViewType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Slider.class, R.layout.edge_analytic_cell_slider);
    public static CustomViewType ToggleCell = new CustomViewType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Toggle.class, R.layout.edge_analytic_cell_toggle);
    public static CustomViewType SelectorCell = new CustomViewType(ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell_Selector.class, R.layout.edge_analytic_cell_selector);

    /**
     * Selector row that keeps the option being offered together with the field it belongs to, that
     * field's parent and a position.
     */
    public static class EdgeAnalyticSelectorItem extends CCSelectorActivity.Item {
        public EdgeAnalyticManager.EdgeAnalyticField parentField;
        public EdgeAnalyticManager.EdgeAnalyticField optionField;
        public EdgeAnalyticManager.EdgeAnalyticField field;
        public int index;

        public EdgeAnalyticSelectorItem(boolean selected, EdgeAnalyticManager.EdgeAnalyticField optionField, EdgeAnalyticManager.EdgeAnalyticField field, EdgeAnalyticManager.EdgeAnalyticField parentField, int index) {
            super(selected);

            this.optionField = optionField;
            this.field = field;
            this.parentField = parentField;
            this.index = index;
        }

        @Override
        public String title() {
            // Rows with no option field have a null title.
            return this.optionField != null ? this.optionField.title() : null;
        }
    }
    
    /**
     * Single section that maps each analytic field to a cell type and binds it with the page's
     * area and zone context.
     */
    public static class CCDataSourceSection_EdgeAnalyticPage extends CCDataSourceSection_Title {
        public CCDataSourceSection_EdgeAnalyticPage(CCRecyclerViewAdapter adapter, String title) {
            super(adapter, title);
        }
        
        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            // Built from the adapter and title only; no entries are passed in.
            return new CCDataSourceSection_EdgeAnalyticPage(this.weakReferenceAdapter.get(), this.title);
        }
        
        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {
            EdgeAnalyticManager.EdgeAnalyticField field = (EdgeAnalyticManager.EdgeAnalyticField)this.entries.get(position);
            
            CustomViewType customViewType = null;
            
            // The types that get a cell here must match the filter in populate; a type accepted
            // there but missing here would get a null view type.
            switch (field.fieldType()) {
                case BUTTON:
                    customViewType = CCAdapter_EdgeAnalyticPage.ButtonCell;
                    break;
                case RANGE:
                case ORDERED_LIST:
                    customViewType = CCAdapter_EdgeAnalyticPage.SliderCell;
                    break;
                case CHECKBOX:
                    customViewType = CCAdapter_EdgeAnalyticPage.ToggleCell;
                    break;
                case LIST:
                case LIST_MULTI_SELECT:
                    customViewType = CCAdapter_EdgeAnalyticPage.SelectorCell;
                    break;
                default:
                    break;
            }
            
            return customViewType;
        }
        
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindItemViewHolder(viewHolder,position);
            
            EdgeAnalyticManager.EdgeAnalyticField field = (EdgeAnalyticManager.EdgeAnalyticField)this.entries.get(position);
            CCAdapter_EdgeAnalyticPage adapter = (CCAdapter_EdgeAnalyticPage) this.weakReferenceAdapter.get();
            
            try {
                ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell cell = (ViewHolder_EdgeAnalyticPage.EdgeAnalyticPageView_Cell)viewHolder;
                EdgeAnalyticManager.EdgeAnalyticField fieldArea = null;
                int zoneIndex = 0;
                
                // On a zone page the cell also gets the AREA field and a zero-based zone index,
                // for example pageIndex 3 gives zoneIndex 2; on page 0 fieldArea stays null and
                // zoneIndex stays 0.
                if (adapter.pageIndex > 0) {
                    EdgeAnalyticManager.EdgeAnalytic analytic = adapter.analytic.get();

                    if (analytic != null) {
                        fieldArea = analytic.firstFieldWithType(EdgeAnalyticManager.EdgeAnalyticFieldType.AREA);
                        zoneIndex = adapter.pageIndex - 1;
                    }
                }
                
                cell.setup(field,fieldArea,zoneIndex,adapter.parent);
                cell.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            catch (Exception e) {
                CCAndroidLog.e(CCDataSourceSection_EdgeAnalyticPage.class.getSimpleName(),"onBindItemViewHolder",e);
            }
        }
    }
    
    /**
     * Returns the container section titled EdgeAnalyticPage from the given sections, or creates
     * one and appends it. Populate passes a freshly made collection, so there the section is
     * always new.
     */
    private CCDataSourceSection_EdgeAnalyticPage getSectionWithId(CCAdapterSections sections, CCAdapter_EdgeAnalyticPage adapter) {
        CCDataSourceSection_EdgeAnalyticPage analyticPageSection = null;

        Iterator<CCAdapterSection> itr = sections.iterator();
        while (itr.hasNext()) {
            CCAdapterSection section = itr.next();

            if (section instanceof CCAdapterSectionRecyclerContainer) {
                CCAdapterSectionRecyclerContainer containerSection = (CCAdapterSectionRecyclerContainer) section;

                if (containerSection.getSection() instanceof CCDataSourceSection_EdgeAnalyticPage) {
                    analyticPageSection = (CCDataSourceSection_EdgeAnalyticPage) containerSection.getSection();
                    // A matching section type with a different title is cleared so the loop keeps
                    // searching.
                    if (analyticPageSection.title.equals("EdgeAnalyticPage")) {
                        break;
                    }
                    else {
                        analyticPageSection = null;
                    }
                }
            }
        }

        if (analyticPageSection == null) {
            analyticPageSection = new CCDataSourceSection_EdgeAnalyticPage(adapter, "EdgeAnalyticPage");
            sections.add(new CCAdapterSectionRecyclerContainer(analyticPageSection));
        }

        return analyticPageSection;
    }
    
    /**
     * Returns null when the analytic has been collected or a zone page has no AREA field.
     */
    private List<EdgeAnalyticManager.EdgeAnalyticField> pageFields() {
        List<EdgeAnalyticManager.EdgeAnalyticField> list = null;
        EdgeAnalyticManager.EdgeAnalytic analytic = this.analytic.get();
        
        if (analytic != null) {
            if (this.pageIndex <= 0) {
                list = analytic.fields();
            }
            else {
                EdgeAnalyticManager.EdgeAnalyticField_Area fieldArea = (EdgeAnalyticManager.EdgeAnalyticField_Area)analytic.firstFieldWithType(EdgeAnalyticManager.EdgeAnalyticFieldType.AREA);
                if (fieldArea != null) {
                    list = fieldArea.fieldsForZoneIndex(this.pageIndex - 1);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Rebuilds everything from scratch: a new sections set, one section, the page's supported
     * fields in their original order, and then a reload.
     */
    private void populate() {
        CCAdapterSections sections = new CCAdapterSections();
        CCRecyclerViewAdapterSection section = this.getSectionWithId(sections,this);

        Iterator<EdgeAnalyticManager.EdgeAnalyticField> itr = this.pageFields().iterator();
        while (itr.hasNext()) {
            EdgeAnalyticManager.EdgeAnalyticField field = itr.next();

            boolean validField = false;
            // Only field types that getCustomViewTypeAtPosition maps to a cell are added; any
            // other type is skipped and gets no row.
            switch (field.fieldType()) {
                case LIST_MULTI_SELECT:
                case BUTTON:
                case LIST:
                case RANGE:
                case ORDERED_LIST:
                case CHECKBOX:
                    validField = true;
                    break;
                default:
                    break;
            }

            if (validField) {
                section.addEntry(field);
            }
        }

        this.reloadSections(sections);
    }

    public CCAdapter_EdgeAnalyticPage(RecyclerView parentView, WeakReference<EdgeAnalyticFragment> parent, EdgeAnalyticManager.EdgeAnalytic analytic, int pageIndex) {
        super(parentView,ButtonCell,SliderCell,ToggleCell,SelectorCell);

        // The page state has to be assigned before populate, which reads analytic and pageIndex.
        this.parent = parent;
        this.analytic = new WeakReference<EdgeAnalyticManager.EdgeAnalytic>(analytic);
        this.pageIndex = pageIndex;
        
        this.populate();
    }
}
