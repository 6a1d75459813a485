/*
 * Backs a list of camera labels in which each row shows the label name, a checkbox and the names
 * of the cameras filed under that label. The label shown as chosen is tracked in selectedLabel,
 * which is shared by the constructor, the checkbox handler and the public selection methods. The
 * checkbox handler keeps a single chosen label by unticking the previous one before ticking the
 * new one. It then redraws the list and calls the listener after every click.
 */
package com.fenvotor.android.controller.activity.settings.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.camera.CameraList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CameraLabelsArrayAdapter extends ArrayAdapter<CameraLabel> {
  public Context context = null;
  public List<CameraLabel> labelsList = new ArrayList<>();
  public CameraLabel selectedLabel = null;
  public CameraLabelsArrayAdapterListener listener = null;
  /**
   * Keyed by the label id that getLabelId returns. A label with no entry is drawn with the "no
   * cameras" text.
   */
  public HashMap<String, CameraList> camerasByLabel = new HashMap<>();

  public interface CameraLabelsArrayAdapterListener {
    void reportSelection();
  }

  public CameraLabelsArrayAdapter(Context context, int resID, List<CameraLabel> labelsList, CameraLabelsArrayAdapterListener listener, HashMap<String, CameraList> camerasByLabel) {
    super(context, resID, labelsList);
    this.context = context;
    this.labelsList = labelsList;
    this.listener = listener;
    this.camerasByLabel = camerasByLabel;
    // Only the first label whose selected flag is set becomes selectedLabel. Labels after it are
    // not inspected.
    Iterator<CameraLabel> iterator = labelsList.iterator();
    while (iterator.hasNext()) {
      CameraLabel cameraLabel = iterator.next();
      if (cameraLabel.isSelected()) {
        selectedLabel = cameraLabel;
        break;
      }
    }
  }

  /**
   * Clears the flag on every label, but it neither redraws the list nor calls the listener, so the
   * caller must refresh the view.
   */
  public void clearSelectedLabels() {
    Iterator<CameraLabel> iterator = labelsList.iterator();
    while (iterator.hasNext()) {
      CameraLabel cameraLabel = iterator.next();
      cameraLabel.setSelected(false);
    }
    selectedLabel = null;
  }

  /**
   * An out-of-range index gives null instead of throwing. For example, position 3 in a three-item
   * list returns null.
   */
  public CameraLabel getCameraLabelAtPosition(int position) {
    if (position >= 0 && position < labelsList.size()) {
      return labelsList.get(position);
    }
    return null;
  }

  public CameraLabel getSelectedLabel() {
    // Drops a reference to a label that is no longer in the list, for instance after
    // removeSelectedLabel, so callers never receive a label that is not shown. The contains check
    // relies on CameraLabel equality.
    if (selectedLabel != null && !labelsList.contains(selectedLabel)) {
      selectedLabel = null;
    }
    return selectedLabel;
  }

  /**
   * Only the list entry goes. selectedLabel stays set until getSelectedLabel finds it missing and
   * clears it. The adapter is not notified here.
   */
  public void removeSelectedLabel() {
    if (selectedLabel != null) {
      labelsList.remove(selectedLabel);
    }
  }

  @SuppressLint("InflateParams")
  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    final CameraLabel cameraLabel = labelsList.get(position);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final ViewHolder holder;

    // The click handler is attached once per inflated row and survives recycling. It therefore
    // reads its label from the checkbox tag, which is rebound on every call, rather than capturing
    // cameraLabel.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.camera_label_list_item, null);
      holder = new ViewHolder();
      holder.labelView = (TextView) convertView.findViewById(R.id.labelName);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.labelSelect);
      holder.cameraContainer = (LinearLayout) convertView.findViewById(R.id.labelLayout);

      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CheckBox checkbox = (CheckBox) v;
          CameraLabel label = (CameraLabel) checkbox.getTag();

          // Ticking clears the old label's flag before marking the new one, so only one flag is
          // set through this path. Unticking leaves no label chosen.
          if (checkbox.isChecked()) {
            if (selectedLabel != null) {
              selectedLabel.setSelected(false);
            }
            label.setSelected(true);
            selectedLabel = label;
          } else {
            label.setSelected(false);
            selectedLabel = null;
          }
          // A full redraw is needed so that the previously ticked row, which may be a different
          // view, shows its box cleared.
          notifyDataSetChanged();
          if (listener != null) {
            listener.reportSelection();
          }
        }
      });

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.labelView.setText(cameraLabel.getLabelName());
    // The tag must be refreshed on every bind because a recycled row may have last shown another
    // label.
    holder.checkBox.setTag(cameraLabel);
    holder.checkBox.setChecked(cameraLabel.isSelected());
    // A recycled row still holds the camera views of the label it last showed, so they are removed
    // before new ones are added.
    holder.cameraContainer.removeAllViews();
    CameraList cameraList = camerasByLabel.get(cameraLabel.getLabelId());
    if (cameraList != null && cameraList.size() > 0) {
      for (Camera camera : cameraList) {
        TextView textView = (TextView) inflater.inflate(R.layout.view_table_row_text, parent, false);
        textView.setText(camera.getCameraSettings().getName());
        holder.cameraContainer.addView(textView);
      }
    } else {
      // A missing or empty camera list both end up here, giving one placeholder line.
      TextView textView = new TextView(context);
      textView.setPadding(16, 0, 0, 0);
      textView.setText(context.getResources().getString(R.string.camera_labels_no_cameras));
      holder.cameraContainer.addView(textView);
    }

    return convertView;
  }

  public class ViewHolder {
    public TextView labelView = null;
    public CheckBox checkBox = null;
    public LinearLayout cameraContainer = null;
  }
}
