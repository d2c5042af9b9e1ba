// Stand-in for the telephone system's UCI 3.0 API: the exception every UCI request may throw.
package de.bravaria.integration.uci.java.v30.exceptions;

public class UciException extends Exception {

    private static final long serialVersionUID = 1L;

    public UciException(String message) {
        super(message);
    }

    public UciException(String message, Throwable cause) {
        super(message, cause);
    }
}
