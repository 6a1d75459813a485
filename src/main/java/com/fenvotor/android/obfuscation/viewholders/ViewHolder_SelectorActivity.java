/*
 * Binds one row of the selector list, showing the item's title and a check indicator and colouring
 * both by the item's state.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

public class ViewHolder_SelectorActivity {

    public static class ViewHolder extends CCRecyclerViewAdapter.CCRecyclerViewHolder {

        public CCTextView vTitle;
        public IconTextView vIndicator;
        public ConstraintLayout clRoot;

        public ViewHolder(View view) {
            super(view);
            vTitle = view.findViewById(R.id.labelText);
            vIndicator = view.findViewById(R.id.indicator);
            clRoot = view.findViewById(R.id.clRoot);
            CCView.resizeText(vTitle, 20);
            CCView.resizeText(vIndicator, 25);
        }

        public void setup(CCSelectorActivity.Item item) {
            vTitle.setText(item.title());

            // Selection is tested before enablement, so a selected item that is also disabled
            // still shows the indicator in the selected colour. Only unselected disabled items get
            // the disabled colour.
            if (item.selected) {
                vIndicator.setVisibility(View.VISIBLE);
                vTitle.setTextColor(CCView.OptionSelectColor());
            } else if (!item.enabled) {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout.
                vIndicator.setVisibility(View.INVISIBLE);
                vTitle.setTextColor(CCView.OptionDisabledColor());
            } else {
                vIndicator.setVisibility(View.INVISIBLE);
                vTitle.setTextColor(CCView.OptionUnSelectColor());
            }
            vIndicator.setTextColor(CCView.OptionSelectColor());

            // Clickability follows only enabled, so a selected but enabled row stays tappable.
            clRoot.setClickable(item.enabled);
        }
    }
}
