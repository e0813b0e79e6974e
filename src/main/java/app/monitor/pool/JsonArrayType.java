package app.monitor.pool;

import com.alibaba.fastjson.JSONArray;

/** A JSON array the pool hands out for payloads. */
public class JsonArrayType extends JSONArray implements Poolable {
    @Override
    public void clean() {
        clear();
    }

    @Override
    public void fill(Object... args) {
    }
}
