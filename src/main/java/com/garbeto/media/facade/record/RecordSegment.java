/*
 * Holds one recorded piece, its file path and its duration, as a serializable value object.
 */
package com.garbeto.media.facade.record;

import java.io.Serializable;

public class RecordSegment implements Serializable{
    public String path;
    public long duration;
}
