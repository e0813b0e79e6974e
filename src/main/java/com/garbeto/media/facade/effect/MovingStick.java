/*
 * Interface with no methods that VideoEffectProcessor stores and hands to its transcoders.
 */
package com.garbeto.media.facade.effect;

public interface MovingStick {
}
