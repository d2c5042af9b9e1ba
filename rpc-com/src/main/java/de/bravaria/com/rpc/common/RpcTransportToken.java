package de.bravaria.com.rpc.common;

/**
 * <p>
 * The RpcTransportToken interface can be thought of as a kind of network address.
 * </p>
 * <p>
 * In XMPP for example, it would hold the mere XMPP address (JID) of a specific
 * endpoint.
 * </p>
 * <p>
 * HTTP uses this for callback RPC in a special case. It uses URLs as transport
 * tokens.
 * </p>
 */
public interface RpcTransportToken {

}
