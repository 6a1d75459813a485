/*
 * Keeps the views for the four row kinds of an upgrade center item screen: a snapshot framed by
 * two nested cards, a button, a titled switch and a selector. Each holder finds its views once by
 * id when it is created; the selector holder looks up none.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;

/**
 * Row view holders of the upgrade center item screen (CCAdapter_UpgradeCenterItem).
 */
public class ViewHolder_UpgradeCenterItem {

    public static class ViewHolder_UpgradeCenterItem_Snapshot extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CardView cardOuter;
        /**
         * The outer and inner cards are separate views, so each one can be given its own colour.
         */
        public CardView cardInner;
        public ImageView imageView;

        public ViewHolder_UpgradeCenterItem_Snapshot(View itemView) {
            super(itemView);
            cardOuter = itemView.findViewById(R.id.cardOuter);
            cardInner = itemView.findViewById(R.id.cardInner);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public static class ViewHolder_UpgradeCenterItem_Button extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public Button button;

        public ViewHolder_UpgradeCenterItem_Button(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }

    public static class ViewHolder_UpgradeCenterItem_Switch extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public TextView title;
        /**
         * Declared as a CompoundButton, so the layout under R.id.aSwitch may hold a Switch, a
         * CheckBox or any other compound button.
         */
        public CompoundButton aSwitch;

        public ViewHolder_UpgradeCenterItem_Switch(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            aSwitch = itemView.findViewById(R.id.aSwitch);
        }
    }

    public static class ViewHolder_UpgradeCenterItem_Selector extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_UpgradeCenterItem_Selector(View itemView) {
            super(itemView);
        }
    }
}
