/*
 * Binds a list of EventItem to timeline_event_item cards, reading the list by position until
 * notifyAdapter swaps it for another. Each bind sets the card's bitmap, formats the date as
 * HH:mm:ss in the zone given by UtilsMethod, and replaces both click listeners so they report the
 * item now shown on that card. The Listener gets every tap and long press together with the card
 * view.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.media.EventItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The timeline's event carousel: one card per event with its downloaded image and its time in the
 * user's timezone. A tap hands the event on to be played; a long press asks for the event's popup
 * (showPopup true), anchored on the card.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    /**
     * One callback for both gestures; showPopup is false for a tap and true for a long press, and
     * view is the card itself.
     */
    public interface Listener {
        void onItemClick(EventItem item, boolean showPopup, View view);
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public ImageView eventImage;
        public TextView eventTime;

        public EventViewHolder(View itemView) {
            super(itemView);
            eventImage = itemView.findViewById(R.id.eventImage);
            eventTime = itemView.findViewById(R.id.eventTime);
        }
    }

    /**
     * The caller's list is kept as given, not copied, so a change to it shows only after
     * notifyDataSetChanged or notifyAdapter.
     */
    private List<EventItem> events;
    private final Listener listener;

    public EventAdapter(List<EventItem> events, Listener listener) {
        this.events = events;
        this.listener = listener;
    }

    /**
     * Replaces the events and redraws every card.
     */
    public void notifyAdapter(List<EventItem> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_event_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        // The listeners are set again on every bind, since a recycled holder's earlier listeners
        // still point at the item it showed before.
        final EventItem item = events.get(position);
        holder.eventImage.setImageBitmap(item.getImageCarousel());
        if (item.date != null) {
            // A new formatter on each bind, in the user's timezone: an event at 14:05:09 in that
            // zone shows "14:05:09" whatever the device's own zone is.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            format.setTimeZone(UtilsMethod.Companion.returnUserTimeZone());
            holder.eventTime.setText(format.format(item.date));
        } else {
            // Cleared so a recycled card does not keep the previous event's time.
            holder.eventTime.setText(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, false, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemClick(item, true, v);
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
