package de.bravaria.com.xmpp.smack;

/**
 * Hears of the connection events and failures of an XmppConnector.
 */
public interface XmppConnectorListener {

    void onConnectionEvent(XmppConnector connector, XmppConnectionEvent event);

    void onConnectionFailure(XmppConnector connector, XmppConnectionException exception);
}
