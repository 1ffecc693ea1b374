package solrafen.frameworks.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first.
 */
public interface FileModifiedDateComparator extends Comparator<File> {
}
