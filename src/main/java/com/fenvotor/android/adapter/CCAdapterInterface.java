/*
 * Sections hold the data and index paths address it: objectAtIndexPath and positionForItem convert
 * between the two, and the add-camera adapter treats a null position as the object not being
 * listed. didSelectItem and didDeselectItem are hooks that subclasses override to react to taps,
 * as the selector adapter does.
 */
package com.fenvotor.android.adapter;

import java.util.List;
import java.util.Map;

/**
 * What the sectioned adapters (recycler, page and fragment-page) have in common: data kept in
 * CCAdapterSections, addressed by CCIndexPath, with selection callbacks.
 */
public interface CCAdapterInterface {

    boolean containsObject(Object object);

    void selectItem(Object object, boolean notify);

    void deselectItem(Object object, boolean notify);

    void didSelectItem(Object object, CCIndexPath indexPath);

    void didDeselectItem(Object object, CCIndexPath indexPath);

    void didSelectFooter();

    CCIndexPath positionForItem(Object object);

    List<Object> entriesForSection(int section);

    int getRowCountForSection(int section);

    int getSectionCount();

    CCAdapterSections getSections();

    void setSections(CCAdapterSections sections);

    Object objectAtIndexPath(CCIndexPath indexPath);

    void reloadData();

    void reloadSections(CCAdapterSections sections);

    CCAdapterSection sectionAtIndex(int section);

    CCAdapterSection sectionAtIndex(int section, boolean copy);

    Map<String, Object> updateSections(CCAdapterSections sections);
}
