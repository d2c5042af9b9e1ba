package de.bravaria.com.rpc.xmlrpc;

import de.bravaria.com.rpc.RpcException;

/**
 * The answer to an XML-RPC call: a result or a fault.
 */
public interface XmlRpcResponse {

    /** The returned value; null for a fault. */
    Object getResult();

    /** The fault with its code and message, or null when the call returned a result. */
    RpcException getFault();
}
