/*
 * Names four recording modes as plain constants with no fields or behavior.
 */
package com.garbeto.media.facade.record;

public enum RecordMode {
    MAIN,
    DUET,
    FOLLOW_SHOOT_MAIN_RECORD,
    FOLLOW_SHOOT_MAIN_PLAY
}
