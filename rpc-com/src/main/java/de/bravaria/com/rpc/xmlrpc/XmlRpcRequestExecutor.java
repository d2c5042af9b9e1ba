/*
 * Checks the caller with the optional auth converter, finds the target object by the part of the
 * method name before the last dot, and invokes the remainder reflectively through MethodUtils.
 * Every failure becomes an RpcException whose code tells the caller which step failed. The
 * registry must be set before execute, or every call ends with code 1; when no converter is set,
 * no check is made.
 */
package de.bravaria.com.rpc.xmlrpc;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.RpcTransportToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverter;
import de.bravaria.com.rpc.server.RequestExecutor;
import de.bravaria.com.rpc.server.RpcObjectRegistry;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.reflect.MethodUtils;

/**
 * Executes XML-RPC calls "objectName.method" on the objects of the registry. Fault codes: 1 no
 * such object, 2 no such method, 4 caller not authenticated, 5 the method threw (the thrown
 * exception is the cause; a thrown RpcException passes unchanged), 0 anything else.
 */
public class XmlRpcRequestExecutor<T extends RpcTransportToken> implements RequestExecutor<T> {

    private RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> authTokenConverter;

    private RpcObjectRegistry registry;

    @Override
    public void setAuthTokenConverter(RpcAuthTokenConverter<? super T, ? extends RpcAuthToken> authTokenConverter) {
        this.authTokenConverter = authTokenConverter;
    }

    @Override
    public void setServerObjectRegistry(RpcObjectRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Object execute(String methodName, Object[] parameters, T callerToken) throws RpcException {
        // Authentication runs first, so an unauthenticated caller gets 4 even for an unknown
        // method. An RpcException thrown by convert passes out as it is.
        if (authTokenConverter != null && authTokenConverter.convert(callerToken) == null) {
            throw new RpcException(4, "Caller " + callerToken + " is not authenticated");
        }
        // The split uses the last dot, so "a.b.c" means object "a.b" and method "c". dot > 0
        // rejects both a name without a dot (-1) and a leading dot (0), giving code 1.
        int dot = methodName == null ? -1 : methodName.lastIndexOf('.');
        Object target = dot > 0 && registry != null ? registry.getObject(methodName.substring(0, dot)) : null;
        if (target == null) {
            throw new RpcException(1, "No object registered for " + methodName);
        }
        try {
            // MethodUtils picks a method whose parameter types accept the argument classes,
            // including wrapper-to-primitive matches such as Integer for int. Null parameters are
            // passed as an empty array.
            return MethodUtils.invokeMethod(target, methodName.substring(dot + 1),
                    parameters == null ? ArrayUtils.EMPTY_OBJECT_ARRAY : parameters);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new RpcException(2, "No method " + methodName + " for the given parameters", e);
        } catch (InvocationTargetException e) {
            // An RpcException from the target keeps its own code, for example 42.
            if (e.getCause() instanceof RpcException) {
                throw (RpcException) e.getCause();
            }
            // For example, an IllegalStateException("broken") from calc.fail gives code 5 with the
            // message "calc.fail failed: broken".
            throw new RpcException(5, methodName + " failed: " + e.getCause().getMessage(), e.getCause());
        }
    }

    @Override
    public RpcException convertExceptionToRpcException(Exception e) {
        // Any other exception becomes code 0 with its toString as the message.
        return e instanceof RpcException ? (RpcException) e : new RpcException(0, e.toString(), e);
    }
}
