/*
 * Single-method callback that receives an integer brightness value when it changes.
 */
package com.garbeto.media.facade.record;

public interface BrightnessListener{

    void onBrightnessChanged(int brightness);

}
