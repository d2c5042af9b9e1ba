package de.bravaria.com.rpc.xmlrpc.smack;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.xmpp.smack.XmlRpcPacketProvider;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Calls methods of an {@link XmppXmlRpcServer} at its JID over a logged-in connection.
 */
public class XmppXmlRpcClient {

    static {
        ProviderManager.addIQProvider(IQ.QUERY_ELEMENT, XmppXmlRpcServer.RPC_NAMESPACE, new XmlRpcPacketProvider());
    }

    private final XMPPConnection connection;
    private long timeout = 30000;

    public XmppXmlRpcClient(XMPPConnection connection) {
        this.connection = connection;
    }

    /** Milliseconds a call waits for its answer before it throws -9. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Calls methodName ("objectName.method") at target (a full JID) and returns the result; a fault
     * is thrown with its code, an XMPP error as -8, no answer in time as -9.
     */
    public Object call(JID target, String methodName, Object... params) throws RpcException {
        XmppXmlRpcOutgoingRequestProcessor processor = new XmppXmlRpcOutgoingRequestProcessor(connection);
        processor.setTimeoutForCall(timeout);
        return processor.execute(target, methodName, params);
    }
}
