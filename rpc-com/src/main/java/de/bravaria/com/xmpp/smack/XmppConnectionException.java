package de.bravaria.com.xmpp.smack;

/**
 * A failure of XmppConnector. Codes: 1 cannot connect, 2 unknown host, 3 authentication failed.
 */
public class XmppConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public XmppConnectionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public XmppConnectionException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
