/*
 * Declares one source of presentation timestamps, read through getPts.
 */
package com.garbeto.media.shortvideo;

public interface PtsSource {

    long getPts();
}
