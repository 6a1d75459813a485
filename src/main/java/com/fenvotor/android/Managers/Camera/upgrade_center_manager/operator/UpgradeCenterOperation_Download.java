/*
 * Downloads one file over HTTP or HTTPS into memory and writes it to a local path, reporting
 * start, percent progress, success and failure to a weakly held listener. The background hook
 * calls download(), which checks connectivity and the insecure-connection setting, then reads the
 * body in 4 KB chunks. It returns a response carrying a result code and the bytes. The
 * post-execute hook then saves those bytes and picks the success or failure callback, and saving
 * first clears the files in the target's folder.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.CameraManagerDownloadResponse;
import com.fenvotor.android.data.camera.management.CameraManagerDownloadTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UpgradeCenterOperation_Download extends UpgradeCenterOperation {

    public static final String TAG = CameraManagerDownloadTask.class.getSimpleName();

    public String filePath ;
    /**
     * Weak, so this operation does not keep the listener reachable; every callback dereferences it
     * through get().
     */
    public WeakReference<UpgradeCenterOperation_Download_Listener> listener  ;
    public String url;
    public UpgradeCenterItem.UpgradeCenterOperation_Task_Type type ;


    /**
     * Last percentage sent to the listener. Because it starts at 0, a 0% update is never reported
     * and the first callback comes at the first nonzero percent.
     */
    public int oldPercent;

    public UpgradeCenterOperation_Download(String url , String filePath ,  UpgradeCenterOperation_Download_Listener listener , UpgradeCenterItem.UpgradeCenterOperation_Task_Type type  ) {
        super();
        this.url = url ;
        this.filePath = filePath ;
        this.listener = new WeakReference<>(listener);
        this.type = type ;
    }

    /**
     * Deletes files recursively but leaves the subdirectories themselves in place. A null listing
     * (missing or unreadable folder) means there is nothing to delete.
     */
    private void purgeDirectory(File dir) {
        if( dir.listFiles() == null ) return ; // nothing to delete
        for (File file : dir.listFiles()) {
            if (file.isDirectory())
                purgeDirectory(file);
            else
                file.delete();
        }
    }

    /**
     * Any exception while purging, opening or writing becomes false. The stream is closed in
     * finally even when the write throws.
     */
    private boolean saveData(byte[] data, File parentFolderFile, File newFile) {
        try {
            purgeDirectory(parentFolderFile);
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return true ;
        } catch (Exception e) {
            return false ;
        }
    }

    private boolean saveData( byte[] data , String filePath )
    {
        File newFile = new File( filePath );
        File parentFolderFile = newFile.getParentFile();
        if (parentFolderFile.exists() || parentFolderFile.mkdirs()) {
            return saveData(data, parentFolderFile, newFile);
        } else {
            return false ;
        }
    }


    @Override
    public void onPostExecute(Object _response) {
        CameraManagerDownloadResponse response = (CameraManagerDownloadResponse) _response ;
        // Short-circuiting means the save runs only for a successful response, and a failed save
        // still reports onDownloadFailure.
        if( response.isSuccess() && saveData(response.getData(), filePath ) ){
            listener.get().onDownloadSuccess( this , type );
        }
        else{
            listener.get().onDownloadFailure( this , type );
        }
    }

    private void updateProgressPercent(int percent)
    {
        // Only changes are forwarded, so many chunks that land on the same percentage produce one
        // callback.
        if( percent != oldPercent ) {
            listener.get().onDownloadPercentUpdated( this , type , percent );
            oldPercent = percent;
        }
    }

    public CameraManagerDownloadResponse download()
    {
        if ( url == null ) return null ;

        // Fires before the connectivity check, so listeners see a start even when no connection is
        // attempted.
        listener.get().onDownloadStart( this , type);

        CameraManagerDownloadResponse response = new CameraManagerDownloadResponse();

        ConnectivityManager conMgr = (ConnectivityManager) Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean noNetwork = (activeNetwork == null) || (activeNetwork.isConnected() == false);
        if( noNetwork )
        {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
            return response ;
        }

        HttpURLConnection connect = null ;
        InputStream is = null ;
        ByteArrayOutputStream bos = null ;

        try
        {
            URL urlObj = new URL( url ) ;

            // Plain http URLs are refused with INSECURE_CONNECTION unless the
            // ALLOW_INSECURE_CONNECTION resource is true.
            if (urlObj.getProtocol().equalsIgnoreCase("http") && !Model.getInstance().getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) ) {
                response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
                return response;
            }

            // IF ITS HTTPS AND THE VALUE ALLOW_INSECURE_CONNECTION IS TRUE, CHECK THE HOST NAME WITH THE PLATFORM'S VERIFIER
            if (Model.getInstance().getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && urlObj.getProtocol().equalsIgnoreCase("https")) {

                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };

                // Only this branch installs the verifier. HTTPS with the flag false, and HTTP with
                // the flag true, both use the plain openConnection below.
                HttpsURLConnection httpsConnect = (HttpsURLConnection) urlObj.openConnection();
                connect = httpsConnect;
                httpsConnect.setHostnameVerifier(hostnameVerifier);

            } else {
                connect = (HttpURLConnection)urlObj.openConnection();
            }

            // An explicit empty Accept-Encoding replaces the platform's default gzip request,
            // keeping the content length comparable to the bytes read for the percentage.
            connect.addRequestProperty("Accept-Encoding", "");
            connect.connect();

            // Any status other than 200, including other 2xx codes, maps to BAD_REQUEST.
            if( connect.getResponseCode() != HttpURLConnection.HTTP_OK )
            {
                response.setResponseCode(ResponseCode.BAD_REQUEST);
                return response ;
            }

            // Is -1 when the server sends no length; the loop then skips progress updates but
            // still downloads everything.
            int fileSize = connect.getContentLength();

            // DOWNLOAD
            is = connect.getInputStream() ;
            bos = new ByteArrayOutputStream() ;

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            long total = 0 ;
            while (true) {
                bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    response.setData( bos.toByteArray() );
                    response.setResponseCode(ResponseCode.SUCCESS);
                    break;
                } else if( isCancelled()) {
                    is.close();
                    return null ;
                } else {
                    total += bytesRead ;
                    if( fileSize > 0) {
                        // Long division truncates before floor; e.g. 3000 of 8000 bytes gives
                        // 300000 / 8000 = 37.
                        int percentCompleted = (int) Math.floor(100 * total / fileSize);
                        updateProgressPercent( percentCompleted );
                    }
                    bos.write(buffer, 0, bytesRead);
                }
            }
        }
        catch( Exception e )
        {
            // Every exception, such as a malformed URL or a mid-stream read error, becomes
            // BAD_REQUEST, and any partial data is discarded.
            if( e.getMessage() != null )
                CCAndroidLog.d( Model.getInstance().getContext() , TAG , e.getMessage() );
            response.setResponseCode( ResponseCode.BAD_REQUEST );
            return response ;
        }
        finally
        {
            // Runs on every exit, including the early returns above. Each close has its own catch,
            // so one failure does not skip the disconnect.
            try{ if( is != null ) is.close(); } catch(IOException e) {}
            try{ if( bos != null ) bos.close(); } catch(IOException e) {}
            if ( connect != null ) connect.disconnect();
        }

        return response ;
    }

    /**
     * The arguments are ignored. The result is whatever download() returns, which is null for a
     * null URL or a cancelled read.
     */
    @Override
    public Object doInBackground(Object[] args) {
        Void[] objects = (Void[])args ;
        return download();
    }

    @Override
    public String getFilePath() {
        String ret = file();
        return ret ;
    }

    public String file() {
        return filePath ;
    }
}
