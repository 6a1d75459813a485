// Stand-in for com.sectionedrecyclerviewadapter.Section (a sectioned RecyclerView adapter that no registry serves):
// one section of rows, with an optional header and footer, that SectionedRecyclerViewAdapter lays out in order.
package com.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    /** Returned by getItemViewType for rows drawn with the section's own item layout. */
    public static final int SECTION_ITEM_VIEW_TYPE = -1;

    final int itemResourceId;
    final int headerResourceId;
    final int footerResourceId;

    public Section(SectionParameters sectionParameters) {
        itemResourceId = sectionParameters.itemResourceId;
        headerResourceId = sectionParameters.headerResourceId;
        footerResourceId = sectionParameters.footerResourceId;
    }

    final boolean hasHeader() {
        return headerResourceId != 0;
    }

    final boolean hasFooter() {
        return footerResourceId != 0;
    }

    /** Rows, header and footer slots included. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    /** The adapter's key of a CustomViewType (SectionedRecyclerViewAdapter.getCustomViewTypeKey) for that row. */
    public int getItemViewType(int position) {
        return SECTION_ITEM_VIEW_TYPE;
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    static class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
