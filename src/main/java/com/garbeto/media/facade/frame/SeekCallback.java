/*
 * Declares no methods; SeekTask implements it as a type only.
 */
package com.garbeto.media.facade.frame;

public interface SeekCallback {
}
