/*
 * Holds one event's identity and commit tally for reuse through the pool: fill sets fields from
 * positional arguments, commit updates the arg and counters, toPayload builds a pooled JSON
 * object, and clean resets every field before the object goes back to the pool.
 */
package app.monitor.event;

import com.alibaba.fastjson.JSONObject;

import app.monitor.pool.JsonObjectType;
import app.monitor.pool.PoolManager;
import app.monitor.pool.Poolable;

/**
 * A pooled monitor event for one module and monitor point: filled from (eventId, module,
 * monitorPoint, arg), it counts its commits and writes its identity into the payload.
 */
public class EventBase implements Poolable {
    public int eventId;
    public String module;
    public String monitorPoint;
    public String arg;
    public int commitCount;
    public long lastCommitTime;

    /**
     * A null arg keeps the previous one, so later commits without an arg do not erase it.
     */
    public void commit(String arg) {
        if (arg != null) {
            this.arg = arg;
        }
        commitCount++;
        lastCommitTime = System.currentTimeMillis();
    }

    public JSONObject toPayload() {
        JSONObject data = PoolManager.instance.poll(JsonObjectType.class);
        data.put("page", module);
        data.put("monitorPoint", monitorPoint);
        if (arg != null) {
            data.put("arg", arg);
        }
        return data;
    }

    @Override
    public void clean() {
        eventId = 0;
        module = null;
        monitorPoint = null;
        arg = null;
        commitCount = 0;
        lastCommitTime = 0;
    }

    @Override
    public void fill(Object... args) {
        // Trailing arguments may be left out; fields for missing positions keep their current
        // values, and a null first argument leaves eventId unchanged.
        if (args.length > 0 && args[0] != null) {
            eventId = (Integer) args[0];
        }
        if (args.length > 1) {
            module = (String) args[1];
        }
        if (args.length > 2) {
            monitorPoint = (String) args[2];
        }
        if (args.length > 3) {
            arg = (String) args[3];
        }
    }
}
