/*
 * A list of sections, where a list index is the section number of an index path.
 */
package com.fenvotor.android.adapter

class CCAdapterSections internal constructor() : java.util.ArrayList<CCAdapterSection>() {



}
