/*
 * A HashMap that the constructor fills with twelve entries, each mapping a dotted JS API name such
 * as "navigation.back" to a dotted handler name such as "webview.back". Every Object-typed
 * override forwards to a String-typed overload when the argument is a String and otherwise returns
 * false, null or the given default without touching the table. The view and size overrides go
 * through getEntries, getKeys, getValues and getSize, which read the HashMap superclass directly.
 */
package app.jsbridge.handler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps JS API names to the names of the handlers that serve them.
 */
public final class ApiNameAliasMap extends HashMap<String, String> {
    /**
     * Each put overwrites on a duplicate key, so the last put for a name wins. For example, a
     * lookup of "biz.authorBar.setState" yields "webview.authorBar.setState".
     */
    public ApiNameAliasMap() {
        put("navigation.pushWindow", "router.openReader");
        put("navigation.back", "webview.back");
        put("navigation.popWindow", "webview.popWindow");
        put("navigation.openForumVideoFeed", "router.openForumVideoFeed");
        put("navigation.openDetail", "router.openDetail");
        put("biz.nativeTextInput.create", "ui.nativeTextInput.create");
        put("biz.nativeTextInput.show", "ui.nativeTextInput.show");
        put("biz.nativeTextInput.hide", "ui.nativeTextInput.hide");
        put("biz.nativeTextInput.setValue", "ui.nativeTextInput.setValue");
        put("biz.nativeTextInput.destroy", "ui.nativeTextInput.destroy");
        put("biz.authorBar.create", "webview.authorBar.create");
        put("biz.authorBar.setState", "webview.authorBar.setState");
    }

    @Override
    public final boolean containsKey(Object o) {
        // The constructor only ever puts String keys, so any other argument, null included,
        // reports absent straight away.
        if (o instanceof String) {
            return containsKey((String) o);
        }
        return false;
    }

    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object o) {
        if (o instanceof String) {
            return containsValue((String) o);
        }
        return false;
    }

    public boolean containsValue(String value) {
        return super.containsValue(value);
    }

    @Override
    public final Set<Map.Entry<String, String>> entrySet() {
        return getEntries();
    }

    @Override
    public final String get(Object o) {
        if (o instanceof String) {
            return get((String) o);
        }
        return null;
    }

    public String get(String key) {
        return super.get(key);
    }

    /**
     * The raw Set return type lets entrySet return it as its typed view, which is the superclass's
     * live entry set.
     */
    public Set getEntries() {
        return super.entrySet();
    }

    public Set getKeys() {
        return super.keySet();
    }

    @Override
    public final String getOrDefault(Object o, String defaultValue) {
        if (o instanceof String) {
            return getOrDefault((String) o, defaultValue);
        }
        return defaultValue;
    }

    public String getOrDefault(String key, String defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    public int getSize() {
        return super.size();
    }

    public Collection getValues() {
        return super.values();
    }

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    @Override
    public final String remove(Object o) {
        if (o instanceof String) {
            return remove((String) o);
        }
        return null;
    }

    public String remove(String key) {
        return super.remove(key);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Both the key and the value must be Strings for a conditional removal to be tried; a
        // mixed pair returns false.
        if (key instanceof String && value instanceof String) {
            return remove((String) key, (String) value);
        }
        return false;
    }

    public boolean remove(String key, String value) {
        return super.remove(key, value);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<String> values() {
        return getValues();
    }
}
