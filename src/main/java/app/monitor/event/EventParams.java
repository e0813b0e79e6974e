/*
 * Pooled holder for an event's page, id, three string arguments and a string map. clean resets
 * every field but keeps the map and empties it for reuse, while fill only creates the map when it
 * is absent.
 */
package app.monitor.event;

import java.util.HashMap;
import java.util.Map;

import app.monitor.pool.Poolable;

public class EventParams implements Poolable {

    public String page = null;
    public int eventId;
    public String arg1 = null;
    public String arg2 = null;
    public String arg3 = null;
    public Map<String,String> args = null;



    @Override
    public void clean() {
        this.page = null;
        this.eventId = 0;
        this.arg1 = null;
        this.arg2 = null;
        this.arg3 = null;
        if(this.args != null) {
            this.args.clear();
        }
    }

    @Override
    public void fill(Object... var) {
        if(this.args == null) {
            this.args = new HashMap<String, String>();
        }
    }
}
