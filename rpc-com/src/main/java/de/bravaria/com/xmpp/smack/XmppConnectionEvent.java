package de.bravaria.com.xmpp.smack;

/**
 * A change of XmppConnector's connection. Codes: 1 connected, 2 disconnected.
 */
public class XmppConnectionEvent {

    private final int code;

    public XmppConnectionEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
