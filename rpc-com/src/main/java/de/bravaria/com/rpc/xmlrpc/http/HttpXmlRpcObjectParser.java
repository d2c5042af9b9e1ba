/*
 * Turns an HTTP body into an HttpXmlRpcRequest. Malformed XML, or a root element other than
 * methodCall, fails with RpcException code 0.
 */
package de.bravaria.com.rpc.xmlrpc.http;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads XML-RPC messages from HTTP bodies.
 */
public class HttpXmlRpcObjectParser {

	/**
	 * Reads the methodCall a server receives.
	 */
	public HttpXmlRpcRequest parseStreamAsServer(InputStream in) throws RpcException {
		Element methodCall = XmlRpcCodec.parse(in);
		if (!"methodCall".equals(methodCall.getTagName())) {
			throw new RpcException(0, "Expected a methodCall, got " + methodCall.getTagName());
		}
		// A missing methodName gives a null name, and a missing params element gives an empty
		// array.
		return new HttpXmlRpcRequest(XmlRpcCodec.getMethodName(methodCall),
				XmlRpcCodec.getParameters(methodCall));
	}
}
