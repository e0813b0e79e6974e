package app.monitor.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.monitor.register.StatRegister;

/** Registers kept for the process, looked up by module and monitor point. */
public class RegisterStore {
    public static final RegisterStore instance = new RegisterStore();

    public final Map<String, StatRegister> registers = new ConcurrentHashMap<>();

    public StatRegister queryRegister(String module, String monitorPoint) {
        return registers.get(module + '$' + monitorPoint);
    }
}
