package com.cybezo.network.repretation;

/**
 * The failure of a representation request, carrying the exception that caused it.
 */
public class CybezoException extends Exception {
    public CybezoException(Throwable cause) {
        super(cause);
    }
}
