/*
 * Looks up the message handler that matches a business type string.
 */
package push.show.api;

public interface HandlerRegistry {
    MessageHandler match(String businessType);
}
