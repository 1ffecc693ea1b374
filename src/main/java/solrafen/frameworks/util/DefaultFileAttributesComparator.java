package solrafen.frameworks.util;

import java.io.File;

/**
 * Orders directories before files, then by length, then by name.
 */
public class DefaultFileAttributesComparator implements FileAttributesComparator {

    @Override
    public int compare(File pA, File pB) {
        if (pA.isDirectory() != pB.isDirectory()) {
            return pA.isDirectory() ? -1 : 1;
        }
        int result = Long.compare(pA.length(), pB.length());
        return result != 0 ? result : FileUtils.getDefaultFileComparator().compare(pA, pB);
    }

}
