package de.bravaria.com.rpc.xmlrpc;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcTransportToken;

/**
 * Makes one XML-RPC call at a time: the transport's processRequest() sends {@link #request} to its
 * target and sets the returned value on it.
 */
public abstract class XmlRpcOutgoingRequestProcessor<T extends RpcTransportToken> {

    protected Request request;

    private long timeoutForCall = 30000;

    /**
     * Calls methodName ("objectName.method") at target and returns its result; a fault or a
     * transport failure is thrown.
     */
    public Object execute(T target, String methodName, Object... parameters) throws RpcException {
        request = new Request(target, methodName, parameters);
        processRequest();
        return request.returnValue;
    }

    protected abstract void processRequest() throws RpcException;

    /** Milliseconds to wait for the answer. */
    protected long getTimeoutForCall() {
        return timeoutForCall;
    }

    public void setTimeoutForCall(long timeoutForCall) {
        this.timeoutForCall = timeoutForCall;
    }

    protected void throwExceptionOnXmlRpcFault(XmlRpcResponse response) throws RpcException {
        if (response.getFault() != null) {
            throw response.getFault();
        }
    }

    protected class Request {
        private final T target;
        private final String methodName;
        private final Object[] parameters;
        private Object returnValue;

        Request(T target, String methodName, Object[] parameters) {
            this.target = target;
            this.methodName = methodName;
            this.parameters = parameters;
        }

        public T getTargetTransportToken() {
            return target;
        }

        public String getRpcMethodName() {
            return methodName;
        }

        public Object[] getParameters() {
            return parameters;
        }

        public void setReturnValue(Object returnValue) {
            this.returnValue = returnValue;
        }
    }
}
