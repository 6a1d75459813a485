/*
 * RecyclerView adapter that shows one tappable heading per NotificationResponse, with an optional
 * divider, and reports taps to a HeadingCallback by position. The raw heading keys
 * "classifications" and "detectors" are shown as "Cloud AI" and "Events"; any other name is shown
 * with its first letter capitalised.
 */
package com.fenvotor.android.controller.activity.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.lib.R;

import java.util.ArrayList;

public class NotificationHeadingAdapter extends RecyclerView.Adapter<NotificationHeadingAdapter.ViewHolder> {

    public ArrayList<NotificationResponse> responses;
    public HeadingCallback callback;

    public NotificationHeadingAdapter(ArrayList<NotificationResponse> responses, HeadingCallback callback) {
        this.responses = responses;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }


    public void notifyAdapter(ArrayList<NotificationResponse> list) {
        // Keeps the caller's list itself rather than a copy, then redraws every row.
        responses = list;
        this.notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        NotificationResponse response = responses.get(position);
        String headingName = response.getHeadingName();


        // Heading names must be non-null, since switching on null throws, and non-empty, since
        // setCharAt(0) below needs a first character.
        switch (response.getHeadingName()) {
            case "classifications":
                headingName = "Cloud AI";
                break;
            case "detectors":
                headingName = "Events";
                break;
        }

        StringBuilder dataBuilder = new StringBuilder(headingName);
        // E.g. "motion" becomes "Motion"; only the first letter changes.
        dataBuilder.setCharAt(0, Character.toUpperCase(dataBuilder.charAt(0)));
        holder.headingText.setText(dataBuilder.toString());

        // Set in both branches because recycled rows keep the previous row's visibility.
        if (response.showDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position this row had when it was bound.
                callback.headingItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.notification_heading, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView headingText;
        public View divider;
        public LinearLayout rootLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused across binds.
            headingText = itemView.findViewById(R.id.headingText);
            divider = itemView.findViewById(R.id.view);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }
}
