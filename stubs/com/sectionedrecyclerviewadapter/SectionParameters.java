// Stand-in for com.sectionedrecyclerviewadapter.SectionParameters (a sectioned RecyclerView adapter that no registry
// serves): a section's item, header and footer layouts; 0 means none.
package com.sectionedrecyclerviewadapter;

/**
 * Only the item, header and footer layouts can be set here; the library's builder also takes
 * loading, failed and empty layouts, which this stub has no fields for.
 */
public class SectionParameters {
    final int itemResourceId;
    final int headerResourceId;
    final int footerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private int headerResourceId;
        private int footerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
