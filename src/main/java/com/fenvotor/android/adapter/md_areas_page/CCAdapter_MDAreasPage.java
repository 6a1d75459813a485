/*
 * Shows the settings of one motion-detection region as a list of slider rows, followed by one add,
 * delete or reset button. The constructor takes the first supported settings section from the
 * fragment, keeps the fields that the edit camera control model says meet their requirements, and
 * then appends a synthetic button field. Slider rows read the region's stored value or a default,
 * and they report each change to the fragment. When a drag ends, the fragment syncs its global
 * values from the region. The button switches the region's active state through the fragment, and
 * it won't deactivate the last active region.
 */
package com.fenvotor.android.adapter.md_areas_page;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_MDAreasPage;
import com.fenvotor.android.view.CCView;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class CCAdapter_MDAreasPage extends CCRecyclerViewAdapter {
    /**
     * Region and fragment are held weakly; once either is gone, binding does nothing.
     */
    public WeakReference<MDAreasFragment.MDAreasRegion> region;
    public WeakReference<MDAreasFragment> parent;
    
    /**
     * Both view types are registered through the super constructor; unknown field types fall back
     * to the slider cell.
     */
    public static CustomViewType MDAreasPageSliderCell = new CustomViewType(ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider.class, R.layout.md_areas_cell_slider);
    public static CustomViewType MDAreasPageButtonCell = new CustomViewType(ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button.class, R.layout.md_areas_cell_button);
    
    public static class CCDataSourceSection_MDAreasPage extends CCDataSourceSection_Title {
        public CCDataSourceSection_MDAreasPage(CCRecyclerViewAdapter adapter, String title) {
            super(adapter, title);
        }
        
        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            return new CCDataSourceSection_MDAreasPage(this.weakReferenceAdapter.get(), this.title);
        }
        
        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {
            String type = ((CameraField)this.entries.get(position)).getType();
            
            // Slider is also the default, so any type other than the button marker gets a slider
            // cell.
            CustomViewType customViewType = MDAreasPageSliderCell;
            
            if (type.equals("slider") || type.equals("slider_discrete")) {
                customViewType = MDAreasPageSliderCell;
            }
            else if (type.equals("ADD_REMOVE_BUTTON")) {
                customViewType = MDAreasPageButtonCell;
            }
            
            return customViewType;
        }
        
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindItemViewHolder(viewHolder,position);
            
            CameraField field = (CameraField)this.entries.get(position);
            CCAdapter_MDAreasPage adapter = (CCAdapter_MDAreasPage) this.weakReferenceAdapter.get();
            
            // A missing adapter, region or fragment skips binding entirely, and the row keeps its
            // previous content.
            if (adapter == null || adapter.region.get() == null || adapter.parent.get() == null) {
                return;
            }
            
            final MDAreasFragment.MDAreasRegion region = adapter.region.get();
            final MDAreasFragment fragment = adapter.parent.get();
            
            String type = field.getType();
            final String name = field.getName();
            // The identifier is the label shown, falling back to the name when null; the name is
            // the key into region data and fragment callbacks.
            String title = field.getIdentifier();
            
            if (type.equals("slider") || type.equals("slider_discrete")) {
                final ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider cell = (ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider)viewHolder;
                
                if (title == null) {
                    title = name;
                }
                
                cell.title.setText(title);
                
                String value = (String) region.data.get(name);
                
                // With no stored value for this name, the region supplies a default based on the
                // name and the field type.
                if (value == null) {
                    value = region.defaultValueForName(name,type);
                }
                
                // The previous listener is removed first, so a recycled holder's old callback
                // cannot report a change for another region or field while setAttributes applies
                // the new value.
                cell.slider.setOnSeekBarChangeListener(null);
                cell.slider.setAttributes(field,value);

                cell.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        String value = cell.slider.stringValue();
                        cell.sliderValue.setText(value);
                        fragment.onMDAreaValueChanged(region,name,value);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        fragment.syncGlobalValuesFromRegion(region);
                    }
                });
                
                // Sets the value label after setup, so it shows the bound value even if no
                // progress callback fires.
                cell.sliderValue.setText(value);
            }
            else if (type.equals("ADD_REMOVE_BUTTON")) {
                ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button cell = (ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button)viewHolder;
                
                // Label and colour follow the region's state: an active region shows Reset when it
                // is the only active one and Delete otherwise, both drawn in red; an inactive
                // region shows Add with the default border colour.
                if (region.isActive()) {
                    if (fragment.numberOfActiveRegions() <= 1) {
                        cell.button.setText(this.getContext().getResources().getString(R.string.MDAreasPage_Button_Title_Reset));
                    }
                    else {
                        cell.button.setText(this.getContext().getResources().getString(R.string.MDAreasPage_Button_Title_Delete));
                    }
                    
                    CCAdapter_MDAreasPage.setBGWith(cell.button,Color.RED,CCView.CornerRadius(),CCView.BorderWidth(),Color.RED);
                }
                else {
                    cell.button.setText(this.getContext().getResources().getString(R.string.MDAreasPage_Button_Title_Add));
                    CCAdapter_MDAreasPage.setBGWith(cell.button,CCView.BorderColor(),CCView.CornerRadius(),CCView.BorderWidth(),CCView.BorderColor());
                }

                cell.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two or more active regions plus this one active means it is deactivated;
                        // in every other case, including the lone active region under Reset,
                        // setActive(region, true) is called.
                        if (region.isActive() && fragment.numberOfActiveRegions() > 1) {
                            fragment.setActive(region,false);
                        }
                        else {
                            fragment.setActive(region,true);
                        } 
                    }
                });
            }
        }
    }
    
    /**
     * Returns the container section titled MDAreasPage from the given sections, or creates one and
     * appends it. populateDataWithSettings passes a new, empty collection, so there it always
     * creates one.
     */
    private CCDataSourceSection_MDAreasPage getSectionWithId(CCAdapterSections sections, CCAdapter_MDAreasPage adapter) {
        CCDataSourceSection_MDAreasPage dataPageSection = null;

        Iterator<CCAdapterSection> itr = sections.iterator();
        while (itr.hasNext()) {
            CCAdapterSection section = itr.next();

            if (section instanceof CCAdapterSectionRecyclerContainer) {
                CCAdapterSectionRecyclerContainer containerSection = (CCAdapterSectionRecyclerContainer) section;

                if (containerSection.getSection() instanceof CCDataSourceSection_MDAreasPage) {
                    dataPageSection = (CCDataSourceSection_MDAreasPage) containerSection.getSection();
                    if (dataPageSection.title.equals("MDAreasPage")) {
                        break;
                    }
                    else {
                        dataPageSection = null;
                    }
                }
            }
        }

        if (dataPageSection == null) {
            dataPageSection = new CCDataSourceSection_MDAreasPage(adapter, "MDAreasPage");
            sections.add(new CCAdapterSectionRecyclerContainer(dataPageSection));
        }

        return dataPageSection;
    }
    
    // app added fields that are not part of camera
    private CameraField createAddRemoveButtonData() {
        return new CameraField("ADD_REMOVE_BUTTON","ADD_REMOVE_BUTTON");
    }
    
    private void populateDataWithSettings(MDAreasFragment fragment) {
        CCAdapterSections sections = new CCAdapterSections();
        
        CCRecyclerViewAdapterSection section = getSectionWithId(sections,this);
        
        // Needs a non-empty settings list whose first element is a Section; only that first
        // section's fields are shown.
        Section settingSection = (Section) fragment.getSupportedSettings().get(0);
        
        Iterator<CameraField> itr = settingSection.getFields().iterator();
        while (itr.hasNext()) {
            CameraField field = itr.next();
            
            // Fields whose requirements are not met by the current edit camera control model get
            // no row.
            if (Model.getInstance().getEditCameraControlModel().meetsRequirements(field.getRequirements())) {
                section.addEntry(field);
            }
        }
        
        // The button entry goes last, after all camera fields, so it always shows as the final
        // row.
        section.addEntry(this.createAddRemoveButtonData());
        
        this.reloadSections(sections);
    }
    
    public CCAdapter_MDAreasPage(RecyclerView parentView, MDAreasFragment.MDAreasRegion region, MDAreasFragment parent) {
        super(parentView,MDAreasPageSliderCell,MDAreasPageButtonCell);
        
        this.region = new WeakReference<MDAreasFragment.MDAreasRegion>(region);
        this.parent = new WeakReference<MDAreasFragment>(parent);
        
        // The fragment is passed directly here rather than through the weak reference just stored.
        this.populateDataWithSettings(parent);
    }

    /**
     * Gives the button a new rounded GradientDrawable with the given fill, corner radius and
     * stroke, so the style set on one button does not affect another.
     */
    public static void setBGWith(Button button, int bgColor, float cornerRadius, int strokeSize, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeSize,strokeColor);
        button.setBackground(drawable);
    }
}
