/*
 * Binds a ScheduleEntryList to list rows that show day and time text beside a checkbox, and tracks
 * one selected entry in selectedEntry. The constructor takes its starting selection from the
 * entries' own flags. After that, the checkbox click handler moves the flag and the reference
 * together, redraws the list and notifies the listener. Callers read, clear or remove the
 * selection through the public methods, and getSelectedEntry drops a reference whose entry has
 * left the list.
 */
package com.fenvotor.android.controller.activity.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleEntryList;

import java.util.Iterator;

/**
 * This class provides the adapter used to populate the schedule entry list
 */
public class ScheduleEntryArrayAdapter extends ArrayAdapter<ScheduleEntry>{
    
    /**
     * Implemented by the owner to hear of each checkbox click, after the entry flags and
     * selectedEntry have been updated and the list redrawn.
     */
    public static interface ScheduleEntryArrayAdapterListener
    {
        public void reportSelection(   );
    }

    /************************************************************
     * MEMBER VARIABLES
     *************************************************************/
    public Context context =                   null;
    public ScheduleEntryList entryList =   new ScheduleEntryList( );
    /**
     * The entry the click handler treats as selected, or null when none is.
     */
    public ScheduleEntry selectedEntry =   null;
    public ScheduleEntryArrayAdapterListener listener = null;
    
    /**
     * Stored as the row's tag so a recycled row reuses its child views without calling
     * findViewById again.
     */
    public class ViewHolder {
        public TextView        dayText =   null;
        public TextView        timeText =  null;
        public CheckBox        selectBox = null;
    }
    
    /************************************************************
     * BASIC METHODS - initialization
     *************************************************************/
    public ScheduleEntryArrayAdapter(   Context context, 
                                    int textViewResourceId, 
                                    ScheduleEntryList  entryList,
                                    ScheduleEntryArrayAdapterListener listener      ) {
        super(context, textViewResourceId, entryList);
        this.context        =   context;
        this.entryList      =   entryList;
        this.listener       =   listener;
        
        // There is no break, so the last flagged entry wins; flags on positions 1 and 3 leave
        // selectedEntry at position 3.
        for( ScheduleEntry check : entryList ) {
            if( check.isSelected( ) == true ) {
                this.selectedEntry = check;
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

        ScheduleEntry entryAtPos = entryList.get( position );

        View row = convertView;
        ViewHolder holder = null;
         
          
        // Only a new row is inflated and given a click listener, and a recycled row keeps both
        // through its ViewHolder.
        if( row == null ) {
           LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           row = inflater.inflate(R.layout.schedule_list_item, null);
              
           holder = new ViewHolder();
           holder.dayText =             (TextView) row.findViewById( R.id.scheduleDays );
           holder.timeText =            (TextView) row.findViewById( R.id.scheduleTime );
           holder.selectBox =           (CheckBox) row.findViewById( R.id.scheduleSelect );
           // A row can show a different entry each time it is recycled, so the handler reads the
           // entry from the checkbox tag instead of capturing entryAtPos.
           holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check =        (CheckBox) v;
                    ScheduleEntry entry =   (ScheduleEntry) check.getTag( );
                    
                    // Checking clears the previous entry's flag before flagging this one, so one
                    // click never leaves two entries flagged; unchecking leaves nothing selected.
                    if( check.isChecked( ) == true ) {
                        if( selectedEntry != null ) {
                            selectedEntry.setSelected( false );
                        }
                        entry.setSelected( true );
                        selectedEntry = entry;
                    } else {
                        entry.setSelected( false );
                        selectedEntry = null;
                    }

                    // Redraws every row so a previously checked box shows its cleared flag.
                    notifyDataSetChanged( );
                        
                    if( listener != null ) {
                        listener.reportSelection( );
                    }
                }
            }) ;
                
              
           row.setTag( holder );
        }else{
            holder = (ViewHolder)row.getTag();
        }

        holder.dayText.setText(  entryAtPos.dayStringForSchedule( this.context ) );
        holder.timeText.setText(  entryAtPos.timeStringForSchedule( this.context ) );

        // The tag must hold the row's current entry before a click, because the handler reads the
        // entry from it.
        holder.selectBox.setTag( entryAtPos );
        // setChecked does not fire an OnClickListener, so binding a row never changes the
        // selection.
        holder.selectBox.setChecked( entryAtPos.isSelected( ) );
          
        return row;
    }
     
    /************************************************************
     * PUBLIC METHODS
     *************************************************************/
    public void clearSelectedEntry( ) {
        // Every flag is cleared before selectedEntry is reset, and an exception during iteration
        // skips the reset.
        if( this.entryList != null ) {
            try {
                Iterator<ScheduleEntry> iterator = this.entryList.iterator( );
                while( iterator.hasNext( )) {
                    iterator.next( ).setSelected( false );
                }
                this.selectedEntry = null;
            } catch( Exception ex ) {
                // Ignored exceptions
            }
        }
    }
    
    public ScheduleEntry getScheduleEntryAtPosition( int pos ) {
        ScheduleEntry    entry =   null;

        // Any position outside 0 to size minus 1, negative included, gives null instead of an
        // exception.
        if( pos >= 0 && pos < this.entryList.size( ) ) {
            entry = this.entryList.get(pos );
        }

        return entry;
    }
    
    public ScheduleEntry getSelectedEntry( ) {
        // A selection whose entry has been removed from the list, for example by
        // removeSelectedEntry, is reset here to null.
        if( this.selectedEntry != null && this.entryList != null && !this.entryList.contains( this.selectedEntry ) ) {
            this.selectedEntry = null;
        }
        return this.selectedEntry;
    }
    
    public void removeSelectedEntry( ) {
        // Only the list changes here, and because it is the same list given to super, the
        // adapter's rows change with it; selectedEntry keeps its reference until getSelectedEntry
        // finds it missing.
        if( this.selectedEntry != null ) {
            this.entryList.remove( this.selectedEntry );
        }
    }
}
