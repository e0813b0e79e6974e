/*
 * Interface exposing one shared Holder instance as the constant Companion.
 */
package net.lanvotor;

public interface ProcessContract {
    Holder Companion = Holder.DEFAULT;

    final class Holder {
        public static final Holder DEFAULT = new Holder();
    }
}
