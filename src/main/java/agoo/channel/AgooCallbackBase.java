/*
 * Empty placeholder type that AgooChannelService's constructor accepts and then ignores.
 */
package agoo.channel;

public class AgooCallbackBase {
    public AgooCallbackBase() {
    }
}
