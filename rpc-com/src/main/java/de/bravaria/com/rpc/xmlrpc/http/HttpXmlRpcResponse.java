/*
 * Prefixes a result or fault methodResponse from XmlRpcCodec with an XML declaration. Instances
 * come only from the two factory methods.
 */
package de.bravaria.com.rpc.xmlrpc.http;

import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;

/**
 * An XML-RPC methodResponse to send via HTTP: a result or a fault.
 */
public class HttpXmlRpcResponse {

	private final String xml;

	private HttpXmlRpcResponse(String methodResponse) {
		xml = "<?xml version=\"1.0\"?>" + methodResponse;
	}

	public static HttpXmlRpcResponse createOutgoingResponse(Object returnValue) {
		// A null return value becomes a single nil param.
		return new HttpXmlRpcResponse(XmlRpcCodec.toMethodResponse(returnValue));
	}

	public static HttpXmlRpcResponse createOutgoingFaultResponse(int code, String message) {
		return new HttpXmlRpcResponse(XmlRpcCodec.toFaultResponse(code, message));
	}

	public String toXml() {
		return xml;
	}
}
