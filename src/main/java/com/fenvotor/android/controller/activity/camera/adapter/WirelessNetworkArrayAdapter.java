/*
 * Binds a list of wireless networks to list rows, showing each network's SSID, an encryption label
 * looked up with the adapter's language code, and a signal-quality icon. getView reuses rows
 * through a ViewHolder stored in the row tag. It then picks one of five tinted quality icons by
 * bucketing the quality value, or shows a text view instead when quality is zero or below.
 * getNetworkAtPosition gives callers bounds-checked access to the same list.
 */
package com.fenvotor.android.controller.activity.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;

public class WirelessNetworkArrayAdapter extends ArrayAdapter<WirelessNetwork> {
	/**
	 * Caches the four child views of an inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView ssidLabel = null;
		public TextView encryptTypeLabel = null;
		public ImageView qualityImageView = null;
		public TextView qualityTextView = null;
	}
	
	public Context context = null;
	public WirelessNetworkList networkList = new WirelessNetworkList();
	public String languageCode = null;
	
    /**
     * The same list is handed to ArrayAdapter and kept in networkList, so getView reads entries
     * from the list that was passed in here.
     */
    public WirelessNetworkArrayAdapter(Context context, int textViewResourceId, WirelessNetworkList networkList, String languageCode) {
        super(context, textViewResourceId, networkList);
        this.context = context;
        this.networkList = networkList;
        this.languageCode = languageCode;
      }
    
    /**
     * Returns null instead of throwing for a position below zero or at or past the list size.
     */
    public WirelessNetwork getNetworkAtPosition(int position) {
    	if (position >= 0 && position < this.networkList.size()) {
    		return this.networkList.get(position);
    	}
    	return null;
    }
    
    @SuppressLint("InflateParams")
	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
    	final WirelessNetwork ap = networkList.get(position);
		ViewHolder viewHolder = null;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			// get the layout inflater for this view. This allows us to inflate our list item views.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// create the entire view from xml
			convertView = inflater.inflate(R.layout.network_list_item, null);
			
			// create view holder, then connect views to label and icon
			viewHolder = new ViewHolder();
			viewHolder.ssidLabel = (TextView) convertView.findViewById(R.id.ssidLabel);
			viewHolder.encryptTypeLabel = (TextView) convertView.findViewById(R.id.encryptTypeLabel);
			viewHolder.qualityImageView = (ImageView) convertView.findViewById(R.id.qualityImageView);
			viewHolder.qualityTextView = (TextView) convertView.findViewById(R.id.qualityTextView);
			
			// save viewHolder to row tag so we don't have to do this again
			convertView.setTag(viewHolder);
		} else {
			// view already defined, retrieve view holder from tag
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// set label
		viewHolder.ssidLabel.setText(ap.getSSID());
		String encryptTypeString = Enums.WirelessEncyptionType.getWirelessEncyptionTypeByType(languageCode, ap.getEncryptType());
		viewHolder.encryptTypeLabel.setText(encryptTypeString);
		
		// set icon
		boolean parsedWell = true;
		// A quality of zero or less means no usable reading: the text view replaces the icon and
		// the image is cleared further down.
		Integer quality = ap.getQuality();
		
		// update icon views
		if (quality <= 0) {
			// Visibility is set on every bind, not just on inflation, because a recycled row may
			// still carry the other state.
			viewHolder.qualityTextView.setVisibility(View.VISIBLE);
			viewHolder.qualityImageView.setVisibility(View.GONE);
		} else {
			viewHolder.qualityTextView.setVisibility(View.GONE);
			viewHolder.qualityImageView.setVisibility(View.VISIBLE);
		}
		
		
		Drawable drawableIcon = null;
		// Buckets include their upper bound and step by 20. For example, quality 45 fails the 40
		// check and passes the 60 check, so it gets the 60 icon; anything above 80 gets the 100
		// icon.
		if (quality <= 0) {
			parsedWell = false;
		} else if (quality.intValue() <= 20) { drawableIcon = ContextCompat.getDrawable(context, R.drawable.wireless_quality_20);
		} else if (quality.intValue() <= 40) { drawableIcon = ContextCompat.getDrawable(context, R.drawable.wireless_quality_40);
		} else if (quality.intValue() <= 60) { drawableIcon = ContextCompat.getDrawable(context, R.drawable.wireless_quality_60);
		} else if (quality.intValue() <= 80) { drawableIcon = ContextCompat.getDrawable(context, R.drawable.wireless_quality_80);
		} else { drawableIcon = ContextCompat.getDrawable(context, R.drawable.wireless_quality_100);
		}
		
		// colorize drawable
		if (parsedWell) {
			// ContextCompat.getDrawable can return null; the image is then cleared so a recycled
			// row does not keep showing its previous icon.
			if(drawableIcon == null) {
				viewHolder.qualityImageView.setImageBitmap(null);
			} else {
				// SRC_ATOP keeps the icon's alpha shape and paints it in the cell text color.
				int tintColor = ContextCompat.getColor(context, R.color.main_app_table_view_cell_text_color);
				drawableIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
				viewHolder.qualityImageView.setImageDrawable(drawableIcon);
			}
		} else {
			viewHolder.qualityImageView.setImageBitmap(null);
		}
		
		return convertView;
	}
}
