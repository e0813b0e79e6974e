/*
 * FileFilter that accepts a file only when it is a directory; the constructor argument is ignored.
 */
package app.jallania;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    public DirectoryFilter(JallaNiaManager jallaNiaManager) {
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
