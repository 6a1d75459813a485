/*
 * Lists in-app notifications with a title, a message and an optional close button, and keeps an
 * external count label in step. The adapter shares the caller's list. The close button removes its
 * notification from that list, and the overridden notifyDataSetChanged refreshes both the rows and
 * the label.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.notification.CCCustomNotification;

import java.util.List;

public class NotificationCenterArrayAdapter extends ArrayAdapter<CCCustomNotification> {

    /**
     * The same list passed to super, so a removal here also changes the items and count the base
     * adapter reports.
     */
    public List<CCCustomNotification> notifications = null;
    public TextView countLabel = null;

    public NotificationCenterArrayAdapter(Context context, List<CCCustomNotification> notifications, TextView countLabel) {
        super(context, R.layout.custom_cell_item, notifications);
        this.notifications = notifications;
        this.countLabel = countLabel;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        NotificationItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_cell_item, parent, false);
            holder = new NotificationItemHolder();
            convertView.setTag(holder);
        } else {
            holder = (NotificationItemHolder)convertView.getTag();
        }

        final CCCustomNotification notification = notifications.get(position);

        // Views are looked up again on every bind, and the holder is refilled each time rather
        // than reused.
        holder.closeButton = convertView.findViewById(R.id.closeCellButton);
        holder.closeButton.setVisibility(notification.dismissable ? View.VISIBLE : View.GONE);

        final ImageView iconImage = convertView.findViewById(R.id.iconImage);
        // Each bind replaces the listener, tying the button to this row's notification object.
        // Removal goes by object, so it still targets the right entry after positions shift.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifications != null) {
                    notifications.remove(notification);
                    NotificationCenterArrayAdapter.this.notifyDataSetChanged();
                }
            }
        });

        holder.titleLabel = convertView.findViewById(R.id.cellTitleLabel);
        holder.messageLabel = convertView.findViewById(R.id.cellMessageBody);

        holder.titleLabel.setText(notification.title);
        holder.messageLabel.setText(notification.messageBody);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The label reads as the count plus a title: 1 uses the singular string, while 0 or 3 use
        // the plural.
        String carriage = notifications.size() == 1 ? getContext().getResources().getString(R.string.Notification_Center_title_single) : getContext().getResources().getString(R.string.Notification_Center_title_plural);
        countLabel.setText(notifications.size() + " " + carriage);
    }


    public static class NotificationItemHolder {
        public Button closeButton;
        public TextView titleLabel, messageLabel;
    }

}
