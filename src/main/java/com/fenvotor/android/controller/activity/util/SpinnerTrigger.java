/*
 * A spinner that reports a selection even when the position chosen is already selected. It
 * installs its own listener on the base class, records the last parent, view and id, and forwards
 * each event to the listener stored by setOnItemSelectedListener. setSelection with the current
 * position calls that listener directly with the recorded values.
 */
package com.fenvotor.android.controller.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerTrigger extends AppCompatSpinner {

    public AdapterView<?> lastParent;
    public View lastView;
    public long lastId;

    public AdapterView.OnItemSelectedListener listener;

    public SpinnerTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalListener();
    }

    public SpinnerTrigger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInternalListener();
    }

    private void initInternalListener() {
        // Installed on the base class directly, because the override below only stores the
        // caller's listener.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerTrigger.this.lastParent = parent;
                SpinnerTrigger.this.lastView = view;
                SpinnerTrigger.this.lastId = id;

                if (SpinnerTrigger.this.listener != null) {
                    SpinnerTrigger.this.listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (SpinnerTrigger.this.listener != null) {
                    SpinnerTrigger.this.listener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Storing rather than installing keeps the internal listener in place, so recording and
        // forwarding continue.
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Before any selection event has arrived, the recorded parent and view are null and the id
        // is 0.
        if ((position == getSelectedItemPosition()) && (this.listener != null)) {
            this.listener.onItemSelected(this.lastParent, this.lastView, position, this.lastId);
        } else {
            super.setSelection(position);
        }
    }
}
