/*
 * Keeps one event per register. For the stat event id, obtainEvent resolves the register from
 * RegisterManager, and for other ids it builds a temporary pooled register from module, monitor
 * point and arg. It then returns the event mapped to that register and creates one from the pool
 * on first use. The check is repeated under a class-wide lock, so concurrent first calls for the
 * same register get the same event. clean offers every event back.
 */
package app.monitor.register;

import app.monitor.event.EventBase;
import app.monitor.event.EventType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.monitor.pool.PoolManager;
import app.monitor.pool.Poolable;

public class EventManager implements Poolable {

    public Map<StatRegister,EventBase> events = Collections.synchronizedMap(new HashMap<StatRegister, EventBase>());


    public EventBase obtainEvent(Integer eventId,String module,String monitorPoint,String arg,Class<? extends EventBase> eventClazz){

        boolean fromPool = false;
        StatRegister register = null;

        // eventId must not be null, since it is unboxed here.
        if(eventId.intValue() == EventType.STAT.getEventId()) {
            RegisterManager rm = RegisterManager.getInstance();
            register = rm.findRegister(module,monitorPoint);
        } else{
            fromPool = true;
            register = PoolManager.instance.poll(StatRegister.class, module, monitorPoint, arg);
        }

        EventBase event = null;

        if(register == null){
            return null;
        }

        // Lookup uses StatRegister equality on tag, module and monitor point, so a new temporary
        // register finds the event stored under an equal key.
        if(this.events.containsKey(register)){

            event = this.events.get(register);
        } else {
            synchronized (EventManager.class){
                if(this.events.containsKey(register)){
                    event = this.events.get(register);
                } else {
                    event = PoolManager.instance.poll(eventClazz,eventId,module,monitorPoint,arg);
                    this.events.put(register,event);
                    // The temporary register is now a map key, so it must not be offered back to
                    // the pool.
                    fromPool = false;
                }
            }
        }

        // a temporary register not kept as a map key goes back to the pool
        if(fromPool){
            PoolManager.instance.offer(register);
        }

        return event;
    }

    @Override
    public void clean(){
        // Events are offered back before the map is cleared, so they must not be used after clean.
        Iterator<Map.Entry<StatRegister, EventBase>> ite = this.events.entrySet()
                .iterator();
        while (ite.hasNext()) {
            Map.Entry<StatRegister, EventBase> entry = ite.next();
            EventBase event = entry.getValue();
            PoolManager.instance.offer(event);
        }
        this.events.clear();

    }

    @Override
    public void fill(Object... args) {
        if(this.events == null) {
            this.events = Collections.synchronizedMap(new HashMap<StatRegister, EventBase>());
        }
    }
}
