/*
 * Manages one Smack XMPP connection: connecting, logging in, disconnecting and optionally retrying
 * on a background timer every 60 seconds. All connection work goes through doConnect under this
 * object's monitor, whether it is called directly or from the timer thread, so attempts never
 * overlap. Listeners receive event code 1 after a successful login and code 2 after a disconnect.
 * Failures arrive as an XmppConnectionException with code 1 for connection errors, 2 for an
 * unknown host and 3 for login errors, always before the exception is thrown to the caller.
 */
package de.bravaria.com.xmpp.smack;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppConnector {
    private static final Log log = LogFactory.getLog( XmppConnector.class );

    /**
     * Seconds between reconnect attempts; multiplied by 1000 for the Timer, which gives 60000 ms.
     */
    private static final int RECONNECT_INTERVAL = 60;

    // XMPP-Connection
    private AbstractXMPPConnection connection;

    // Connection establishment
    private String xmppUserName;
    private String xmppResource;
    private String xmppPassword;
    /**
     * When false, the timer stops after its first successful connect; when true, it keeps checking
     * and reconnects after the connection is lost.
     */
    private boolean xmppAutoReconnect;

    /**
     * Null while no timer runs; at most one timer exists, because startReconnectTimer only creates
     * one when this field is null.
     */
    private Timer reconnectTimer;

    /**
     * Created lazily by the first addXmppConnectorListener; null means there are no listeners to
     * notify.
     */
    private List<XmppConnectorListener> listenerList;

    public XmppConnector(
            AbstractXMPPConnection connection,
            String xmppUserName,
            String xmppResource,
            String xmppPassword,
            boolean xmppAutoReconnect) {

        init(connection, xmppUserName, xmppResource, xmppPassword, xmppAutoReconnect);
    }

    public XmppConnector(
            String xmppUserName,
            String xmppResource,
            String xmppPassword,
            String xmppServerHostName,
            int xmppServerPort,
            boolean xmppUseSSL,
            boolean xmppAutoReconnect,
            boolean xmppSendPresence) throws XmppStringprepException {

        init(xmppUserName, xmppResource, xmppPassword, xmppServerHostName, xmppServerPort, xmppUseSSL, xmppAutoReconnect, xmppSendPresence);
    }

    private void init(
            String xmppUserName,
            String xmppResource,
            String xmppPassword,
            String xmppServerHostName,
            int xmppServerPort,
            boolean xmppUseSSL,
            boolean xmppAutoReconnect,
            boolean xmppSendPresence) throws XmppStringprepException {

        Validate.notEmpty(xmppServerHostName, "xmppServerHostName=empty");
        Validate.isTrue(xmppServerPort > 0, "xmppServerPort<=0");

        // The server host name doubles as the XMPP domain, so this assumes the domain equals the
        // host name.
        XMPPTCPConnectionConfiguration.Builder connectionConfiguration = XMPPTCPConnectionConfiguration.builder()
                .setHost(xmppServerHostName).setPort(xmppServerPort).setXmppDomain(xmppServerHostName);
        // With SSL set to true, encryption is mandatory; with false, it is disabled entirely
        // rather than made optional.
        if (xmppUseSSL) {
            connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        } else {
            connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        }
        connectionConfiguration.setSendPresence(xmppSendPresence);

        XMPPTCPConnection connection = new XMPPTCPConnection(connectionConfiguration.build());
        // The roster is not fetched during login.
        Roster.getInstanceFor(connection).setRosterLoadedAtLogin(false);
        init(connection, xmppUserName, xmppResource, xmppPassword, xmppAutoReconnect);

    }

    private void init(
            AbstractXMPPConnection connection,
            String xmppUserName,
            String xmppResource,
            String xmppPassword,
            boolean xmppAutoReconnect) {

        Validate.notEmpty(xmppUserName, "xmppUserName=empty");
        Validate.notNull(xmppPassword, "xmppPassowrd=null");

        this.xmppUserName = xmppUserName;
        this.xmppResource = xmppResource;
        this.xmppPassword = xmppPassword;
        this.xmppAutoReconnect = xmppAutoReconnect;
        this.connection = connection;
    }

    private synchronized void doConnect() throws XmppConnectionException {
        // Returns at once when the connection is both connected and authenticated, so timer ticks
        // on a healthy connection do nothing.
        if (!isConnected()) {
            // The subscription mode set below is a static Smack default, so it affects rosters
            // created afterwards for any connection in this JVM.
            int code;

            // Don't auto-accept anny contacts
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.reject_all);

            // Connect to xmpp-server
            if (!connection.isConnected()) {
                log.debug("doConnect: Trying to connect with XMPP server...");
                try {
                    connection.connect();

                } catch (XMPPException | SmackException | IOException | InterruptedException e) {
                    // Translate XMPPException
                    Throwable cause = e.getCause();
                    // Uses the underlying cause when present so that an UnknownHostException
                    // wrapped by Smack is detected; the exception itself is used when there is no
                    // cause.
                    if (cause == null) {
                        cause = e;
                    }
                    if (cause instanceof UnknownHostException) {
                        code = 2;
                    } else {
                        code = 1;
                    }

                    // Throw exception
                    XmppConnectionException e2 =
                            new XmppConnectionException(code, "Could not connect to XMPP server for user " + xmppUserName, cause);
                    // Listeners hear of the failure before the caller does; the timer task relies
                    // on this and discards the exception.
                    onConnectionFailure(e2);
                    throw e2;
                }
            }

            // Authenticate
            if (!connection.isAuthenticated()) {
                log.debug("doConnect: Trying to authenticate with XMPP server...");
                try {
                    // An empty resource selects the login call without a resource part; otherwise
                    // the string must pass XMPP resource rules in Resourcepart.from.
                    if (StringUtils.isEmpty(xmppResource)) {
                        connection.login(xmppUserName, xmppPassword);
                    } else {
                        connection.login(xmppUserName, xmppPassword, Resourcepart.from(xmppResource));
                    }

                } catch (XMPPException | SmackException | IOException | InterruptedException e) {
                    // Translate XMPPException
                    Throwable cause = e.getCause();
                    if (cause == null) {
                        cause = e;
                    }
                    XmppConnectionException e2 =
                            new XmppConnectionException(
                                    3,
                                    "Could not authenticate at XMPP server user "
                                            + xmppUserName,
                                    cause);
                    onConnectionFailure(e2);
                    throw e2;

                } catch (java.lang.IllegalStateException e) {
                    // The connection was lost right after being established
                    XmppConnectionException e2 =
                            new XmppConnectionException(
                                    1,
                                    "Could not connect to XMPP server for user "
                                            + xmppUserName
                                            + ". "
                                            + "Connection has been lost straight after beeing established.");
                    // Reported as code 1 with no cause attached.
                    onConnectionFailure(e2);
                    throw e2;
                }

                // Notify listeners
                onConnectionEvent(1);
                log.debug("doConnect: Successfully connected to XMPP server.");
            }
        }
    }

    /**
     * The first attempt runs immediately on the timer thread and repeats every 60 seconds;
     * failures reach only the listeners.
     */
    public synchronized void startAsyncConnects() {
        startReconnectTimer(false);
    }

    public synchronized void abortConnects() {
        stopReconnectTimer();
    }

    /**
     * Makes a synchronous attempt; with auto-reconnect enabled, a timer that starts 60 seconds
     * later then watches the connection. On failure the exception propagates and no timer is
     * started here.
     */
    public synchronized void connect() throws XmppConnectionException {
        doConnect();
        if (xmppAutoReconnect) {
            startReconnectTimer(true);
        }
    }

    /**
     * Unlike connect, this starts the timer in finally: whether the first attempt succeeded or
     * threw, and regardless of auto-reconnect. A failed start therefore keeps retrying in the
     * background while the exception still reaches the caller.
     */
    public synchronized void startConnects() throws XmppConnectionException {
        try {
            connect();
        } finally {
            startReconnectTimer(true);
        }
    }

    public synchronized void disconnect() {
        // Stopping the timer first keeps it from reconnecting right after the disconnect.
        stopReconnectTimer();
        if (connection.isConnected()) {
            log.debug("disconnect: Disconnect from XMPP server.");
            connection.disconnect();
            onConnectionEvent(2);
        }
    }

    public AbstractXMPPConnection getConnection() {
        return connection;
    }

    public boolean isConnected() {
        // A TCP connection without a completed login counts as not connected.
        return connection.isConnected() && connection.isAuthenticated();
    }

    private void startReconnectTimer(boolean initialDelay) {
        // A second call while a timer exists does nothing, so its initialDelay is ignored.
        if (reconnectTimer == null) {
            log.debug("startReconnectTimer: Activating reconnect timer.");
            TimerTask reconnectTimerTask =
                    new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Takes the same monitor as the public methods, so a tick cannot
                        // interleave with connect or disconnect.
                        synchronized (XmppConnector.this) {
                            doConnect();
                            if (!xmppAutoReconnect) {
                                stopReconnectTimer();
                            }
                        }
                    } catch (XmppConnectionException e) {
                        // Listeners have already been notified of the failure
                    } catch (Exception e) {
                        log.error(
                                "TimerTask.run: Error in reconnect timer.", e);
                    }
                }
            };
            reconnectTimer =
                    new Timer("XmppConnector.reconnectTimer", true);
            long delay = 0;
            if (initialDelay) {
                delay = RECONNECT_INTERVAL * 1000;
            }
            reconnectTimer.schedule(reconnectTimerTask, delay,
                    RECONNECT_INTERVAL * 1000);
        }
    }

    private void stopReconnectTimer() {
        if (reconnectTimer != null) {
            log.debug("stopReconnectTimer: Deactivating reconnect timer.");
            reconnectTimer.cancel();
            // A cancelled Timer cannot schedule again, so the field is cleared to let the next
            // start build a new one.
            reconnectTimer = null;
        }
    }

    /**
     * Listeners run on the calling thread, which may be the timer thread, while this monitor is
     * held.
     */
    private synchronized void onConnectionEvent(int code) {
        if (listenerList != null) {
            XmppConnectionEvent e = new XmppConnectionEvent(code);
            for (XmppConnectorListener listener : listenerList) {
                listener.onConnectionEvent(this, e);
            }
        }
    }

    private synchronized void onConnectionFailure(XmppConnectionException e) {
        if (listenerList != null) {
            for (XmppConnectorListener listener : listenerList) {
                listener.onConnectionFailure(this, e);
            }
        }
    }

    public synchronized void addXmppConnectorListener(XmppConnectorListener listener) {
        Validate.notNull(listener, "listener=null");
        if (listenerList == null) {
            listenerList = new LinkedList<XmppConnectorListener>();
        }
        // Duplicates are not filtered; remove drops only one occurrence per call.
        listenerList.add(listener);
    }

    public synchronized void removeXmppConnectorListener(XmppConnectorListener listener) {
        Validate.notNull(listener, "listener=null");
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }
}
