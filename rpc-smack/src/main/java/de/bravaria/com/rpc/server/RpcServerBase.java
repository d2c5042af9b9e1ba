package de.bravaria.com.rpc.server;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcTransportToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverter;

/**
 * A server that executes calls on the objects of its registry for callers identified by transport
 * tokens of type T; with authentication enabled, only callers the converter accepts.
 */
public abstract class RpcServerBase<T extends RpcTransportToken> {

    protected volatile boolean running;

    private RpcObjectRegistry registry = new RpcObjectRegistry();

    private RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> authTokenConverter;

    public void startup() throws RpcException {
        startupImpl();
    }

    public void shutdown() {
        shutdownImpl();
    }

    protected abstract void startupImpl() throws RpcException;

    protected abstract void shutdownImpl();

    /** The address callers send their calls to, or null while it is unknown. */
    public abstract T getServerAddress();

    public RpcObjectRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(RpcObjectRegistry registry) {
        this.registry = registry;
    }

    public RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> getAuthTokenConverter() {
        return authTokenConverter;
    }

    public void enableAuthentication(RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> authTokenConverter) {
        this.authTokenConverter = authTokenConverter;
    }
}
