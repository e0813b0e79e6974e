/*
 * Holds the state JsBridgeService reads to route a JS call: aliases, dispatchers by namespace, a
 * fallback handler and the access checker.
 */
package jsbridge.dispatch;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeRegistry {

    public JsDispatcher defaultHandler;

    public Map<String, JsDispatcher> namespaceHandlers;

    public Map<String, String> aliasMap;

    public AccessChecker accessChecker;

    public interface AccessChecker {
        boolean isAllowed(JsRequest req);
    }

    public JsBridgeRegistry() {
        defaultHandler = new NamespaceNotFoundHandler(this);
    }

    public void registerNamespace(String namespace, JsDispatcher dispatcher) {
        // The map is created on the first registration, and registering a namespace again replaces
        // its earlier dispatcher.
        if (namespaceHandlers == null) {
            namespaceHandlers = new HashMap<>();
        }
        namespaceHandlers.put(namespace, dispatcher);
    }

    public static class InstanceHolder {
        public static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();
    }

}
