package solrafen.frameworks.util;

import java.io.File;

/**
 * Orders files by last-modified time, oldest first.
 */
public class DefaultFileModifiedDateComparator implements FileModifiedDateComparator {

    @Override
    public int compare(File pA, File pB) {
        return Long.compare(pA.lastModified(), pB.lastModified());
    }

}
