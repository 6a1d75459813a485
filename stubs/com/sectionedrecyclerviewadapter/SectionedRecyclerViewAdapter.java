// Stand-in for com.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (a sectioned RecyclerView adapter that
// no registry serves): lays out its sections in the order added, each as [header] rows [footer], and creates each
// row's holder from the section (header, footer, own item layout) or from the CustomViewType that the row names.
package com.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A section's view types are its key plus one of these; keys are never reused, so recycled holders stay valid. */
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;
    /**
     * Each section gets three view types here: header, footer and its own item layout. The library
     * reserves six per section, adding loading, failed and empty rows, so sections here never show
     * those states.
     */
    private static final int TYPES_PER_SECTION = 3;

    /** Custom view types take the keys -2, -3, ... (-1 is RecyclerView's "no type"). */
    private static final int FIRST_CUSTOM_KEY = -2;

    private final CustomViewType[] customViewTypes;
    private final List<String> tags = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();
    private final List<Integer> sectionKeys = new ArrayList<>();
    private int nextSectionKey = 0;

    public SectionedRecyclerViewAdapter(CustomViewType... customViewTypes) {
        this.customViewTypes = customViewTypes != null ? customViewTypes : new CustomViewType[0];
    }

    /** The view type of a CustomViewType given to the constructor (by instance), else Section.SECTION_ITEM_VIEW_TYPE. */
    public int getCustomViewTypeKey(CustomViewType customViewType) {
        for (int i = 0; i < customViewTypes.length; i++) {
            if (customViewTypes[i] == customViewType) {
                return FIRST_CUSTOM_KEY - i;
            }
        }
        return Section.SECTION_ITEM_VIEW_TYPE;
    }

    public void addSection(String tag, Section section) {
        tags.add(tag);
        sections.add(section);
        sectionKeys.add(nextSectionKey);
        nextSectionKey += TYPES_PER_SECTION;
    }

    public void removeAllSections() {
        tags.clear();
        sections.clear();
        sectionKeys.clear();
    }

    public Section getSectionForPosition(int position) {
        int index = sectionIndexForPosition(position);
        return index >= 0 ? sections.get(index) : null;
    }

    /** The index of the section among those added. */
    public int getSectionPosition(Section section) {
        return sections.indexOf(section);
    }

    /** The row within its section of an adapter position (-1 for a header). */
    public int getPositionInSection(int position) {
        int index = sectionIndexForPosition(position);
        return position - sectionStart(index) - (sections.get(index).hasHeader() ? 1 : 0);
    }

    /** Rebinds a row of the first section added with this tag. */
    public void notifyItemChangedInSection(String tag, int position) {
        int index = tags.indexOf(tag);
        if (index >= 0) {
            notifyItemChanged(sectionStart(index) + (sections.get(index).hasHeader() ? 1 : 0) + position);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = sectionIndexForPosition(position);
        Section section = sections.get(index);
        int key = sectionKeys.get(index);
        int offset = position - sectionStart(index);
        if (section.hasHeader() && offset == 0) {
            return key + HEADER;
        }
        if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) {
            return key + FOOTER;
        }
        int viewType = section.getItemViewType(offset - (section.hasHeader() ? 1 : 0));
        return viewType == Section.SECTION_ITEM_VIEW_TYPE ? key + ITEM : viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType <= FIRST_CUSTOM_KEY) {
            CustomViewType customViewType = customViewTypes[FIRST_CUSTOM_KEY - viewType];
            return newHolder(customViewType.holderClass, inflater.inflate(customViewType.layoutRes, parent, false));
        }
        Section section = sections.get(sectionKeys.indexOf(viewType - viewType % TYPES_PER_SECTION));
        switch (viewType % TYPES_PER_SECTION) {
            case HEADER:
                return section.getHeaderViewHolder(inflater.inflate(section.headerResourceId, parent, false));
            case FOOTER:
                return section.getFooterViewHolder(inflater.inflate(section.footerResourceId, parent, false));
            default:
                return section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = sectionIndexForPosition(position);
        Section section = sections.get(index);
        int offset = position - sectionStart(index);
        if (section.hasHeader() && offset == 0) {
            section.onBindHeaderViewHolder(holder);
        } else if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) {
            section.onBindFooterViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, offset - (section.hasHeader() ? 1 : 0));
        }
    }

    private int sectionIndexForPosition(int position) {
        int start = 0;
        for (int i = 0; i < sections.size() && position >= 0; i++) {
            int total = sections.get(i).getSectionItemsTotal();
            if (position < start + total) {
                return i;
            }
            start += total;
        }
        return -1;
    }

    private int sectionStart(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += sections.get(i).getSectionItemsTotal();
        }
        return start;
    }

    private static RecyclerView.ViewHolder newHolder(Class<? extends RecyclerView.ViewHolder> holderClass, View view) {
        try {
            Constructor<? extends RecyclerView.ViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(holderClass.getName() + " needs a constructor taking a View", e);
        }
    }
}
