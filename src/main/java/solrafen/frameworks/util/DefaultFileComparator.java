package solrafen.frameworks.util;

import java.io.File;

/**
 * Orders files by name, ignoring case.
 */
public class DefaultFileComparator implements FileComparator {

    @Override
    public int compare(File pA, File pB) {
        return pA.getName().compareToIgnoreCase(pB.getName());
    }

}
