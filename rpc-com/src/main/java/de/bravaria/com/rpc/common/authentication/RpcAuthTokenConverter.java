package de.bravaria.com.rpc.common.authentication;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcTransportToken;

/**
 * Turns the transport token of a caller into an auth token.
 */
public interface RpcAuthTokenConverter<T extends RpcTransportToken, A extends RpcAuthToken> {

    Class<T> getTransportType();

    /**
     * @return the caller's auth token, or null when the caller is not authenticated
     */
    A convert(T transportToken) throws RpcException;
}
