package de.bravaria.com.rpc.common.authentication;

import de.bravaria.com.rpc.common.RpcTransportToken;

/**
 * Creates auth token converters; servers create a factory by its class name.
 */
public interface RpcAuthTokenConverterFactory<T extends RpcTransportToken> {

    RpcAuthTokenConverter<T, ? extends RpcAuthToken> getConverter();
}
