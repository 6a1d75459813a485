/*
 * Gives each row kind of the camera details list its own RecyclerView holder, nested as static
 * classes so that no holder keeps a reference to an instance of the outer class. Each constructor
 * hands the row view to the superclass and then resolves its child views once by id, so binding
 * never has to search the view tree again. The declared field types fix what each layout must
 * hold: findViewById casts to the field's type, so a view of another class under that id fails
 * when the holder is built, and a missing id leaves the field null.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCSectionLabel;

/**
 * Groups the row view holders of the camera details list (CCAdapter_CameraDetails). Each holder
 * only looks up the views that the adapter binds.
 */
public class ViewHolder_CameraDetails {

    /**
     * Plain action row with one TextView under R.id.title; the holder exposes no other view, so
     * any click handling has to be set on itemView or on the title.
     */
    public static class ViewHolder_CameraActionCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public TextView title;

        public ViewHolder_CameraActionCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Section headers put a CCSectionLabel under the same R.id.title id that other rows hold as a
     * TextView or a CCFieldLabel; the id is shared across layouts, and only the declared type
     * differs.
     */
    public static class ViewHolder_CameraSectionCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCSectionLabel title;

        public ViewHolder_CameraSectionCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Kept as a plain View, so the delete row's layout may use any view class under
     * R.id.action_delete_camera.
     */
    public static class ViewHolder_CameraDeleteCameraCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public View action_delete_camera;

        public ViewHolder_CameraDeleteCameraCell(View itemView) {
            super(itemView);
            action_delete_camera = itemView.findViewById(R.id.action_delete_camera);
        }
    }

    public static class ViewHolder_CameraButtonCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public Button button;

        public ViewHolder_CameraButtonCell(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }

    public static class ViewHolder_CameraTextCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public TextView title;

        public ViewHolder_CameraTextCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * The selector row looks up only its label, so whatever shows the current choice has to be
     * reached through itemView.
     */
    public static class ViewHolder_CameraDetailsSelectorCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCFieldLabel title;

        public ViewHolder_CameraDetailsSelectorCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    public static class ViewHolder_CameraDetailsSwitchCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCFieldLabel title;
        public CCFieldSwitch ccFieldSwitch;

        public ViewHolder_CameraDetailsSwitchCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            // The switch is found under R.id.toggle, an id that does not match the field's name.
            ccFieldSwitch = itemView.findViewById(R.id.toggle);
        }
    }

    public static class ViewHolder_CameraDetailsSliderCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCFieldLabel title;
        public CCFieldSlider ccFieldSlider;

        public ViewHolder_CameraDetailsSliderCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            ccFieldSlider = itemView.findViewById(R.id.slider);
        }
    }

    public static class ViewHolder_CameraDetailsTextFieldCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsTextFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
        }
    }

    /**
     * Shares the text field layout; the adapter sets the title itself and disables the value.
     */
    public static class ViewHolder_CameraDetailsImmutableTextFieldCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        /**
         * Declared as a plain TextView, unlike the CCFieldLabel of the editable text row, so the
         * view under R.id.title only needs to be a TextView; the value keeps the CCFieldTextField
         * type even though it is not edited.
         */
        public TextView title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsImmutableTextFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
        }
    }

    /**
     * Performs the same lookups as the text field row; nothing in this holder masks the password.
     */
    public static class ViewHolder_CameraDetailsPasswordFieldCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsPasswordFieldCell(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
        }
    }

    /**
     * From this holder to the end of the file, none of the holders looks up a child view. Each one
     * only hands the row view to the superclass, so any content in these rows has to be reached
     * through itemView.
     */
    public static class ViewHolder_CameraWirelessSettingsCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_CameraWirelessSettingsCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraNetworkSettingsCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_CameraNetworkSettingsCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraDeleteAllCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_CameraDeleteAllCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraTestConnectionCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_CameraTestConnectionCell(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder_CameraReconfigureCameraCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public ViewHolder_CameraReconfigureCameraCell(View itemView) {
            super(itemView);
        }
    }
}
