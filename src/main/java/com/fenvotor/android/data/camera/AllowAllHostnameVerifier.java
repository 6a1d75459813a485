/*
 * Hostname verifier that hands every check to the default verifier HttpsURLConnection held when
 * this class loaded, so it accepts exactly the hosts the platform accepts.
 */
package com.fenvotor.android.data.camera;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_VERIFIER.verify(hostname, session); // Use the platform's host name check
        }
}
