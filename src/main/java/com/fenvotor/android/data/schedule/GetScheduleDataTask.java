/*
 * Fetches the list of schedule profiles from the server on a background thread and hands the
 * result to the schedule model. doInBackground calls requestScheduleData, which checks credentials
 * and connectivity and sends an authorised GET. On HTTP 200 it streams the JSON body through
 * readSchedulesStream, readSchedule and readEntries into the profile list of a single
 * GetScheduleDataResponse, and every outcome is recorded as a ResponseCode on that same object.
 * onPostExecute passes the response to the model on the UI thread unless the task was cancelled.
 * The parsers look up JSON field names through the resources field, so the task must be built with
 * the ScheduleModel constructor before it is executed.
 */
package com.fenvotor.android.data.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleEntryList;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Takes no parameters, reports no progress, and produces a GetScheduleDataResponse.
 */
public class GetScheduleDataTask extends AsyncTask<Void, Void, GetScheduleDataResponse> {
    
	/**
	 * Tag passed to CCAndroidLog with each debug message from this task.
	 */
	public static final String TAG = "GetScheduleDataTask";

	//=============================================================================================
	// Member Storage
	//=============================================================================================
	
	//---------------------------------------------------------------------------------------------
	// System Data
	//---------------------------------------------------------------------------------------------
	
	public Context context = null;
	/**
	 * Filled from the model's context; every JSON field-name lookup in the parsers goes through
	 * it.
	 */
	public Resources resources = null;

    //---------------------------------------------------------------------------------------------
    // Model Data
    //---------------------------------------------------------------------------------------------
    
    public ScheduleModel scheduleModel = null;
    
	//=============================================================================================
	// Array List Support Methods
	//=============================================================================================

    //---------------------------------------------------------------------------------------------
    // readEntries()
    //---------------------------------------------------------------------------------------------
    
    private ScheduleEntryList readEntries (JsonReader reader) throws IOException, ParseException {
    	// Entries without a non-empty hash are dropped, so the list can be shorter than the JSON
    	// array, and it is empty for [].
    	ScheduleEntryList entryList = new ScheduleEntryList();
    	// The reader must be positioned on the entries array; any other token ends the whole parse
    	// with a ParseException, which requestScheduleData reports as REFRESH_FAILURE.
    	JsonToken token = reader.peek();
    	if(token != JsonToken.BEGIN_ARRAY) {
    		throw new ParseException("Token is not BEGIN_ARRAY", 0);
    	}
    	
    	// Read the Array of Entries Object
    	reader.beginArray();
    	while(reader.hasNext()) {
    		ScheduleEntry entry = null;
    		String entryHash = null;
    		// Index 0 is Sunday through index 6 Saturday, matching the day fields below; days
    		// absent from the object stay false.
    		boolean[] effectiveDays = new boolean[7];
    		boolean allDay = false;
    		// Times default to 0, so an entry with start_hour 9 but no start_minute starts at
    		// 9:00.
    		Integer startHour = 0;
    		Integer startMinute = 0;
    		Integer endHour = 0;
    		Integer endMinute = 0;
    		
    		token = reader.peek();
    		if(token != JsonToken.BEGIN_OBJECT) {
    			throw new ParseException("Token is not BEGIN_OBJECT", 0);
    		}
    		
    		// Read the Entry Object
    		reader.beginObject();
    		// Each field is matched by comparing its name with a string resource; day and all-day
    		// flags are read with nextString, so either "1" or the number 1 gives true and
    		// anything else, such as "0" or "true", gives false.
    		while(reader.hasNext()) {
        		String entryObjectName = reader.nextName();
        		// A JSON null is skipped for any field and leaves that field's default; without
        		// this, nextString or nextInt would throw on the null.
        		if(reader.peek() == JsonToken.NULL) {
        			reader.skipValue();
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_hash))) {
        			entryHash = reader.nextString();
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_all_day))) {
        			// if 1, then true; otherwise false
        			allDay = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_sun))) {
        			// if 1, then true; otherwise false
        			effectiveDays[0] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_mon))) {
        			// if 1, then true; otherwise false
        			effectiveDays[1] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_tue))) {
        			// if 1, then true; otherwise false
        			effectiveDays[2] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_wed))) {
        			// if 1, then true; otherwise false
        			effectiveDays[3] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_thu))) {
        			// if 1, then true; otherwise false
        			effectiveDays[4] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_fri))) {
        			// if 1, then true; otherwise false
        			effectiveDays[5] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_sat))) {
        			// if 1, then true; otherwise false
        			effectiveDays[6] = reader.nextString().equalsIgnoreCase("1");
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_start_hour))) {
        			// nextInt accepts a JSON number or a numeric string; a value such as "9:30"
        			// throws NumberFormatException, which requestScheduleData turns into
        			// REFRESH_FAILURE.
        			startHour = reader.nextInt();
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_start_minute))) {
        			startMinute = reader.nextInt();
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_end_hour))) {
        			endHour = reader.nextInt();
        		} else if(entryObjectName.equals(resources.getString(R.string.json_field_schedule_entry_end_minute))) {
        			endMinute = reader.nextInt();
        		} else {
        			// Unknown fields are skipped whole, including nested objects or arrays, so
        			// extra server fields do not disturb parsing.
        			reader.skipValue();
        		}
    		}
    		// Closes the entry object so the outer loop resumes at the next array element.
    		reader.endObject();
    		
    		// The hash is the entry's required key; an object with only times and days is consumed
    		// but not kept.
    		if(entryHash != null && entryHash.length() > 0) {
    			entry = new ScheduleEntry();
    			entry.setEntryHash(entryHash);
    			entry.setEffectiveDays(effectiveDays);
    			entry.setAllDay(allDay);
    			// For all-day entries the parsed times are never set on the entry, so the entry
    			// keeps its own defaults for them.
    			if(!allDay) {
    				entry.setStartHour(startHour);
    				entry.setStartMinute(startMinute);
    				entry.setEndHour(endHour);
    				entry.setEndMinute(endMinute);
    			}
    			entryList.add(entry);
    		}
    	}
    	// Consumes the closing bracket so the caller's loop continues with the schedule's next
    	// field.
    	reader.endArray();
    	
    	return entryList;
    }

    //=============================================================================================
    // Supporting Methods
    //=============================================================================================
    
    //---------------------------------------------------------------------------------------------
    // readSchedule()
    //---------------------------------------------------------------------------------------------
    
	private ScheduleProfile readSchedule (JsonReader reader) throws IOException, ParseException {
    	// Stays null unless a hash is found, which is how readSchedulesStream knows to skip the
    	// object.
    	ScheduleProfile scheduleProfile = null;
    	JsonToken token = reader.peek();
    	// Each element of the top-level array must be an object; anything else aborts the whole
    	// parse.
    	if(token != JsonToken.BEGIN_OBJECT) {
    		throw new ParseException("Token is not BEGIN_OBJECT", 0);
    	}
    	
    	String scheduleHash = null;
    	String scheduleName = null;
    	ScheduleEntryList entryList = null;
    	reader.beginObject();
    	while(reader.hasNext()) {
    		String scheduleObjectName = reader.nextName();
    		if(reader.peek() == JsonToken.NULL) {
    			reader.skipValue();
    		} else if(scheduleObjectName.equals(resources.getString(R.string.json_field_schedule_hash))) {
    			scheduleHash = reader.nextString();
    		} else if(scheduleObjectName.equals(resources.getString(R.string.json_field_schedule_name))) {
    			scheduleName = reader.nextString();
    		} else if(scheduleObjectName.equals(resources.getString(R.string.json_field_schedule_entries))) {
    			// readEntries consumes the full array, leaving the reader at the next field name.
    			entryList = readEntries(reader);
    		} else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	// A missing name is passed to the profile as null, and a missing or null entries field
    	// leaves whatever entry list the profile already has.
    	if(scheduleHash != null) {
    		scheduleProfile = new ScheduleProfile(scheduleHash, scheduleName);
    		if(entryList != null)	scheduleProfile.setEntryList(entryList);
    	}
    	
    	return scheduleProfile;
	}
    	
    private void readSchedulesStream (InputStream iStream, GetScheduleDataResponse response) throws IOException, ParseException {
    	// The body is decoded as UTF-8 whatever the response headers say.
    	JsonReader reader = new JsonReader(new InputStreamReader(iStream, "UTF-8"));
    	// Profiles are added straight to the list owned by the response, so if a later element
    	// fails to parse, the profiles read before it stay in the response.
    	ArrayList<ScheduleProfile> scheduleProfileList = response.getScheduleProfileList();
    	try {
    		JsonToken token = reader.peek();
    		// The body must be a JSON array of schedule objects; an object or an empty body fails
    		// here.
    		if(token != JsonToken.BEGIN_ARRAY) {
    			throw new ParseException("Token is not BEGIN_ARRAY", 0);
    		}
    		
    		// Read the Array of Schedules
    		reader.beginArray();
    		while(reader.hasNext()) {
    			ScheduleProfile scheduleProfile = readSchedule(reader);
    			if(scheduleProfile != null) {
    				scheduleProfileList.add(scheduleProfile);
    			}
    		}
    		reader.endArray();
    	} finally {
    		try {
    			// Closing the JsonReader also closes the wrapped InputStreamReader and iStream; a
    			// failure here is only logged and does not change the result.
    			reader.close();
    		} catch (IOException e) {
				// Too bad.  Maybe next time.
	    		if(e.getMessage() != null) {
	        		CCAndroidLog.d(context, TAG, e.getMessage());
	    		}
    		}
    	}
    }

    //---------------------------------------------------------------------------------------------
    // requestScheduleData()
    //---------------------------------------------------------------------------------------------
    
    public GetScheduleDataResponse requestScheduleData() {
    	
    	// Get the Access Token
        String access_token = IdentityManager.getAccessToken(context);
        // Both values are read before any network work; if either is null, the method returns
        // AUTH_FAILURE without opening a connection.
        String device_id = IdentityManager.getDeviceId(context);
        
        GetScheduleDataResponse response = new GetScheduleDataResponse();
    	if(access_token == null || device_id == null) {
    		response.setResponseCode(ResponseCode.AUTH_FAILURE);
    		return response;
    	}

    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	// No active network, or one that is not connected, gives NETWORK_FAILURE without
    	// attempting the request.
    	boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    	if(!isConnected) {
    		response.setResponseCode(ResponseCode.NETWORK_FAILURE);
    		return response;
    	}
    	
    	HttpURLConnection urlConnection = null;
    	InputStream iStream = null;
    	
        try {
        	// The schedules URL resource is a format string into which the host name resource is
        	// inserted.
        	URL url = new URL(String.format(resources.getString(R.string.api_url_schedules),resources.getString(R.string.api_url_host_name)));
        	
        	// Make sure we have secure communications, if we are supposed to.
        	String protocol = url.getProtocol();
        	// Plain http is used only when ALLOW_INSECURE_CONNECTION is true; otherwise the method
        	// returns INSECURE_CONNECTION before opening a connection.
        	if(protocol.equalsIgnoreCase("http") && ! context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
        		response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
        		return response;
        	}
        	
        	// With the flag set and an https URL, the connection gets a verifier that delegates to
        	// the platform default, so each hostname decision is the default one.
        	if(context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
        		HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                urlConnection = httpsURLConnection;
                httpsURLConnection.setHostnameVerifier(hv);
        	} else {
                urlConnection = (HttpURLConnection) url.openConnection();
        	}
            // The read timeout in milliseconds comes from an integer resource, while the connect
            // timeout is fixed at 15 seconds.
            int pingTimeoutValueMilliseconds = context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT);
            urlConnection.setReadTimeout(pingTimeoutValueMilliseconds);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // The access token is sent unchanged as the whole Authorization value; this code adds
            // no scheme prefix.
            urlConnection.addRequestProperty("Authorization", access_token);
            urlConnection.addRequestProperty("X-Device-ID", device_id);
            
            // Starts the query
            urlConnection.connect();
            
            // Make sure task hasn't been cancelled
            if(this.isCancelled()) { return null; }
            
            // Reached only when the task was not cancelled after connecting; a cancelled task
            // returns null, and AsyncTask calls onCancelled instead of onPostExecute for it, while
            // the finally block still disconnects.
            int responseCode = urlConnection.getResponseCode();
            // 200 parses the body, 401 means AUTH_FAILURE and 426 means UPGRADE_REQUIRED; every
            // other status, including other 2xx codes such as 204, becomes REFRESH_FAILURE.
            switch(responseCode) {
            case 200:
            	iStream = urlConnection.getInputStream();
            	readSchedulesStream(iStream, response);
            	// Disconnecting here and nulling the field keeps the finally block from
            	// disconnecting a second time; iStream is still closed there.
            	urlConnection.disconnect();
            	urlConnection = null;
            	// SUCCESS is set only after the whole body has parsed; a parse exception skips
            	// this line and lands in the catch.
            	response.setResponseCode(ResponseCode.SUCCESS);
            	break;
            case 401:
            	response.setResponseCode(ResponseCode.AUTH_FAILURE);
            	break;
            case 426:
            	response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
            	break;
            default:
            	response.setResponseCode(ResponseCode.REFRESH_FAILURE);
            	break;
            }
            
        } catch (Exception e) {
    		// Every exception, including ParseException and NumberFormatException from the
    		// parsers, is logged and reported as REFRESH_FAILURE, with any profiles already parsed
    		// left in the response.
    		CCAndroidLog.d(context, TAG, e.toString());
    		response.setResponseCode(ResponseCode.REFRESH_FAILURE);
		} finally {
        	if(iStream != null) {
        		try {
        			iStream.close();
        		} catch (IOException e) {
        			CCAndroidLog.d(context, TAG, e.toString());
    	    		// A close failure replaces any earlier code, even SUCCESS, with
    	    		// REFRESH_FAILURE.
    	    		response.setResponseCode(ResponseCode.REFRESH_FAILURE);
        		}
        	}
        	// For non-200 statuses and exceptions the connection is still set here and is
        	// disconnected now.
        	if(urlConnection != null)	urlConnection.disconnect();
        }
    	
    	return response;
    }
    
	//=============================================================================================
	// Class Internal Methods
	//=============================================================================================
	
    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------
	
    public GetScheduleDataTask () {
        // All three fields stay null with this constructor alone, and both the request and the
        // parsers dereference context and resources.
        this.scheduleModel = null;
        this.context = null;
        this.resources = null;
    }
    
    public GetScheduleDataTask (ScheduleModel scheduleModel) {
        this();
        this.scheduleModel = scheduleModel;
        // Context and resources both come from the model, and resources are taken from that
        // context.
        this.context = scheduleModel.getContext();
        this.resources = context.getResources();
    }
    
	//=============================================================================================
	// Overridden Methods
	//=============================================================================================
	
    //---------------------------------------------------------------------------------------------
    // doInBackground()
    //---------------------------------------------------------------------------------------------
    
    @Override
    public GetScheduleDataResponse doInBackground(Void... params) {
        // Runs off the UI thread; the returned response, or null after a cancellation, is what
        // AsyncTask passes on.
        return requestScheduleData();
    }

    //---------------------------------------------------------------------------------------------
    // onPostExecute()
    //---------------------------------------------------------------------------------------------

    @Override
    public void onPostExecute(GetScheduleDataResponse response) {
    	// The model receives a response only when the task was not cancelled, so the response is
    	// never handed over for a cancelled run.
    	if(!this.isCancelled()) {
    		scheduleModel.processGetScheduleDataResponse(response);
    	}
    }    
    
}
