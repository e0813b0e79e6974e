/*
 * Immutable set of connection settings: host, secure flag, reconnect flag, strategy, heartbeat and
 * handler options.
 */
package net.valsarex;

import net.valsarex.heartbeat.Heartbeat;

public class SessionConfig {
   public final String host;
   public final boolean autoReconnect;
   public final Strategy strategy;
   public final boolean secure;
   public final Heartbeat heartbeat;
   public final MainHandler options;

   /**
    * Takes secure before autoReconnect, unlike the field order, so callers must pass them in this
    * order.
    */
   public SessionConfig(String host, boolean secure, boolean autoReconnect, Strategy strategy, Heartbeat heartbeat, MainHandler options) {
      this.host = host;
      this.autoReconnect = autoReconnect;
      this.strategy = strategy;
      this.secure = secure;
      this.heartbeat = heartbeat;
      this.options = options;
   }
}
