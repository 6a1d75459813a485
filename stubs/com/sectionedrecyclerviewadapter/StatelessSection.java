// Stand-in for com.sectionedrecyclerviewadapter.StatelessSection (a sectioned RecyclerView adapter that no registry
// serves): a Section that always shows its rows.
package com.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}
