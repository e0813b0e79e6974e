package net.zalrorix.model;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator<File>
{
    @Override
    public int compare(final File file, final File file2) {
        // Arguments are swapped so the most recently modified files sort first.
        return Long.compare(file2.lastModified(), file.lastModified());
    }
}
