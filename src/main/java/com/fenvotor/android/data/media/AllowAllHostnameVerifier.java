/*
 * Accepts a TLS hostname only when the platform's default HttpsURLConnection verifier accepts it,
 * passing hostname and session straight through.
 */
package com.fenvotor.android.data.media;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
