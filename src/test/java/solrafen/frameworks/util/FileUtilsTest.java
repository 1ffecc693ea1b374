/*
 * Tests FileUtils. Paths convert between Unix, Windows and display forms, and parent and name
 * lookups stop at a root, a drive or a UNC share. Backup and copy names are picked so as not to
 * clash. A left-over save file is restored only when the target is missing. Files are written,
 * read and created with POSIX modes. Other tests cover write and delete checks, choosing a Linux
 * program, and the three file comparators.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathsConvertBetweenUnixWindowsAndDisplayForms() {
        // Backslashes become slashes and the trailing separator is dropped.
        assertEquals("C:/temp", FileUtils.toUnixPath("C:\\temp\\"));
        // The two leading slashes of a UNC path are kept.
        assertEquals("//server/share", FileUtils.toUnixPath("\\\\server\\share\\"));
        // Repeated slashes inside a path collapse to one.
        assertEquals("dir/sub/x", FileUtils.toUnixPath("dir//sub///x/"));
        // A bare drive gets its root slash.
        assertEquals("C:/", FileUtils.toUnixPath("C:"));
        assertEquals("\\\\server\\share\\dir", FileUtils.toWindowsPath("//server/share/dir"));
        // A rooted Unix path keeps its leading separator as a backslash and loses the trailing
        // one.
        assertEquals("\\home\\user", FileUtils.toWindowsPath("/home/user/"));
        // These one-argument calls keep each input's own separator style, drop the trailing one,
        // and give "/" for an empty path.
        assertEquals("C:\\temp", FileUtils.toDisplayPath("C:\\temp\\"));
        assertEquals("/home/user", FileUtils.toDisplayPath("/home/user/"));
        assertEquals("/", FileUtils.toDisplayPath(""));
        assertEquals("C:\\", FileUtils.toDisplayPath("C:", MiscUtils.Os.WINDOWS));
        // With the Windows style an empty path becomes the single backslash root.
        assertEquals("\\", FileUtils.toDisplayPath("", MiscUtils.Os.WINDOWS));
        // The slash of a drive root is not stripped, since "C:" alone would name no directory.
        assertEquals("C:\\", FileUtils.stripTrailingSlashes("C:\\"));
        // Only slashes after the share are stripped; the leading pair stays.
        assertEquals("//server/share", FileUtils.stripTrailingSlashes("//server/share//"));
        assertTrue(FileUtils.isWindowsPath("a\\b"));
        // A Windows path is told by its backslashes, not by a drive letter.
        assertFalse(FileUtils.isWindowsPath("C:/x"));
        // The parts join to /a/b/c/../d, and the ".." then cancels "c".
        assertEquals("/a/b/d", FileUtils.concat("/a/b", "c", "../d"));
        // An absolute part replaces everything before it.
        assertEquals("/abs", FileUtils.concat("/a", "/abs"));
        // Null parts are skipped, the result is rooted with "/", and the trailing slash is
        // dropped.
        assertEquals("/dir/sub", FileUtils.unixPathFromParts("dir", null, "sub/"));
        // A drive as the first part gets no leading slash.
        assertEquals("C:/x", FileUtils.unixPathFromParts("C:", "x"));
        assertEquals("/", FileUtils.unixPathFromParts("", "/"));
        // No parts give an empty path, not "/".
        assertEquals("", FileUtils.unixPathFromParts());
        // Each File's path is cleaned of doubled and trailing slashes.
        assertArrayEquals(new String[] {"/a/b"}, FileUtils.unixPathsFromFiles(new File[] {new File("/a//b/")}));
        // An absolute path's root is "/"; a relative one's is its first segment plus a slash; a
        // single name has none.
        assertEquals("/", FileUtils.rootOfUnixPath("/file/to/some"));
        assertEquals("file/", FileUtils.rootOfUnixPath("file/to/some"));
        assertEquals("", FileUtils.rootOfUnixPath("file"));
    }

    @Test
    public void parentsAndNamesStopAtUnixDriveAndUncRoots() {
        assertEquals("/home", FileUtils.getParentPath("/home/user"));
        assertEquals("/", FileUtils.getParentPath("/home"));
        // The parent of a drive's top folder is the drive root.
        assertEquals("C:/", FileUtils.getParentPath("C:\\temp"));
        assertEquals("//server/share", FileUtils.getParentPath("\\\\server\\share\\dir"));
        // The root has no parent.
        assertNull(FileUtils.getParentPath("/"));
        assertEquals("/", FileUtils.parentFromUnixPath("/a"));
        assertEquals("C:/", FileUtils.parentFromUnixPath("C:/x"));
        assertEquals("//server/share", FileUtils.parentFromUnixPath("//server/share/dir/"));
        assertNull(FileUtils.parentFromUnixPath("/"));
        assertNull(FileUtils.parentFromUnixPath("C:/"));
        assertNull(FileUtils.parentFromUnixPath("//server/share"));
        // A single relative name has no parent either.
        assertNull(FileUtils.parentFromUnixPath("file"));
        // The trailing slash is ignored; the root "/", a drive root and a share root are their own
        // names; a null entry stays null.
        assertArrayEquals(new String[] {"b.txt", "/", "C:/", "//server/share", "dir", null},
                FileUtils.fileNamesFromUnixPaths(new String[] {"/a/b.txt/", "/", "C:/", "//server/share", "//server/share/dir", null}));
        assertTrue(FileUtils.isUncPath("\\\\server\\share\\dir"));
        // A server with no share is not a UNC path.
        assertFalse(FileUtils.isUncPath("//server"));
        assertFalse(FileUtils.isUncPath(null));
        // A trailing slash after the share still counts as the share root.
        assertTrue(FileUtils.isUncRoot("//server/share/"));
        assertFalse(FileUtils.isUncRoot("//server/share/dir"));
    }

    @Test
    public void backupsAndCopiesGetFreeNames() throws Exception {
        File file = tmp.newFile("a.txt");
        FileUtils.writeToFile(file, "one", "UTF-8");
        // The first backup is named with ".bak"; once that name is taken, the next gets ".2.bak".
        assertEquals("a.txt.bak", FileUtils.createBackup(file).getName());
        File second = FileUtils.createBackup(file);
        assertEquals("a.txt.2.bak", second.getName());
        // The backup carries the original's content.
        assertEquals("one", FileUtils.readFileContents(second, "UTF-8"));
        // " copy" goes before the extension, then " copy 2" once that name is taken too; a name
        // with no extension gets it at the end.
        assertEquals("report copy.txt", FileUtils.generateCopyName("report.txt", Arrays.asList("report.txt")));
        assertEquals("report copy 2.txt",
                FileUtils.generateCopyName("report.txt", Arrays.asList("report.txt", "report copy.txt")));
        assertEquals("README copy", FileUtils.generateCopyName("README", Arrays.asList("README")));
        // Formats that do not fit the arguments fall back to the default ones.
        assertEquals("report copy.txt", FileUtils.generateCopyName("report.txt", new String[] {"%4$s", "%4$s"},
                Arrays.asList("report.txt")));
    }

    @Test
    public void leftOverSaveFileIsMovedInPlaceOnlyWhenTargetIsMissing() throws Exception {
        File target = new File(tmp.getRoot(), "doc.xml");
        // A save file is named as its target plus TEMP_SAVE_FILE_EXTENSION.
        File saved = new File(tmp.getRoot(), "doc.xml" + FileUtils.TEMP_SAVE_FILE_EXTENSION);
        // With no save file there is nothing to restore, so null comes back.
        assertNull(FileUtils.findTempSaveFileAndRename(target));
        FileUtils.writeToFile(saved, "saved", null);
        // The moved save file is returned, it no longer exists, and its text is now in the target.
        assertEquals(saved, FileUtils.findTempSaveFileAndRename(target));
        assertFalse(saved.exists());
        assertEquals("saved", FileUtils.readFileContents(target, null));
        FileUtils.writeToFile(saved, "newer", null);
        // Now that the target exists, a newer save file is left where it is and the target is
        // unchanged.
        assertNull(FileUtils.findTempSaveFileAndRename(target));
        assertTrue(saved.exists());
        assertEquals("saved", FileUtils.readFileContents(target, null));
    }

    @Test
    public void filesAreWrittenReadAndCreatedWithTheirModes() throws Exception {
        File file = new File(tmp.getRoot(), "settings.conf");
        // Reading a missing file gives null rather than throwing.
        assertNull(FileUtils.readFileContents(file, "UTF-8"));
        FileUtils.createFile(file.getPath(), "600");
        // Modes are octal strings; 600 is read and write for the owner only.
        assertEquals("600", FileUtils.getPermissions(file));
        FileUtils.writeToFile(file, "\u00e4 first", "UTF-8");
        assertEquals("\u00e4 first", FileUtils.readFileContents(file, "UTF-8"));
        // A safe write keeps the file's mode and leaves no save file behind.
        FileUtils.writeToFileSafely(file, "second", "UTF-8");
        assertEquals("second", FileUtils.readFileContents(file, "UTF-8"));
        assertEquals("600", FileUtils.getPermissions(file));
        assertFalse(new File(file.getPath() + FileUtils.TEMP_SAVE_FILE_EXTENSION).exists());
        // Null content writes an empty file.
        FileUtils.writeToFile(file, null, null);
        assertEquals("", FileUtils.readFileContents(file, null));
        // An existing file keeps its mode.
        FileUtils.createFile(file, "644");
        assertEquals("600", FileUtils.getPermissions(file));
        try {
            FileUtils.chmod(new File(tmp.getRoot(), "missing"), "644");
            // An AssertionError is not a FileException, so it escapes the catch below and fails
            // the test.
            throw new AssertionError("chmod of a missing file passed");
        } catch (FileUtils.FileException expected) {
            assertTrue(expected.getMessage().startsWith("Failed to set file permissions"));
        }
    }

    @Test
    public void writableDeletableAndParentFiles() throws Exception {
        File dir = tmp.newFolder("dir");
        File file = new File(dir, "sub/f.txt");
        // The parent folder "sub" does not exist yet, so the path is not writable.
        assertFalse(FileUtils.canWrite(file.getPath()));
        assertTrue(file.getParentFile().mkdir() && file.createNewFile());
        assertTrue(FileUtils.canWrite(file.getPath()));
        assertTrue(FileUtils.isParent(dir, file));
        assertFalse(FileUtils.isParent(file, file));
        assertFalse(FileUtils.isParent(file, dir));
        // "sub" still holds f.txt, so it is not deleted and false comes back.
        assertFalse(FileUtils.deleteIfExists(file.getParentFile()));
        assertTrue(FileUtils.deleteIfExists(file));
        assertFalse(file.exists());
        // A file already gone still counts as success.
        assertTrue(FileUtils.deleteIfExists(file));
    }

    @Test
    public void whichLinuxApplicationTriesFileAssocEntryFirst() throws Exception {
        // With no key, the first candidate that can be found is chosen, here "sh".
        assertEquals("sh", FileUtils.whichLinuxApplication(null, new String[] {"no-such-program-here", "sh"}));
        assertNull(FileUtils.whichLinuxApplication("editor", new String[] {"no-such-program-here"}));
        // An association file that maps "editor" to "cat" is written into the folder named by
        // solrafen.user.dir.
        Files.write(new File(tmp.getRoot(), FileUtils.FILE_ASSOC_NAME).toPath(), "editor=cat\n".getBytes());
        // setProperty returns the old value; null means the property was unset, so the finally
        // block clears it instead.
        String old = System.setProperty("solrafen.user.dir", tmp.getRoot().getPath());
        try {
            // A mapped key wins over the candidate list; an unmapped key falls back to the list.
            assertEquals("cat", FileUtils.whichLinuxApplication("editor", new String[] {"sh"}));
            assertEquals("sh", FileUtils.whichLinuxApplication("viewer", new String[] {"sh"}));
        } finally {
            if (old == null) {
                System.clearProperty("solrafen.user.dir");
            } else {
                System.setProperty("solrafen.user.dir", old);
            }
        }
    }

    @Test
    public void comparatorsOrderFilesByWhatTheirNamesSay() throws Exception {
        File b = tmp.newFile("b.txt");
        File a = tmp.newFile("A.txt");
        File dir = tmp.newFolder("dir");
        Files.write(b.toPath(), new byte[10]);
        Files.write(a.toPath(), new byte[5]);
        // Sizes are a = 5 bytes and b = 10 bytes; times run b, then dir, then a, each
        // setLastModified having to succeed.
        assertTrue(b.setLastModified(1000000000000L) && dir.setLastModified(1100000000000L)
                && a.setLastModified(1200000000000L));
        File[] files = {dir, b, a};
        Arrays.sort(files, FileUtils.getDefaultFileComparator());
        // By name, ignoring case: "A.txt" before "b.txt" before "dir".
        assertArrayEquals(new File[] {a, b, dir}, files);
        Arrays.sort(files, FileUtils.getFileAttributesComparator());
        // The folder comes first, then files by length: a (5) before b (10).
        assertArrayEquals(new File[] {dir, a, b}, files);
        Arrays.sort(files, FileUtils.getFileModifiedDateComparator());
        // Oldest first: b, then dir, then a.
        assertArrayEquals(new File[] {b, dir, a}, files);
    }

}
