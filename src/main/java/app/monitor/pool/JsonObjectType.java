package app.monitor.pool;

import com.alibaba.fastjson.JSONObject;

/** A JSON object the pool hands out for payloads. */
public class JsonObjectType extends JSONObject implements Poolable {
    @Override
    public void clean() {
        clear();
    }

    @Override
    public void fill(Object... args) {
    }
}
