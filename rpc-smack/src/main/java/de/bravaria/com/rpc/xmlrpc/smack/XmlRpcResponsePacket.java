/*
 * Carries the answer to one XML-RPC call as a "result" IQ, with a result, a fault or neither. The
 * provider builds it from a received methodResponse, and the two factories build it for sending.
 * When written, only the fault decides which codec rendering goes into the query element.
 */
package de.bravaria.com.rpc.xmlrpc.smack;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;
import de.bravaria.com.rpc.xmlrpc.XmlRpcResponse;

import org.jivesoftware.smack.packet.IQ;

/**
 * The answer to an XML-RPC call over XMPP (XEP-0009): a "result" IQ whose query element holds the
 * methodResponse, with either the result or the fault.
 */
public class XmlRpcResponsePacket extends IQ implements XmlRpcResponse {

    private final Object result;
    private final RpcException fault;

    public XmlRpcResponsePacket(Object result, RpcException fault) {
        super(QUERY_ELEMENT, XmppXmlRpcServer.RPC_NAMESPACE);
        this.result = result;
        this.fault = fault;
        setType(Type.result);
    }

    /**
     * A null result still takes the methodResponse branch when written, because only a non-null
     * fault selects the fault rendering.
     */
    public static XmlRpcResponsePacket createOutgoingResponse(Object result) {
        return new XmlRpcResponsePacket(result, null);
    }

    /**
     * Code and message travel inside an RpcException, so getFault returns the same object that
     * getIQChildElementBuilder later takes apart.
     */
    public static XmlRpcResponsePacket createOutgoingFaultResponse(int code, String message) {
        return new XmlRpcResponsePacket(null, new RpcException(code, message));
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public RpcException getFault() {
        return fault;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // If a packet holds both a result and a fault, only the fault is sent.
        xml.append(fault == null ? XmlRpcCodec.toMethodResponse(result)
                : XmlRpcCodec.toFaultResponse(fault.getCode(), fault.getMessage()));
        return xml;
    }
}
