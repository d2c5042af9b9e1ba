package de.bravaria.com.rpc.server;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcTransportToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverter;

/**
 * Executes a call on an object of the registry on behalf of the caller identified by its
 * transport token.
 */
public interface RequestExecutor<T extends RpcTransportToken> {

    void setAuthTokenConverter(RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> authTokenConverter);

    void setServerObjectRegistry(RpcObjectRegistry registry);

    Object execute(String methodName, Object[] parameters, T callerToken) throws RpcException;

    RpcException convertExceptionToRpcException(Exception e);
}
