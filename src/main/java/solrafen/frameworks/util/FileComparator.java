package solrafen.frameworks.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name.
 */
public interface FileComparator extends Comparator<File> {
}
