/*
 * Holds the name and parameters of one parsed methodCall. The array is kept as passed, not copied.
 */
package de.bravaria.com.rpc.xmlrpc.http;

/**
 * An XML-RPC methodCall received via HTTP.
 */
public class HttpXmlRpcRequest {

	private final String methodName;
	private final Object[] parameters;

	public HttpXmlRpcRequest(String methodName, Object[] parameters) {
		this.methodName = methodName;
		this.parameters = parameters;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
