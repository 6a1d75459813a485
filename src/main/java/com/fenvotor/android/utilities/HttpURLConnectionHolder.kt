package com.fenvotor.android.utilities

import java.net.HttpURLConnection

/**
 * Holds a reference to an HttpURLConnection.
 */
class HttpURLConnectionHolder {
    /**
     * Null until a connection is assigned. Being a var, it can be set after the holder is shared.
     */
    var conn: HttpURLConnection? = null
}
