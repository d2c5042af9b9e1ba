/*
 * Carries one XML-RPC call as the child of a "set" IQ, built either by the provider from a
 * received methodCall or by a caller that wants to send one. When the packet is written, Smack
 * asks getIQChildElementBuilder for the query element's content, and the codec renders it from the
 * stored name and parameters.
 */
package de.bravaria.com.rpc.xmlrpc.smack;

import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;

import org.jivesoftware.smack.packet.IQ;

/**
 * An XML-RPC call over XMPP (XEP-0009): a "set" IQ whose query element holds the methodCall.
 */
public class XmlRpcRequestPacket extends IQ {

    private final String methodName;
    private final Object[] parameters;

    public XmlRpcRequestPacket(String methodName, Object[] parameters) {
        super(QUERY_ELEMENT, XmppXmlRpcServer.RPC_NAMESPACE);
        this.methodName = methodName;
        this.parameters = parameters;
        // Every packet made here, parsed or outgoing, starts as "set".
        setType(Type.set);
    }

    public static XmlRpcRequestPacket createOutgoingRequest(String methodName, Object[] parameters) {
        return new XmlRpcRequestPacket(methodName, parameters);
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getParameters() {
        return parameters;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag, so the methodCall becomes its content instead of being
        // written inside the tag.
        xml.rightAngleBracket();
        xml.append(XmlRpcCodec.toMethodCall(methodName, parameters));
        return xml;
    }
}
