/*
 * Process-wide cache of StatRegisters searched in list order. findRegister returns the first entry
 * matching module and monitor point, and otherwise loads one from RegisterStore and appends it.
 * addRegister replaces an equal entry by moving the new one to the end.
 */
package app.monitor.register;

import app.monitor.store.RegisterStore;

import java.util.ArrayList;
import java.util.List;

public class RegisterManager {
    public List<StatRegister> statRegisters;
    public static RegisterManager instance = null;
    public static RegisterManager getInstance() {
        if (instance == null) {
            // 3 is only the list's initial capacity, and the list grows past it.
            instance = new RegisterManager(3);
        }
        return instance;

    }

    public synchronized void addRegister(StatRegister busRegister) {
        // Equality also compares tag, so a register that differs only in tag is added beside the
        // old one.
        if (statRegisters.contains(busRegister)) {
            statRegisters.remove(busRegister);
        }
        statRegisters.add(busRegister);
    }

    public synchronized StatRegister findRegister(String module, String monitorPoint) {

        // Null arguments return null without querying the store.
        if(module == null || monitorPoint == null || statRegisters == null){
            return null;
        }
        int size = statRegisters.size();
        for (int i = 0 ; i < size ; i ++) {
            StatRegister busRegister = statRegisters.get(i);
            // Tag is ignored here, so the earliest of several registers with the same module and
            // monitor point wins.
            if(busRegister != null && busRegister.module.equals(module)&& busRegister.monitorPoint.equals(monitorPoint)){
                return busRegister;
            }
        }

        StatRegister busRegister = RegisterStore.instance.queryRegister(module, monitorPoint);
        if (busRegister != null) {
            statRegisters.add(busRegister);
        }
        return busRegister;

    }
    public RegisterManager(int maxSize) {
        statRegisters = new ArrayList<StatRegister>(maxSize);
    }
}
