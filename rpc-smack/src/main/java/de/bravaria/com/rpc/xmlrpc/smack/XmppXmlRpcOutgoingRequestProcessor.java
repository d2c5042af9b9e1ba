package de.bravaria.com.rpc.xmlrpc.smack;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.xmlrpc.XmlRpcOutgoingRequestProcessor;
import de.bravaria.com.rpc.xmlrpc.XmlRpcResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * This class has the responsibility to actually send the request out to the specified XMPP user
 * The request is send via XMPP and the result is gathered via an xml-rpc stanza. The way the result
 * reaches this class is as follows: The XMPP server sends the result to the connector which passes
 * it to the server. The server uses the packet id to find the collector associated with this
 * request (which is kept open for that sole purpose) and passes it the result packet.
 */
public class XmppXmlRpcOutgoingRequestProcessor extends XmlRpcOutgoingRequestProcessor<JID> {

    /**
     * Either result code -8 or -9 is always passed to the caller as an RpcException; -9 is used
     * only when no answer arrived.
     */
    private static final Logger log = LogManager.getLogger(XmppXmlRpcOutgoingRequestProcessor.class);
    private final XMPPConnection connection;
    private XmlRpcRequestPacket packet;

    /**
     * Create XML-RPC request processor
     * 
     * @param connection An open XMPP connection
     */
    XmppXmlRpcOutgoingRequestProcessor(XMPPConnection connection) {
        this.connection = connection;
    }

    @Override
    protected void processRequest() throws RpcException {
        createOutgoingPacket();

        // Matches only IQ stanzas that carry the outgoing packet's stanza id, so the packet must
        // already exist here.
        StanzaFilter filter = new AndFilter(new StanzaIdFilter(packet), new StanzaTypeFilter(IQ.class));
        IQ result = null;

        log.trace("Sending XML-RPC call: {}", packet::toXML);

        // The collector is opened before sending so a fast reply cannot arrive unseen; closing it
        // stops collection once this block ends.
        try (StanzaCollector collector = connection.createStanzaCollector(filter)) {
            try {
                if (!connection.trySendStanza(packet)) {
                    throw new RpcException(-8,
                            "Could not send XML-RPC call over XMPP: the outgoing stanza queue is full");
                }
            } catch (Exception e) {
                log.debug("Could not send XML-RPC call over XMPP", e);
                throw new RpcException(-8,
                        "Could not send XML-RPC call over XMPP", e);
            }
            // nextResult returns null when the timeout passes without a match; that case is
            // handled below.
            try {
                // Actually wait for response
                result = collector.nextResult(getTimeoutForCall());
            } catch (InterruptedException e) {
                // An interrupted wait is reported with the same code as a failed send.
                throw new RpcException(-8,
                        "No response from XML-RPC server in the given timeout", e);
            }

            // Debug: print result packet
            if (result != null) {
                log.trace("Received XML-RPC result (X): {}", result::toXML);
            }
        }

        // Process response: Response could be an xml-rpc response or an error (via standard XMPP
        // error that is). Throw an exception if there was an error
        if (result instanceof XmlRpcResponse) {
            XmlRpcResponse response = (XmlRpcResponse) result;
            // A fault response throws here, so the return value is set only for successful calls.
            throwExceptionOnXmlRpcFault(response);
            request.setReturnValue(response.getResult());
        } else if (result == null) {
            // Reached on timeout.
            throw new RpcException(-9, "No response from XML-RPC server.");
        } else if (result.getType() == IQ.Type.error) {
            throw new RpcException(-8,
                    "XMPP error while sending XMl-RPC call: " + result.getError());
        } else {
            throw new RpcException(-8,
                    "XMPP response type " + result.getClass().getName() + " unexpected.");
        }

    }

    /**
     * Create an outgoing xml-rpc request packet with current settings in this processor
     * 
     * @throws RpcException
     */
    private void createOutgoingPacket() throws RpcException {
        JID serverJid = request.getTargetTransportToken();
        packet = XmlRpcRequestPacket.createOutgoingRequest(request.getRpcMethodName(),
                request.getParameters());
        // The reply is expected back at this connection's own user, which the server side copies
        // into its response's "to".
        packet.setFrom(connection.getUser());

        try {
            packet.setTo(serverJid.toJid());
        } catch (XmppStringprepException e) {
            throw new RpcException(-8,
                    "Could not Create Jid for " + serverJid, e);
        }
    }
}
