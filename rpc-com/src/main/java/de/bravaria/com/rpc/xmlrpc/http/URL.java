/*
 * A caller's callback address, built from request parameters and handed to auth converters as the
 * transport token.
 */
package de.bravaria.com.rpc.xmlrpc.http;

import de.bravaria.com.rpc.common.RpcTransportToken;

import java.util.Map;

/**
 * The URL of an HTTP caller, used as its transport token.
 */
public class URL implements RpcTransportToken {

	public enum Protocol {
		http, https
	}

	private Protocol type = Protocol.http;
	private String host;
	private Integer port;
	private String path;

	/**
	 * Reads the request parameters callbackProtocol, callbackHost, callbackPort and
	 * callbackPath; the host stays empty when the caller sent none.
	 */
	public static URL createCallbackUrlFromRequestParameters(Map<String, String[]> parameters) {
		URL url = new URL();
		String protocol = getParameter(parameters, "callbackProtocol");
		if (protocol != null) {
			// valueOf is case-sensitive: only "http" or "https" are accepted, and "HTTP" throws
			// IllegalArgumentException.
			url.type = Protocol.valueOf(protocol);
		}
		String port = getParameter(parameters, "callbackPort");
		if (port != null) {
			// A non-numeric port throws NumberFormatException.
			url.port = Integer.valueOf(port);
		}
		url.host = getParameter(parameters, "callbackHost");
		url.path = getParameter(parameters, "callbackPath");
		return url;
	}

	private static String getParameter(Map<String, String[]> parameters, String name) {
		String[] values = parameters.get(name);
		// Only the first value of a repeated parameter is used, and an empty value array counts as
		// absent.
		return values == null || values.length == 0 ? null : values[0];
	}

	public Protocol getType() {
		return type;
	}

	public void setType(Protocol type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return type + "://" + host + (port == null ? "" : ":" + port) + (path == null ? "" : path);
	}
}
