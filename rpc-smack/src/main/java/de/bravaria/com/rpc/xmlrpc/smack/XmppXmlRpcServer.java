package de.bravaria.com.rpc.xmlrpc.smack;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcThreadFactory;
import de.bravaria.com.rpc.server.RequestExecutor;
import de.bravaria.com.rpc.server.RpcServerBase;
import de.bravaria.com.rpc.xmlrpc.XmlRpcRequestExecutor;
import de.bravaria.com.xmpp.smack.XmlRpcPacketProvider;
import de.bravaria.com.xmpp.smack.XmppConnectionException;
import de.bravaria.com.xmpp.smack.XmppConnector;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * XML-RPC server for the xmpp protocol
 * 
 */
public class XmppXmlRpcServer extends RpcServerBase<JID> {

    private static final Logger log = LogManager.getLogger(XmppXmlRpcServer.class);

    public static final String XMPP_XML_RPC_SERVER_MAX_QUEUE_LENGTH = "XmppXmlRpcServer.maxQueueLength";

    /**
     * Used both to register the packet provider and to select the stanzas the request handler
     * receives.
     */
    public static final String RPC_NAMESPACE = "jabber:iq:rpc";

    static {
        // register XML-RPC provider to smack
        ProviderManager.addIQProvider("query", RPC_NAMESPACE, new XmlRpcPacketProvider());
    }

    /** Connector: Manages physical connection to server and calls the server when messages arrive */
    private XmppConnector _connector;

    private XMPPConnection _connection; // The xmpp connection to listen on
    /**
     * Only an owned connection is connected at startup and disconnected at shutdown.
     */
    private boolean myConnection = false; // Do I own the xmpp connection?
    final IqRequestHandler iqRequestHandler;

    class IqRequestHandler extends AbstractIqRequestHandler {

        public IqRequestHandler() {
            // Receives only "set" IQs of the XML-RPC query element; async mode lets Smack hand
            // them over without waiting for the previous one.
            super("query", RPC_NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async);
        }

        @Override
        public IQ handleIQRequest(IQ iqRequest) {
            if (iqRequest instanceof XmlRpcRequestPacket) {
                log.trace("XmppXmlRpcPacketListener.processPacket: Received xml-rpc call: {}",
                        iqRequest::toXML);
                // One handler per sender JID string, so calls from one sender run one after
                // another in arrival order while different senders run in parallel.
                cache.getUnchecked(iqRequest.getFrom().toString())
                        .handle((XmlRpcRequestPacket) iqRequest);
            }
            // No reply is returned here; the response is sent later by the sender's executor.
            return null;
        }

    }

    /** The Handler for a client. */
    class XmlRpcRequestHandler {
        private final RequestExecutor<JID> requestExecutor = new XmlRpcRequestExecutor<>();
        private final ThreadPoolExecutor executor;
        private final RpcThreadFactory threadFactory;
        private final String name;

        public XmlRpcRequestHandler(String name) {
            this.name = name;
            threadFactory = new RpcThreadFactory("AsynchronousExecutor[" + name + "]");
            // Falls back to 30 queued calls per sender when the system property is absent or not a
            // number.
            int maxQueueLength = Integer.getInteger(XMPP_XML_RPC_SERVER_MAX_QUEUE_LENGTH, 30);

            // With no core threads, a queue and a maximum of one thread, a sender never has more
            // than one call running. A call arriving while a task runs and the queue is full is
            // rejected. The idle thread ends after 30 seconds.
            executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(maxQueueLength), threadFactory);

        }

        public void shutdown() {
            // Interrupts the running call and discards the queued ones.
            List<Runnable> runnables = executor.shutdownNow();
            if (!runnables.isEmpty()) {
                log.warn(
                        "Shutdown executor for " + name + " with " + runnables.size() + " tasks in queue.");
            }

        }

        public void handle(XmlRpcRequestPacket packet) {
            try {
                // A shut-down executor that has not yet terminated still rejects tasks, which
                // lands in the catch below.
                if (executor.isTerminated()) {
                    log.info(name + ": ignore packet due terminated executor ");
                    return;
                }
                executor.execute(() -> handleImpl(packet));
            } catch (RejectedExecutionException e) {
                log.warn(name + " request rejected from executor " + executor + " "
                        + e.getLocalizedMessage());
            }
        }

        /**
         * Returns the sent response, or null when the call was dropped.
         */
        IQ handleImpl(XmlRpcRequestPacket packet) {
            Jid toJid = packet.getTo();
            Jid fromJid = packet.getFrom();
            // Null while the connection is not logged in; every call is then dropped.
            Jid myJid = _connection.getUser();
            IQ resp = null;

            // Packet has to be sent to me
            if (toJid != null && myJid != null && toJid.equals(myJid)) {

                // Execute the method
                requestExecutor.setServerObjectRegistry(getRegistry());
                // Set on every call, so the executor always uses the server's current registry and
                // converter.
                requestExecutor.setAuthTokenConverter(getAuthTokenConverter());
                try {
                    Object returnValue = requestExecutor.execute(packet.getMethodName(), packet.getParameters(),
                            new JID(fromJid.toString()));

                    // Prepare result
                    resp = XmlRpcResponsePacket.createOutgoingResponse(returnValue);
                    // The caller's collector filters on this id, so without it the reply would
                    // never match the request.
                    resp.setStanzaId(packet.getStanzaId());
                    resp.setFrom(toJid);
                    resp.setTo(fromJid);
                } catch (RpcException e) {
                    // Matched by simple class name; this case is logged at info without a stack
                    // trace, all others as warnings with one.
                    if (e.getCause() != null
                            && "UcpNotConnectedException".equals(e.getCause().getClass().getSimpleName())) {
                        if (log.isInfoEnabled()) {
                            log.info(e.getMessage() + ": " + e.getCause().getMessage() + " Request was "
                                    + createRequestInfo(packet, fromJid));
                        }
                    } else {
                        log.warn("The RPC procedure call " + createRequestInfo(packet, fromJid)
                                + " could not be completed.", e);
                    }
                    // If fault: create fault response
                    RpcException rpcException = requestExecutor.convertExceptionToRpcException(e);
                    // Failures go back to the caller as an XML-RPC fault instead of an XMPP error.
                    resp = XmlRpcResponsePacket.createOutgoingFaultResponse(rpcException.getCode(),
                            rpcException.getMessage());
                    resp.setStanzaId(packet.getStanzaId());
                    resp.setFrom(toJid);
                    resp.setTo(fromJid);
                }
                
                // Both branches above set resp, so it is not null here.
                if (log.isTraceEnabled()) {
                    log.trace("XmlRpcRequestHandler.run: Sending xml-rpc result: "
                            + resp.toXML());
                }

                try {
                    // Send the response to the originator
                    if (!_connection.trySendStanza(resp)) {
                        log.error("Message could not be sent: the outgoing stanza queue is full.");
                    }
                } catch (SmackException.NotConnectedException e) {
                    // The caller gets no reply and runs into its own timeout.
                    log.error("Message could not be sent due to Smack's NotConnectedException!", e);
                }
            } else
                log.warn("XmlRpcRequestHandler.run: "
                        + "Dropping xml-rpc call for wrong XMPP user. Expected for: " + myJid
                        + " Received for: " + toJid);
            return resp;
        }

        private String createRequestInfo(XmlRpcRequestPacket packet, Jid fromJid) {
            return packet.getMethodName() + "(" + Arrays.toString(packet.getParameters()) + ") for "
                    + fromJid;
        }
    }

    private final LoadingCache<String, XmlRpcRequestHandler> cache;

    @VisibleForTesting
    XmlRpcRequestHandler createXmlRpcRequestHandler(String key) {
        return new XmlRpcRequestHandler(key);
    }

    /**
     * Constructor
     * 
     * @param connection An existing connection to listen on
     */
    @VisibleForTesting
    XmppXmlRpcServer(XMPPConnection connection) {
        Validate.notNull(connection, "connection=null");
        myConnection = false;
        _connection = connection;
        log.trace("constructor: Xml-rpc server created.");
        cache = buildCache();
        iqRequestHandler = new IqRequestHandler();
    }

    /**
     * Constructor
     * 
     * @param xmppUserName XMPP username for the server
     * @param xmppResource XMPP resource of the server
     * @param xmppPassword XMPP password for the server
     * @param xmppServerHostName Server hostname to connect to
     * @param xmppServerPort Server port to connect to
     * @param xmppUseSSL true: Use SSL-encrypted connection, false: Use normal unencrypted connection
     * @param xmppAutoReconnect true: Yes, automatically reconnect to server in case of error; false: No,
     *            do not reconnect
     * @param xmppSendPresence true: Yes, send presence stanza to server; false: No, do not send
     *            presence
     * @throws XmppStringprepException
     */
    private XmppXmlRpcServer(String xmppUserName, String xmppResource, String xmppPassword,
            String xmppServerHostName, int xmppServerPort, boolean xmppUseSSL, boolean xmppAutoReconnect,
            boolean xmppSendPresence) throws XmppStringprepException {
        myConnection = true;
        _connector = new XmppConnector(xmppUserName, xmppResource, xmppPassword,
                xmppServerHostName, xmppServerPort, xmppUseSSL, xmppAutoReconnect, xmppSendPresence);
        _connection = _connector.getConnection();
        log.trace("constructor: Xml-rpc server created.");
        cache = buildCache();
        iqRequestHandler = new IqRequestHandler();
    }

    public static XmppXmlRpcServer createWithExistingConnection(XMPPConnection connection) {
        return new XmppXmlRpcServer(connection);
    }

    public static XmppXmlRpcServer createWithNewConnection(String xmppUserName, String xmppResource,
            String xmppPassword, String xmppServerHostName, int xmppServerPort, boolean xmppUseSSL,
            boolean xmppAutoReconnect, boolean xmppSendPresence) throws XmppStringprepException {
        return new XmppXmlRpcServer(xmppUserName, xmppResource, xmppPassword, xmppServerHostName,
                xmppServerPort, xmppUseSSL, xmppAutoReconnect, xmppSendPresence);
    }

    private LoadingCache<String, XmlRpcRequestHandler> buildCache() {
        // A sender's handler expires ten minutes after its last lookup. Every request is a lookup,
        // so active senders keep theirs. On removal the executor is shut down. A long call from a
        // sender who sends nothing else can be interrupted this way.
        return CacheBuilder.newBuilder()
                .expireAfterAccess(10, TimeUnit.MINUTES)
                .removalListener((RemovalNotification<String, XmlRpcRequestHandler> notification) -> notification
                        .getValue().shutdown())
                .build(
                        new CacheLoader<String, XmlRpcRequestHandler>() {
                            @Override
                            public XmlRpcRequestHandler load(String key) throws Exception {
                                if (log.isDebugEnabled()) {
                                    log.debug("Create new XmlRpcHandler for " + key);
                                }
                                return createXmlRpcRequestHandler(key);
                            }
                        });
    }

    /** Shutdown server */
    @Override
    protected synchronized void shutdownImpl() {
        // Unregistering before shutting down the handlers keeps new requests from reaching them.
        running = false;
        stopListening();
        // The handlers leave the cache, so a later startup creates fresh ones for each sender.
        cache.asMap().values().forEach(XmlRpcRequestHandler::shutdown);
        cache.invalidateAll();
        if (myConnection)
            _connector.disconnect();
    }

    /** Startup server */
    @Override
    protected void startupImpl() throws RpcException {
        try {
            startup(false);
        } catch (XmppConnectionException e) {
            throw new RpcException(8,
                    "Could not connect to XMPP server on first try", e);
        }
    }

    /**
     * Startup server asynchronously. This is meant for situations where we cannot connect to the
     * server until later, i.e. when the server is restarting The consequence is that the XML-RPC
     * server will also not be accessible, but will be as soon as the XMPP server comes up and the user
     * is available.
     */
    public void startupAsync() {
        try {
            startup(true);
        } catch (XmppConnectionException e) {
            // should never happen here
            log.warn("startupAsync: Asynchronous " + "startup caught exception.", e);
        }
    }

    /**
     * Startup server
     * 
     * @param async true: Do asynchronous connection initialization; false: Do regular blocking
     *            connection initialization
     * @throws XmppConnectionException
     */
    private synchronized void startup(boolean async) throws XmppConnectionException {
        // Are we already running?
        if (!running) {
            XmppConnectionException ex = null;
            // With a connection passed in, startup only registers the request handler.
            if (myConnection) {
                if (async) {
                    // Do asynchronous connection initialization
                    log.debug("startup: Xml-rpc server " + "starting in asynchronous mode...");
                    _connector.startAsyncConnects();
                } else {
                    // Do regular connection initialization
                    log.debug("startup: Xml-rpc server starting in regular mode...");
                    try {
                        _connector.startConnects();
                    } catch (XmppConnectionException e) {
                        ex = e;
                    }
                }
            }

            // Activate all request listeners
            startListening();
            running = true;
            if (ex != null)
                throw ex;
        } else {
            log.debug("startup: Xml-rpc server is already running.");
        }
    }

    private void startListening() {
        _connection.registerIQRequestHandler(iqRequestHandler);
    }

    private void stopListening() {
        // remove all request listeners
        _connection.unregisterIQRequestHandler(iqRequestHandler);
    }

    /** Get the connection used with the server */
    public XMPPConnection getConnection() {
        return _connection;
    }

    @Override
    public JID getServerAddress() {
        return JID.fetchFromConnection(_connection);
    }

}
