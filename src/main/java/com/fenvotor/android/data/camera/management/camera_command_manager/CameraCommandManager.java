/*
 * Builds and launches HTTP commands for network cameras: a reboot, and a password change whose
 * URL, body, method, content type, next step and auth flag come from per-type helpers keyed on
 * "AMCREST" or "SPECO". Each command creates a CameraCommandDataTask, runs it on AsyncTask's
 * thread pool and replaces cameraCommandDataTask, which busy() reports on. The shared instance
 * keeps context, camera IP, token and credentials in public fields. Callers set cameraIP (and
 * cameraToken for SPECO) before issuing commands, and each command overwrites the stored
 * credentials with the ones it used.
 */
package com.fenvotor.android.data.camera.management.camera_command_manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;

import cz.msebera.android.httpclient.entity.ContentType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraCommandManager {

    public static final String TAG = "CameraCommandManager";
    /**
     * Created lazily by getInstance and then reused.
     */
    public static CameraCommandManager instance = null;

    public Context context = null;
    public ModifyCameraControlModel control = null;
    /**
     * Must be set before commands run: reboot does nothing while it is null, and the AMCREST
     * password URL is built from it.
     */
    public String cameraIP = null;

    public CameraCommandDataTask cameraCommandDataTask = null;
    /**
     * Only the SPECO password URL uses this token.
     */
    public String cameraToken = null;
    public String username = null;
    public String password = null;
    /**
     * The new password requested by setCameraPassword; the SPECO request body sends it as
     * "password".
     */
    public String nextPassword = null;

    /**
     * As called from setCameraPassword, password is the current (default) password and
     * cameraPassword is the new one. AMCREST formats an inner command from username, new password
     * and current password, then wraps it with the IP. SPECO ignores IP and credentials and uses
     * the host name resource plus cameraToken. Other types give null, and step is not read.
     */
    private String getCommandURLForCameraType( String cameraType, String username, String password, String ip, String cameraPassword, int step ) {
        String commandURL = null;
        if( cameraType.equals("AMCREST") ) {
            String cmdURL = String.format( context.getResources().getString(R.string.api_url_modify_password_command_amcrest), username, cameraPassword, password );
            commandURL = String.format( context.getResources().getString(R.string.api_url_camera_command_amcrest), ip, cmdURL );

        } else if( cameraType.equals("SPECO") ) {
            commandURL = String.format( context.getResources().getString(R.string.api_url_cameras_set_password), context.getResources().getString(R.string.api_url_host_name),  cameraToken );
        }
        return commandURL;
    }

    /**
     * Produces a JSON body only for SPECO with non-null params, e.g.
     * {"username":"u","password":"p"}; org.json drops a key whose value is null. Any other type,
     * or a JSONException, gives a null body.
     */
    private String getBodyStr( String cameraType, int step, HashMap<String,Object> params ) {
        String bodyStr = null;
        if( params != null && cameraType.equals("SPECO")) {
            JSONObject bodyJSONObj = new JSONObject();
            try {
                bodyJSONObj.put( "username", params.get("username"));
                bodyJSONObj.put( "password", params.get("password"));
                bodyStr = bodyJSONObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bodyStr;
    }

    /**
     * Never returns null: non-SPECO types get an empty map. It reads the fields, so nextPassword
     * must be set before this is called.
     */
    private HashMap<String,Object> getParamsForStep( String cameraType, int step ) {
        HashMap<String,Object> map = new HashMap<String, Object>();
        if( cameraType.equals("SPECO") ) {
            map.put( "username", username );
            map.put( "password", nextPassword );
        }
        return map;
    }

    private String getCommandHTTPMethodForCameraType( String cameraType, int step ) {
        String methodStr = "GET";
        if( cameraType.equals("SPECO") ) {
            methodStr = "POST";
        }
        return methodStr;
    }

    /**
     * Only SPECO requests ask the task to add authentication.
     */
    private boolean addAuth( String cameraType ) {
        boolean addAuth = false;
        if( cameraType.equals("SPECO") ) {
            addAuth = true;
        }
        return addAuth;
    }

    private ContentType getContentType(String cameraType, int step ) {
        return ContentType.TEXT_PLAIN;
    }

    private int getNextStep( String cameraType, int step ) {
        return -1;
    }

    /**
     * Only the first call's context and control are stored; later calls return the existing
     * instance and ignore their arguments.
     */
    public static CameraCommandManager getInstance( Context context, ModifyCameraControlModel control ) {
        if( instance == null ) {
            instance = new CameraCommandManager( context, control );
        }
        return instance;
    }

    public CameraCommandManager() {}

    public CameraCommandManager( Context context, ModifyCameraControlModel control ) {
        this();
        this.context = context;
        this.control = control;
    }

    public String getClassTag() {
        return TAG;
    }

    /**
     * Unknown types give null, so the reboot overload below then sends null credentials.
     */
    public String defaultCameraUserForCameraType( String cameraType ) {
        return cameraType.equals("AMCREST") ? "admin" : cameraType.equals("SPECO") ? "admin" : null;
    }

    public String defaultCameraPasswordForCameraType( String cameraType ) {
        return cameraType.equals("AMCREST") ? "admin" : cameraType.equals("SPECO") ? "1234" : null;
    }

    /**
     * Credentials stored by an earlier command take priority, and type defaults fill in only where
     * the stored value is null.
     */
    public void manualRebootCamera( String cameraType ) {

        String reboot_username = this.username ==  null ? defaultCameraUserForCameraType(cameraType) : username;
        String reboot_password = this.password == null ? defaultCameraPasswordForCameraType(cameraType) : password;

        manualRebootCamera( reboot_username, reboot_password );
    }

    /**
     * Stores the given credentials as current before the task starts, and passes no body, no
     * content type, step -1 and no auth flag.
     */
    public void manualRebootCamera( String username, String password ) {

        if( cameraIP != null ) {
            CCAndroidLog.d( context, CameraCommandManager.TAG, "Rebooting camera "+cameraIP );
            String commandURL = String.format( context.getResources().getString(R.string.api_url_magic_box_command), cameraIP, "reboot" );
            this.username = username;
            this.password = password;
            cameraCommandDataTask = new CameraCommandDataTask( commandURL, context, this, "reboot", "GET", null, null, -1, false );
            cameraCommandDataTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null );
        }
    }

    /**
     * False until a command has created a task.
     */
    public boolean busy() {
        return cameraCommandDataTask != null ? cameraCommandDataTask.busy() : false;
    }

    /**
     * Credentials are reset to the type defaults every time, so the change authenticates with the
     * default password and the requested one goes to nextPassword. Setting nextPassword before
     * getParamsForStep matters, because the SPECO body reads it from there.
     */
    public void setCameraPassword( String cameraType, String password, boolean onlyForIP_NULL, int step ) {

        // When onlyForIP_NULL is false the command is still built with a null IP.
        if( onlyForIP_NULL && cameraIP == null ) {
            CCAndroidLog.d( context, CameraCommandManager.TAG, "camera ip null" );
            return ;
        }
        username = defaultCameraUserForCameraType(cameraType);
        this.password = defaultCameraPasswordForCameraType(cameraType);
        Log.e("executeRetrieveCameraIPCommand ","password4=>"+username);
        nextPassword = password;
        String commandURL = getCommandURLForCameraType( cameraType, username, this.password, cameraIP, password, step  );
        String bodyStr = getBodyStr( cameraType, step, getParamsForStep(cameraType,step) );
        String method = getCommandHTTPMethodForCameraType(cameraType,step);
        ContentType contentType = getContentType(cameraType,step);
        int nextStep = getNextStep( cameraType, step );
        cameraCommandDataTask = new CameraCommandDataTask( commandURL, context, this, "setPassword", method, bodyStr, contentType, nextStep, addAuth(cameraType) );
        cameraCommandDataTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null );
    }

}
