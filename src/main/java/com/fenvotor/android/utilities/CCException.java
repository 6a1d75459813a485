package com.fenvotor.android.utilities;

import com.squareup.picasso.Downloader;

import java.lang.reflect.Field;

import cz.msebera.android.httpclient.client.HttpResponseException;

/** Reads the HTTP status that a failed download carries. */
public class CCException {

    public static class ResponseCodeResult {
        public int value;

        public ResponseCodeResult(int value) {
            this.value = value;
        }
    }

    /**
     * The status of the first exception in the cause chain that carries one (Picasso's download
     * failure or an HTTP client response failure), or null when none does.
     */
    public static ResponseCodeResult getResponseCode(Exception exception) {
        Throwable t = exception;
        while (t != null) {
            if (t instanceof HttpResponseException) {
                return new ResponseCodeResult(((HttpResponseException) t).getStatusCode());
            }
            if (t instanceof Downloader.ResponseException) {
                // Picasso keeps the status in a package-private field.
                try {
                    Field field = Downloader.ResponseException.class.getDeclaredField("responseCode");
                    field.setAccessible(true);
                    return new ResponseCodeResult(field.getInt(t));
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
            t = t.getCause() == t ? null : t.getCause();
        }
        return null;
    }
}
