/*
 * Parses a received XML-RPC query into one of two packet types. The pull parser's current element
 * is read whole and reparsed into a DOM by the codec, then searched for a methodCall first and a
 * methodResponse second.
 */
package de.bravaria.com.xmpp.smack;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;
import de.bravaria.com.rpc.xmlrpc.smack.XmlRpcRequestPacket;
import de.bravaria.com.rpc.xmlrpc.smack.XmlRpcResponsePacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.w3c.dom.Element;

/**
 * Reads the query element of "jabber:iq:rpc" IQs: a methodCall into an {@link XmlRpcRequestPacket},
 * a methodResponse into an {@link XmlRpcResponsePacket}.
 */
public class XmlRpcPacketProvider extends IQProvider<IQ> {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException, SmackParsingException {
        Element query;
        try {
            // Codec failures are rethrown as SmackParsingException, keeping only the message, so
            // they fit this method's declared exceptions.
            query = XmlRpcCodec.parse(PacketParserUtils.parseElement(parser).toString());
        } catch (RpcException e) {
            throw new SmackParsingException(e.getMessage());
        }
        // getElementsByTagName searches every descendant in document order, and item(0) is null
        // when there is no match. So a methodCall anywhere in the query wins, even if a
        // methodResponse is also present.
        Element call = (Element) query.getElementsByTagName("methodCall").item(0);
        if (call != null) {
            return new XmlRpcRequestPacket(XmlRpcCodec.getMethodName(call), XmlRpcCodec.getParameters(call));
        }
        Element response = (Element) query.getElementsByTagName("methodResponse").item(0);
        if (response == null) {
            throw new SmackParsingException("Neither methodCall nor methodResponse in the XML-RPC query");
        }
        RpcException fault = XmlRpcCodec.getFault(response);
        // With a fault, the parameters are not read. Otherwise only the first parameter becomes
        // the result, and an empty list gives null. For example, params (7, 8) yield 7.
        Object[] result = fault == null ? XmlRpcCodec.getParameters(response) : new Object[0];
        return new XmlRpcResponsePacket(result.length > 0 ? result[0] : null, fault);
    }
}
