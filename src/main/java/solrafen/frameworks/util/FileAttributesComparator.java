package solrafen.frameworks.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by attributes: directories before files, then by length.
 */
public interface FileAttributesComparator extends Comparator<File> {
}
