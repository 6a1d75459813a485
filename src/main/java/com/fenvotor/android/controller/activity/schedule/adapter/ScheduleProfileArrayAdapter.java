/*
 * Binds a ScheduleProfileList to rows that show a profile name, a checkbox and a block listing the
 * day and time of each of the profile's entries. The checkboxes allow many profiles to be checked
 * at once. Each change that differs from a profile's flag updates that flag, adds the profile to
 * or removes it from the caller-supplied selectedProfileList, redraws the list and notifies the
 * listener. The single selectedProfile field is separate: the constructor sets it, and
 * clearSelectedProfiles, getSelectedProfile and removeSelectedProfile use it, but the checkbox
 * handler never changes it.
 */
package com.fenvotor.android.controller.activity.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.model.schedule.ScheduleProfileList;

import java.util.ArrayList;

/**
 * This class provides the adapter used to populate the schedule profile list
 */
public class ScheduleProfileArrayAdapter extends ArrayAdapter<ScheduleProfile>{
    
    /**
     * Callback fired after every checkbox state change that differs from the profile's flag.
     */
    public interface ScheduleProfileArrayAdapterListener
    {
        void reportSelection(   );
    }

    /************************************************************
     * MEMBER VARIABLES
     *************************************************************/
    public Context                              context = null;
    public ScheduleProfileList                  profileList = new ScheduleProfileList();
    /**
     * The first profile found flagged at construction; checkbox changes do not update it.
     */
    public ScheduleProfile                      selectedProfile = null;
    public ScheduleProfileArrayAdapterListener  listener = null;
    /**
     * The constructor replaces this with the caller's list, so the caller sees each addition and
     * removal the checkboxes make.
     */
    public ArrayList<ScheduleProfile>           selectedProfileList = new ArrayList<>();

    public class ViewHolder {
        public TextView        nameText =   null;
        public CheckBox        selectBox = null;
        public LinearLayout    scheduleLayout = null;
    }
    
    /************************************************************
     * BASIC METHODS - initialization
     *************************************************************/
    public ScheduleProfileArrayAdapter(   Context context,
                                          int textViewResourceId,
                                          ScheduleProfileList profileList,
                                          ScheduleProfileArrayAdapterListener listener,
                                          ArrayList<ScheduleProfile> selectedProfileList) {
        super(context, textViewResourceId, profileList);
        this.context        =   context;
        this.profileList    =   profileList;
        this.listener       =   listener;
        this.selectedProfileList = selectedProfileList;

        for( ScheduleProfile check : profileList ) {
            if( check.isSelected() ) {
                this.selectedProfile = check;
                // The break keeps the first flagged profile; flags on positions 2 and 4 give
                // position 2.
                break;
            }
        }
    }
    
    
    /************************************************************
     * OVERRIDDEN INHERITED METHODS
     *************************************************************/
     
     /**
      * This method gets called when a list element is about to be draw.
      */
    @SuppressLint( "InflateParams" )
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ScheduleProfile profile = profileList.get(position);
        ViewHolder holder;
          
        // The inflater is fetched on every call because the entry block below inflates views for
        // recycled rows too.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if( convertView == null ) {
           convertView = inflater.inflate(R.layout.profile_list_item, null);
              
           holder = new ViewHolder();
           holder.nameText =    (TextView)      convertView.findViewById( R.id.profileName );
           holder.selectBox =   (CheckBox)      convertView.findViewById( R.id.profileSelect );
           holder.scheduleLayout = (LinearLayout)   convertView.findViewById( R.id.profileScheduleLayout );
           // This listener captures the final profile for this position and acts on that profile
           // only.
           holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Returning when the flag already matches keeps the setChecked call during
                    // binding from touching selectedProfileList or starting another redraw.
                    if( profile.isSelected() == isChecked ) {
                        return;
                    }
                    profile.setSelected(isChecked);
                    // Given the guard above, a profile is removed only on a true-to-false change
                    // and added only on a false-to-true change.
                    if(!isChecked){
                        selectedProfileList.remove(profile);
                    }
                    else{
                        selectedProfileList.add(profile);
                    }

                    notifyDataSetChanged();

                    if( listener != null ) {
                        listener.reportSelection( );
                    }
                }
            }) ;
                
              
           convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            // A recycled row's old listener still captures the profile it last showed, so a new
            // one for this position is installed before setChecked below; otherwise checking the
            // box would change the previous profile.
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if( profile.isSelected() == isChecked ) {
                        return;
                    }
                    profile.setSelected(isChecked);
                    if(!isChecked){
                        selectedProfileList.remove(profile);
                    }
                    else{
                        selectedProfileList.add(profile);
                    }

                    notifyDataSetChanged();
                    if( listener != null ) {
                        listener.reportSelection( );
                    }
                }
            }) ;

        }

        holder.nameText.setText( profile.getScheduleName() );
        holder.selectBox.setTag( profile );
        // The listener is already installed at this point. Since setChecked brings the box to the
        // profile's own flag, the listener returns without changing selectedProfileList or
        // requesting another redraw.
        holder.selectBox.setChecked(profile.isSelected());
        Log.e("scheduleAdapter=>",""+profile.isSelected());
        // A recycled row still holds the entry views from its last bind, which would pile up
        // without this clear.
        holder.scheduleLayout.removeAllViews();

          // Each entry adds two views, day then time, so three entries give six children, and an
          // empty list gives one placeholder text.
          if( profile.getEntryList( ).size( ) > 0 ) {
              for( ScheduleEntry entry : profile.getEntryList( )) {
                  TextView dayText = (TextView)inflater.inflate(R.layout.view_table_row_text, parent, false);
                  dayText.setText(entry.dayStringForSchedule( context ));
                  holder.scheduleLayout.addView(dayText);

                  TextView timeText = (TextView)inflater.inflate(R.layout.view_table_row_text, parent, false);
                  timeText.setText(entry.timeStringForSchedule( context ));
                  holder.scheduleLayout.addView(timeText);
              }
          } else {
              TextView noEntriesText = new TextView( context );
              // The values are raw pixels, with 16 on the left side only.
              noEntriesText.setPadding(16, 0, 0, 0);
              noEntriesText.setText(context.getResources( ).getString( R.string.schedule_no_schedule_entries ));
              holder.scheduleLayout.addView(noEntriesText);
          }

         
        return convertView;
    }
     
    /************************************************************
     * PUBLIC METHODS
     *************************************************************/
    public void clearSelectedProfiles( ) {
        // Only the flags and selectedProfile are reset; selectedProfileList keeps whatever
        // profiles it holds.
        for( ScheduleProfile entry : profileList ) {
            entry.setSelected(false);
        }
        this.selectedProfile = null;
    }
    
    public ScheduleProfile getScheduleAtPosition( int pos ) {
        ScheduleProfile    profile =   null;

        // Any position outside 0 to size minus 1 gives null instead of an exception.
        if( pos >= 0 && pos < this.profileList.size( ) ) {
            profile = this.profileList.get( pos );
        }

        return profile;
    }
    
    public ScheduleProfile getSelectedProfile( ) {
        // A profile removed from the list, for example by removeSelectedProfile, is reset here to
        // null.
        if( this.selectedProfile != null && !this.profileList.contains(this.selectedProfile) ) {
            this.selectedProfile = null;
        }
        return this.selectedProfile;
    }

    public ArrayList<ScheduleProfile> getSelectedProfileList() {
        // Returns the same list the checkboxes update, not a copy.
        return this.selectedProfileList;
    }

    public void removeSelectedProfile( ) {
        if( this.selectedProfile != null ) {
            // selectedProfile keeps its reference until getSelectedProfile finds it missing from
            // the list.
            this.profileList.remove( this.selectedProfile );
        }
    }

    public void removeSelectedSelectedProfile( ScheduleProfile sProfile ) {
        // Removes the given profile from profileList only, and a null argument does nothing.
        if( sProfile != null ) {
            this.profileList.remove( sProfile );
        }
    }
}
