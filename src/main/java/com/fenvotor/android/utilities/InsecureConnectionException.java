package com.fenvotor.android.utilities;

/** Thrown when a request that must be secure is given a plain http URL. */
public class InsecureConnectionException extends Exception {
    public InsecureConnectionException(String message) {
        super(message);
    }
}
