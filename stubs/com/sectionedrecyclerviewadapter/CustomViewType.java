// Stand-in for com.sectionedrecyclerviewadapter.CustomViewType (a sectioned RecyclerView adapter that no registry
// serves): a row kind that a section can use, a ViewHolder class built from (View) on the given layout.
package com.sectionedrecyclerviewadapter;

import androidx.recyclerview.widget.RecyclerView;

public class CustomViewType {
    final Class<? extends RecyclerView.ViewHolder> holderClass;
    final int layoutRes;

    public CustomViewType(Class<? extends RecyclerView.ViewHolder> holderClass, int layoutRes) {
        this.holderClass = holderClass;
        this.layoutRes = layoutRes;
    }

    /** Whether the holder was made for this row kind (types may share a layout; their holder classes differ). */
    public boolean isInstanceOf(RecyclerView.ViewHolder holder) {
        return holder != null && holder.getClass() == holderClass;
    }
}
