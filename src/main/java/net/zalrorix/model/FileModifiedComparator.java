/*
 * Orders files by last-modified time, newest first.
 */
package net.zalrorix.model;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator<File>
{
    @Override
    public int compare(final File first, final File second) {
        // The arguments are swapped for descending order, so a file with time 200 sorts before one
        // with 100.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
