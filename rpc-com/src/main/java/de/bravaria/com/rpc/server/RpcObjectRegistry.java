package de.bravaria.com.rpc.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects a server offers, by name: a call to "name.method" runs method on the object
 * registered as name.
 */
public class RpcObjectRegistry {

    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

    public void register(String name, Object object) {
        objects.put(name, object);
    }

    public Object getObject(String name) {
        return objects.get(name);
    }
}
