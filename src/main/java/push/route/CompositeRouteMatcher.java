/*
 * Chains handler registries and returns the first non-null handler, so the order of the matchers
 * list decides which registry claims a type.
 */
package push.route;

import push.show.api.HandlerRegistry;
import push.show.api.MessageHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeRouteMatcher implements HandlerRegistry {
    public List<HandlerRegistry> matchers = new LinkedList();

    @Override
    public MessageHandler match(String type) {
        Iterator it = this.matchers.iterator();
        while (it.hasNext()) {
            MessageHandler handler = ((HandlerRegistry) it.next()).match(type);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }
}
