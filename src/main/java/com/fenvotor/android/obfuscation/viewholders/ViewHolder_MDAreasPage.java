/*
 * Holds the two row kinds of a motion detection area page: a labelled slider with a separate value
 * readout, and a lone button. Each holder finds its views once by id when it is built.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.camera.CCFieldSlider;

/**
 * Row view holders of one motion detection area page (CCAdapter_MDAreasPage).
 */
public class ViewHolder_MDAreasPage {

    public static class ViewHolder_MDAreasPageCell_Slider extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public TextView title;
        public CCFieldSlider slider;
        public TextView sliderValue;

        public ViewHolder_MDAreasPageCell_Slider(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            slider = itemView.findViewById(R.id.slider);
            // The value text is a separate view beside the slider, and nothing here links the two,
            // so it changes only when something else sets it.
            sliderValue = itemView.findViewById(R.id.sliderValue);
        }
    }

    public static class ViewHolder_MDAreasPageCell_Button extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public Button button;

        public ViewHolder_MDAreasPageCell_Button(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }
}
