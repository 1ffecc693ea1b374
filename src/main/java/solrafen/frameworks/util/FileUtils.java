package solrafen.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static path and file helpers. Paths are plain strings in either slash style. The Unix-style
 * helpers return forward slashes, keep "//" at the start of UNC paths and keep the slash after a
 * drive letter, as in "C:/".
 */
public final class FileUtils
{


    /**************************************************************
    *                         Fields                         *
    **************************************************************/

    /**
     * Indicates the filename extension to use for backups of files that are created by this application
     */
    public final static String BACKUP_FILE_EXTENSION = ".bak";

    /**
     * Filename for application file association properties file
     */
    public final static String FILE_ASSOC_NAME = "file-assoc.properties";

    /**
     * Indicates the filename extension to use for new files that are being saved
     */
    public final static String TEMP_SAVE_FILE_EXTENSION = ".new";

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Each comparator is a single shared instance, handed out by the getters below.
     */
    private static final FileComparator sFileComparator = new DefaultFileComparator();
    private static final FileAttributesComparator sFileAttributesComparator = new DefaultFileAttributesComparator();
    private static final FileModifiedDateComparator sFileModifiedDateComparator = new DefaultFileModifiedDateComparator();


    /**************************************************************
    *             Nested class FileException                      *
    **************************************************************/

    public static class FileException extends Exception
    {
        /**
         * These are the files involved in the failure; dest is null when only a source was given.
         */
        public File dest   = null;
        public File source = null;

        public FileException(String aMessage, File aSource)
        {
            this(aMessage, aSource, null);
        }

        public FileException(String aMessage, File aSource, File aDest)
        {
            this(aMessage, null, aSource, aDest);
        }

        public FileException(String aMessage, Throwable aCause, File aSource, File aDest)
        {
            super(aMessage, aCause);
            source = aSource;
            dest = aDest;
        }
    }


    /**************************************************************
    *             Nested class OpenFileException                  *
    **************************************************************/

    public static class OpenFileException extends Exception
    {


        /**************************************************************
        *                         Constructors                        *
        **************************************************************/

        public OpenFileException()
        {
            this(null, null);
        }

        /**
         * All constructors end here, and the message and cause may both be null.
         */
        public OpenFileException(String pMessage, Throwable pCause)
        {
            super(pMessage, pCause);
        }

        public OpenFileException(String pMessage)
        {
            this(pMessage, null);
        }

        public OpenFileException(Throwable pCause)
        {
            this(null, pCause);
        }



    }



    /**************************************************************
    *                         Methods                         *
    **************************************************************/


    /**
     * Checks if the file is writable.
     *
     * @param pPath the full filesystem path of the file to check
     * @return true if the file can be written
     */
    public static boolean canWrite(String pPath)
    {
        File file = new File(pPath);
        // A path that does not exist reports false here, so the Windows probes below only run on
        // existing files or directories.
        if (!file.canWrite())
            return false;
        // On Windows the flag alone is not relied on; the result is confirmed by an actual write.
        if (MiscUtils.isWindows()) {
            if (file.isDirectory()) {
                try {
                    // The probe file is created inside the directory being tested.
                    File tmp = File.createTempFile("temp", ".temp", file);

                    // If the probe cannot be deleted now, it is removed when the JVM exits.
                    if (!tmp.delete())
                        tmp.deleteOnExit();
                } catch (IOException e) {
                    LOGGER.debug(pPath + " is not a writable directory: " + e);
                    return false;
                }
            } else {
                try {
                    // Append mode opens the existing file without truncating its contents.
                    new FileOutputStream(file, true).close();
                } catch (IOException e) {
                    LOGGER.debug(pPath + " is not writable: " + e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets permissions for a file. Does nothing if the OS is not POSIX.
     *
     * @param pFile the file to set perms for
     * @param pMode the mode for the chmod command
     * @throws FileException      if attempt to set file permission fails
     * @throws ProcessException   if the chmod command fails to execute
     */
    public static void chmod(File pFile, String pMode) throws FileException, ProcessException
    {
        if (!MiscUtils.isPosix())
            return;

        LOGGER.info("Setting permissions for " + pFile.getAbsolutePath() + " to " + pMode);
        String[] result = ProcessUtils.execProcessAndWait(new String[] {"chmod", pMode, pFile.getAbsolutePath()}, null);
        // Any non-empty text in the second element of the result counts as failure.
        if (result[1].length() != 0)
            throw new FileException("Failed to set file permissions for "+pFile.getAbsolutePath()+": "+result[1], pFile);
    }

    /**
     * A crossplatform concat path utility
     *
     * @param basePath The base file path.
     * @param parts    The parts of the path to append to the base.
     * @return String  The concatenated path.
     */
    public static String concat(String basePath, String... parts)
    {
        if (null == basePath)
            LOGGER.warn("null basePath argument: " + basePath);

        String fullPath = basePath;
        for (String part : parts)
        {
            if (null == part)
                LOGGER.warn("null part argument: " + part);

            // FilenameUtils.concat returns the part alone when that part is absolute, so an
            // absolute part discards everything before it. A null base or part only produces a
            // warning and is passed on.
            fullPath = FilenameUtils.concat(fullPath, part);
        }

        return fullPath;
    }

    /**
     * Creates a backup of the file by appending ".bak" to the filename.
     *
     * @param pFile  the File to back up
     * @return a File object for the backup
     * @throws IOException if an I/O error occurs
     */
    public static File createBackup(File pFile) throws IOException
    {
        File backup = new File(pFile.getPath() + FileUtils.BACKUP_FILE_EXTENSION);
        // The first backup is "name.bak" and later ones are numbered from 2: "a.txt.bak", then
        // "a.txt.2.bak", then "a.txt.3.bak". The loop picks the first name not already present.
        int x = 2;
        while (backup.exists())
        {
            backup = new File(pFile.getPath() + "."+x+ FileUtils.BACKUP_FILE_EXTENSION);
            x++;
        }
        org.apache.commons.io.FileUtils.copyFile(pFile, backup);
        return backup;
    }

    /**
     * Creates an empty file with the given filesystem permissions. Does nothing if the file already exists.
     *
     * @param pFile the file to create
     * @param pMode the unix-style permissions for the chmod command
     * @throws IOException      if an I/O error occurs
     * @throws FileException    if attempt to set file permission fails
     * @throws ProcessException if the chmod command fails to execute
     */
    public static void createFile(File pFile, String pMode) throws IOException, ProcessException, FileException
    {
        // An existing file keeps its current permissions; pMode is not applied to it.
        if (pFile.exists())
            return;
        
        LOGGER.info("Creating file: " + pFile.getAbsolutePath());
        // A false result is only logged, and chmod still runs.
        if (!pFile.createNewFile())
            LOGGER.error("Could not create file: " + pFile.getAbsolutePath());
        
        chmod(pFile, pMode);
        
    }

    /**
     * Creates an empty file with the given filesystem permissions. Does nothing if the file already exists.
     *
     * @param pPath the path of the file to create
     * @param pMode the unix-style permissions for the chmod command
     * @throws IOException      if an I/O error occurs
     * @throws FileException    if attempt to set file permission fails
     * @throws ProcessException if the chmod command fails to execute
     */
    public static void createFile(String pPath, String pMode) throws IOException, ProcessException, FileException
    {
        createFile(new File(pPath), pMode);
    }

    /**
     * Deletes the specified file if it exists.  If file is a directory, it is not recursively deleted.
     *
     * @param pFile File to delete
     * @return returns true if the file was deleted, or did not exist
     */
    public static boolean deleteIfExists(File pFile)
    {
        boolean result = true;
        // A non-empty directory is not deleted, and the result is false.
        if (pFile.exists())
            result = pFile.delete();

        return result;
    }
    
    /**
     * Converts a Unix-style path to just the filename for every path
     *
     * @param pPath  the full unix-style file path
     * @return a String representing the filename for the path
     */
    public static String fileNameFromUnixPath(String pPath)
    {
        if (pPath == null)
            return null;
        
        pPath = stripTrailingSlashes(pPath);
        // take care of special cases
        if (pPath.equals("/") || isUncRoot(pPath))
            return pPath;
        
        // Only forward slashes split the path, so a path written with backslashes comes back
        // whole. "/" and a UNC root such as "//server/share" have no name part and were returned
        // unchanged above.
        int lastSlashIndex = pPath.lastIndexOf("/");
        if (lastSlashIndex == -1 || (lastSlashIndex == 2 && lastSlashIndex == pPath.length() - 1 && pPath.charAt(1) == ':'))
            return pPath;
        
        return pPath.substring(lastSlashIndex+1);
    }

    /**
     * Converts an array of Unix-style paths to the filename for every path
     *
     * @param pPaths  the full file paths in Unix-style form
     * @return an array of Strings representing the filenames for each path
     */
    public static String[] fileNamesFromUnixPaths(String[] pPaths)
    {
        if (pPaths == null)
            return null;
        
        // Null elements give null entries.
        String[] fileNames = new String[pPaths.length];
        for (int i=0; i < fileNames.length; i++)
            fileNames[i] = FileUtils.fileNameFromUnixPath(pPaths[i]);
        
        return fileNames;
    }

    /**
     * Checks if the file is a temporary file that exists because a save operation failed. If is a temp file, then the
     * temp file is renamed to the passed-in file.
     *
     * @param f  the file to check
     * @return the temp file, if it exists, or null if it does not
     */
    public static File findTempSaveFileAndRename(File f) throws IOException
    {
        // An existing target always wins, and a leftover .new file beside it is left untouched.
        if (f.exists())
            return null;

        // file doesn't exist, see if the temporary save file exists

        File t = new File(f.getPath() + FileUtils.TEMP_SAVE_FILE_EXTENSION);
        if (!t.exists())
            return null;

        LOGGER.info("Found temporary file from failed save: " + t.getAbsolutePath());
        if (!t.renameTo(f))
        {
            LOGGER.error("Failed to rename file: " + t.getAbsolutePath());
            return null;
        }

        // After a successful rename, the returned File still names the .new path, which no longer
        // exists; the contents are now at f.
        return t;
    }

    /**
     * Creates a default file name to use for a new copy while a directory contains a specified list of files.
     *
     * @param pOriginal  the original file name
     * @param pSiblings  a list of files
     * @return the copy name
     */
    public static String generateCopyName(String pOriginal, List<String> pSiblings)
    {
        return generateCopyName(pOriginal, null, pSiblings);
    }

    /**
     * Creates a default file name to use for a new copy while a directory contains a specified list of files. To prevent
     * infinite looping, the first iteration will use the first format in the array of formats, and all subsequent
     * iterations will use the second format in the array.
     *
     * @param pOriginal  the original file name
     * @param pFormats   an array of two (optional) format strings for the copy name algorithm. The first string should
     *                   be used for a single sibling, then all other siblings will use the second format.
     * @param pSiblings  a list of files
     * @return the copy name
     */
    public static String generateCopyName(String pOriginal, String[] pFormats, List<String> pSiblings)
    {
        try {
            // Format arguments are %1$s body, %2$s extension and %3$d count. If the caller's
            // formats throw, for example because they do not fit these arguments, the default
            // formats are used instead.
            return generateCopyName(pOriginal, null, pFormats, pSiblings);
        } catch (Exception e) {
            LOGGER.error("Error in generateCopyName: " + e, e);
            // fall back to the default
            return generateCopyName(pOriginal, null, null, pSiblings);
        }
    }

    /**
     * Creates a default file name to use for a new copy while a directory contains a specified list of files. To prevent
     * infinite looping, the first iteration will use the first format in the array of formats, and all subsequent
     * iterations will use the second format in the array.
     *
     * @param pOriginal  the original file name
     * @param pPattern   the regular expression to parse the name and extension
     * @param pFormats   an array of two (optional) format strings for the copy name algorithm. The first string should
     *                   be used for a single sibling, then all other siblings will use the second format.
     * @param pSiblings  a list of files
     * @return the copy name
     */
    static String generateCopyName(String pOriginal, String pPattern, String[] pFormats, List<String> pSiblings)
    {
        if (pPattern == null || pPattern.length() == 0)
            pPattern = "(.*)(\\.[^\\.]*)";
        if (pFormats == null || pFormats.length < 2)
            pFormats = new String[] { "%1$s copy%2$s", "%1$s copy %3$d%2$s" };

        Pattern p = Pattern.compile(pPattern);

        int count = 1;
        String copyName = pOriginal;
        // The loop ends only when a candidate is absent from pSiblings, compared by exact string
        // equality. A custom second format must use %3$d; otherwise every later candidate is the
        // same, and a taken name keeps the loop running forever.
        do {
            Matcher m = p.matcher(pOriginal);
            String body = pOriginal;
            String ext = "";
            if (m.matches()) {
                body = m.group(1);
                ext = m.group(2);
            } 

            // The default pattern splits the name at its last dot. "report.txt" gives "report
            // copy.txt", then "report copy 2.txt", then "report copy 3.txt". "README" has no dot,
            // so ext is empty and the result is "README copy". ".bashrc" gives " copy.bashrc".
            copyName = (count == 1 ? String.format(pFormats[0], body, ext)
                    : String.format(pFormats[1], body, ext, count));
            count++;
        } while (pSiblings.contains(copyName));
        return copyName;
    }

    /**
     * Gets an instance of a file attributes comparator.
     *
     * @return the instance of the file attributes comparator
     */
    public static FileAttributesComparator getFileAttributesComparator()
    {
        return sFileAttributesComparator;
    }

    /**
     * Gets an instance of a default file comparator
     *
     * @return the instance of the comparator
     */
    public static FileComparator getDefaultFileComparator()
    {
        return sFileComparator;
    }

    /**
     * Gets an instance of the file modified date comparator
     *
     * @return a comparator instance used to compare an array of File objects by modification date
     */
    public static FileModifiedDateComparator getFileModifiedDateComparator()
    {
        return sFileModifiedDateComparator;
    }

    /**
     * Get the parent path based on the given child path.
     *
     * @param pPath  the file path of the child. It may be in unix or windows format (e.g. /home/user or C:\temp)
     * @return the parent path of this child, in Unix format - no tailing /
     */
    public static String getParentPath(String pPath)
    {
        // First split the string to segments. Then assemble the parent path by omitting the last segment.
        String[] segments = toUnixPath(pPath).split("/");
        
        // Every segment but the last is joined, and the first always gets a slash so a top-level
        // child keeps its root. "/home/user" gives "/home", "/home" gives "/", and C:\temp gives
        // "C:/". A path with no slash, or "/" itself, gives null.
        String result = null;
        for (int i=0; i<segments.length-1; i++)
        {
            result = (result == null) ?  segments[i] : result + segments[i];
            if (i==0 || i < segments.length-2){
                result = result + '/';
            }
        }
        return result;
    }

    /**
     * Gets a text representation of filesystem permissions for a file. The exact string returned is the value given
     * by the command "stat -f%Lp filename" under Mac OS X or "stat -c%a filename" under Linux.
     * <p>
     * The value returned is null for other OSes such as Windows, where file permissions do not apply the same way they
     * do on POSIX systems.
     *
     * @param pFile
     *            the file to get permissions for
     * @return the permissions of the file
     * @throws FileException
     *             if a file error occurs
     * @throws ProcessException
     *             if the stat command fails to execute
     */
    public static String getPermissions(File pFile) throws ProcessException, FileException
    {
        String[] command;
        if (MiscUtils.isMac())
            command = new String[]
            { "stat", "-f%Lp", pFile.getAbsolutePath() };
        else if (MiscUtils.isLinux())
            command = new String[]
            { "stat", "-c%a", pFile.getAbsolutePath() };
        else
            // neither Mac nor Linux
            return null;

        LOGGER.debug("Getting permissions for " + pFile.getAbsolutePath());
        String[] result = ProcessUtils.execProcessAndWait(command, null);
        // As in chmod, any text in the second element of the result counts as failure.
        if (result[1].length() != 0)
            throw new FileException("Failed to get file permissions for " + pFile.getAbsolutePath() + ": " + result[1], pFile);

        // writeToFileSafely passes this value straight back to chmod, so it must stay a mode chmod
        // accepts, such as "644".
        return result[0].trim();
    }

    /**
     * Checks if one file is a parent folder of the other
     * 
     * @param parent the folder who's parents are checked for a match with child
     * @param child the resource who's parent folder is checked for a match with parent
     * @return true if parent is a parent folder in the child's folder path.
     */
    public static boolean isParent(File parent, File child)
    {
        // The walk starts from the child's parent, so a file is never its own parent. File.equals
        // compares path strings without resolving them, so a relative and an absolute form of the
        // same folder do not match.
        for (File possibleParent = child.getParentFile(); possibleParent != null; possibleParent = possibleParent.getParentFile())
            if (parent.equals(possibleParent))
                return true;

        return false;
    }

    /**
     * Checks if the path is a UNC path.
     *
     * @param pPath the file path
     * @return true if the path is a valid UNC path
     */
    public static boolean isUncPath(String pPath)
    {
        if (pPath == null)
            return false;

        String path = toUnixPath(pPath);
        // A server name alone is not enough; both server and share are needed. "//server/share"
        // splits into four parts.
        if (!path.startsWith("//"))
            return false;
        
        // add 4 since path starts with /, so this is # of middle-slashes + 3
        return path.split("/").length >= 4;
    }

    /**
     * Checks if the path is a UNC root path.
     *
     * @param pPath  the file path
     * @return true if the path is a valid UNC root path
     */
    public static boolean isUncRoot(String pPath)
    {
        if (!isUncPath(pPath))
            return false;
        
        String path = toUnixPath(pPath);

        // add 4 since path starts with /, so this is # of middle-slashes + 3
        return path.split("/").length == 4;
    }
    public static boolean isWindowsPath(String path){
        // Any backslash marks the path as Windows-style, so "C:/x" counts as Unix-style.
        return path.contains("\\");
    }
    /**
     * Given a Unix-style path, returns the parent Unix-style path, suitable for the UI. This will not return a trailing
     * slash on the parent unless it is the Unix root.
     *
     * @param path  the full unix-style file path
     * @return the parent path in unix-style, suitable for the user
     */
    public static String parentFromUnixPath(String path)
    {
        path = toUnixPath(path);
        if (path == null)
            return null;
        
        path = stripTrailingSlashes(path);
        int lastSlashIndex = path.lastIndexOf("/");
        // A drive root such as "C:/" has no parent.
        if ((lastSlashIndex == -1) || 
            ((lastSlashIndex == 2) && (lastSlashIndex == path.length() - 1) && (path.charAt(1) == ':')))
            return null;
        
        // "/a" has the parent "/", while "/" itself has none.
        if (lastSlashIndex == 0)
            return path.length() == 1 ? null : "/";
        
        // "//server/share" is the top of a UNC path and has no parent.
        if (isUncRoot(path))
            return null;
        
        // Normalising again puts the drive slash back: "C:/x" is cut to "C:" and comes back as
        // "C:/".
        return toUnixPath(path.substring(0, lastSlashIndex));

    }

    /**
     * Retrieves the content of a file. This is essentially a copy of org.apache.commons.io.FileUtils.readFileToString()
     * but also obtains locks.
     *
     * @param pFile        the file to read
     * @param pCharsetName the name of the character set encoding to use. If null, the system default will be used
     * @return the file contents
     * @throws IOException if an I/O error occurs
     */
    public static String readFileContents(File pFile, String pCharsetName) throws IOException
    {
        LOGGER.debug("Reading contents of " + pFile.getAbsolutePath());

        if (!pFile.exists())
        {
            LOGGER.debug("File does not exist");
            // Null means the file does not exist; an empty file gives "".
            return null;
        }

        String contents = null;

        FileInputStream fis = new FileInputStream(pFile);
        FileLock lock = null;
        try
        {
            try
            {
                // This takes a shared lock over the whole file. If locking fails, the error is
                // only logged and the file is read without a lock.
                lock = fis.getChannel().lock(0, Long.MAX_VALUE, true);
            }
            catch (Exception e)
            {
                LOGGER.error("Error obtaining lock for " + pFile.getAbsolutePath() + ": " + e.getLocalizedMessage());
            }

            contents = IOUtils.toString(fis, pCharsetName == null ? Charset.defaultCharset().name() : pCharsetName);
        }
        finally
        {
            if (lock != null)
            {
                try
                {
                    lock.release();
                }
                catch (IOException e)
                {
                    LOGGER.error("Error releasing lock for file " + pFile.getAbsolutePath());
                }
            }

            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                LOGGER.error("Error closing input stream for file " + pFile.getAbsolutePath());
            }
        }

        LOGGER.debug("Read contents of " + pFile.getAbsolutePath());
        if (LOGGER.isTraceEnabled())
            LOGGER.trace(contents);

        return contents;
    }

    /**
     * Gets the root of a Unix-style path. For example, if path is "/file/to/some/where/useful" then the root is "/". If
     * the path is "file/to/some/where/useful" then the root is "file/".
     *
     * @param path  the full unix-style file path
     * @return a String representing the root for the path
     */
    public static String rootOfUnixPath(String path)
    {
        // With no slash, indexOf gives -1 and the result is "".
        return path.substring(0, path.indexOf("/") + 1);
    }

    /**
     * Removes trailing slashes from the path.  This methods allows dual slashes in the path for to support UNC paths
     * on Windows systems.
     *
     * @param pPath  the path
     * @return the path without a trailing slash but with any leading dual or multiple slashes left intact
     */
    public static String stripTrailingSlashes(String pPath)
    {
        if (pPath == null)
            return null;

        // Now remove all trailing slashes, but preserve the start if there is a UNC style double slash
        int end = pPath.length() - 1;
        while (end > 0 && (pPath.charAt(end) == '/' ||pPath.charAt(end) == '\\') &&
               (pPath.charAt(end - 1) != ':' || end > 2))
            --end;

        pPath = pPath.substring(0, end + 1);

        return pPath;
    }

    /**
     * Converts a file path to a display path suitable show to the user. Determines whether to render a Unix-style or
     * Windows path by the style of path passed in. To be clear, a Unix-style path on Windows is preserved, but a
     * Window-style path on Unix is converted.
     * <p>
     * This method therefore determines the OS type by looking at path, rather than the OS the application is running
     * on. If you know what type of path you are wanting, please use that method directly.
     *
     * @param path  the full file path
     * @return the matching path in display form
     */
    public static String toDisplayPath(String path)
    {
        return toDisplayPath(path, isWindowsPath(path) ? MiscUtils.Os.WINDOWS : MiscUtils.Os.LINUX);
    }

    /**
     * Converts a file path to a display path suitable show to the user. A default of "/" or "\" is returned if the path
     * is empty.
     *
     * @param path  the full file path
     * @param os    the OS type of the path
     * @return the matching path in display form
     */
    public static String toDisplayPath(String path, MiscUtils.Os os)
    {
        String displayPath;
        if (os == MiscUtils.Os.WINDOWS)
        {
            displayPath = toWindowsPath(path);
            // An empty path is shown as a backslash. A bare drive "C:" gets one added, because
            // toWindowsPath returns "C:" unchanged.
            if (displayPath.length() == 0)
                displayPath = "\\";
            else if (displayPath.length() == 2 && displayPath.charAt(1) == ':')
                displayPath += "\\";
        }
        else
        {
            displayPath = toUnixPath(path);
            // toUnixPath turns "" into "", which is shown as "/".
            if (displayPath.length() == 0)
                displayPath = "/";
        }

        return displayPath;
    }

    /**
     * Normalizes a Unix-style path. This means that if the path contains Windows-style slashes (backslashes), they are
     * replaced with Unix-style slashes (forward slashes). It also strips off any trailing slashes and removes extra
     * slashes that are found internally in the path. Additionally, if the path appears to be a Windows drive, a slash is
     * added to the end to make the path compatible with java.io.File paths.
     *
     * @param pPath   the path to normalize
     * @return the normalized path
     */
    public static String toUnixPath(String pPath)
    {
        if (pPath == null)
            return null;

        String result = stripTrailingSlashes(pPath);

        result = result.replace('\\', '/');
        // This tests the original string, before the backslashes were replaced. Collapsing runs
        // turns a leading "//" into "/", so one slash is put back: \\server\share\ becomes
        // "//server/share".
        if (pPath.startsWith("//") || pPath.startsWith("\\\\"))
            result = "/" + result.replaceAll("/+", "/");
        else
            result = result.replaceAll("/+", "/");

        // If path is just the windows drive, then return with the slash
        if (result.length() == 2 && result.charAt(1) == ':')
            result += '/';

        return result;
    }

    /**
     * Normalizes a Windows-style path. This means that if the path contains Unix-style slashes (forward slashes), they
     * are replaced with Windows-style slashes (backslashes). It also strips off any trailing slashes and removes extra
     * slashes that are found internally in the path.
     *
     * @param path  a non-null string representing the unix file path
     * @return a non-null string representing the file path in windows form
     */
    public static String toWindowsPath(String path)
    {
        if (path == null)
            return null;

        path = stripTrailingSlashes(path);
        
        path = path.replace('/', '\\');
        // In a replacement string a backslash escapes the next character, so "\\\\" yields one
        // literal backslash. Runs of backslashes collapse to one, and a UNC prefix gets its second
        // backslash back.
        if (path.startsWith("\\\\"))
            return "\\" + path.replaceAll("\\\\+", "\\\\");
            
        return path.replaceAll("\\\\+", "\\\\");
    }

    /**
     * Takes an array of Unix-style paths, and creates a single path of that aggregate. For example,
     * unixPathFromParts("dir", "subdir1", "subdir2") will generate the path "/dir/subdir1/subdir2". If the first path
     * does not begin with a slash or a drive, one is added.
     *
     * @param parts  the Unix-style path(s) to join
     * @return a String representing the joined paths
     */
    public static String unixPathFromParts(String... parts)
    {
        if (parts.length == 0)
            return "";

        StringBuilder path = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            // Null, empty and lone-slash parts are skipped, so ("", "dir") gives "/dir".
            if (part == null || part.equals("") || part.equals("/") || part.equals("\\"))
                continue;
            path.append(part).append("/");
        }

        // A leading "/" is added unless the joined path starts with a slash or a drive like "C:".
        // ("dir", "sub") gives "/dir/sub" and ("C:", "x") gives "C:/x". If every part was skipped
        // the result is "/", while no parts at all gave "" above.
        if (path.length() == 0 || (path.charAt(0) != '/' && path.charAt(0) != '\\' && (path.length() < 2 || path.charAt(1) != ':')))
            path.insert(0, '/');
        
        return toUnixPath(path.toString());
    }

    /**
     * Converts an array of java.io.File objects to a Unix-style path for each one
     *
     * @param files  the File objects
     * @return the corresponding unix-style path for each file
     */
    public static String[] unixPathsFromFiles(File[] files)
    {
        if (files == null)
            return null;
        
        String[] paths = new String[files.length];
        for (int i=0; i < files.length; i++)
            paths[i] = FileUtils.toUnixPath(files[i].getPath());
        
        return paths;
    }

    /**
     * Checks an array of applications to see which, if any, are installed on the filesystem.
     * The option parameter is for custom applications that are specified in a file-assoc.properties in the
     * directory given by the system property "solrafen.user.dir".
     *
     * @param p_PropName  if not null, then the given property is attempted to be read from file-assoc.properties
     *                    and if it exists, then it is used. The filename is defined as the field FILE_ASSOC_NAME.
     * @param p_Names    for each application, the simple executable name to check for. The names will be checked
     *                   in order, until an application is found (or not) . For example,
     *                   (open or nautilus) is an application that opens directories. In this case,
     *                   <code>new String[] { "open", "nautilus", "converter" }</code> would be used to check if "open"
     *                   is installed, then for "nautilus", then for "converter".
     * @return the actual executable of the application, or null if it is not installed
     * @throws IOException if a problem occurs running the process
     */
    public static String whichLinuxApplication(String p_PropName, String[] p_Names) throws IOException
    {
        int len = p_Names == null ? 0 : p_Names.length;
        if (len == 0 && p_PropName == null)
            return null;

        // The properties file is read only when a property name is given and the "solrafen.user.dir"
        // system property is set.
        if (p_PropName != null && System.getProperty("solrafen.user.dir")!= null)
        {
            File fprops = new File(System.getProperty("solrafen.user.dir"), FILE_ASSOC_NAME);
            if (fprops.exists())
            {
                Properties props = new Properties();
                final FileInputStream fis = new FileInputStream(fprops);
                try
                {
                    props.load(fis);
                }
                finally
                {
                    fis.close();
                }
                String value = props.getProperty(p_PropName);

                if (value != null)
                {
                    ArrayList<String> list = new ArrayList<String>(len + 1);
                    // A configured value is tried before the built-in names.
                    list.add(value);
                    if (p_Names != null)
                        list.addAll(Arrays.asList(p_Names));

                    p_Names = list.toArray(new String[list.size()]);
                }
            }

        }

        // Exit status 0 from which means the program was found, and the name is returned as given,
        // not its resolved location. An interrupt ends the whole search with null, because result
        // is only set after waitFor returns; the interrupt is passed on to the caller.
        String result = null;
        try
        {
            for (int count=0; p_Names != null && count < p_Names.length && result == null; count++)
            {
                Process process = Runtime.getRuntime().exec(new String[]{"which", p_Names[count]});
                if (process.waitFor() == 0 )
                    result = p_Names[count];
                process.destroy();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        return result;
    }

    /**
     * Writes a text string to a file using the specified character set name. This is essentially a copy of the
     * org.apache.commons.io.FileUtils.writeStringToFile() method with added support for file locking. It is not
     * appropriate if you intend to write binary data.
     *
     * @param pFile        the file to write to
     * @param pContents    the string contents to write to the file
     * @param pCharsetName the character set name. If null, the system default will be used
     * @throws IOException if an I/O error occurs
     */
    public static void writeToFile(File pFile, String pContents, String pCharsetName) throws IOException
    {
        LOGGER.debug("Writing to " + pFile.getAbsolutePath());
        if (LOGGER.isTraceEnabled())
            LOGGER.trace(pContents);

        if (!pFile.exists())
        {
            LOGGER.info("Creating file " + pFile.getAbsolutePath());
            pFile.createNewFile();
        }

        // Null contents produce an empty file.
        if (pContents == null)
            pContents = "";

        // Opening without append truncates the file at this point, before the lock is taken.
        FileOutputStream fos = new FileOutputStream(pFile);
        FileLock lock = null;
        try
        {
            try
            {
                // This is an exclusive lock, which needs a channel open for writing. A failure is
                // only logged, and the write goes ahead without a lock.
                lock = fos.getChannel().lock();
            }
            catch (Exception e)
            {
                LOGGER.error("Error obtaining lock for " + pFile.getAbsolutePath() + ": " + e.getLocalizedMessage());
            }

            IOUtils.write(pContents, fos, pCharsetName == null ? Charset.defaultCharset().name() : pCharsetName);
        }
        finally
        {
            if (lock != null)
            {
                try
                {
                    lock.release();
                }
                catch (IOException e)
                {
                    LOGGER.error("Error releasing lock for file " + pFile.getAbsolutePath());
                }
            }

            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                LOGGER.error("Error closing output stream for file " + pFile.getAbsolutePath());
            }
        }
    }

    /**
     * Writes a text string to a file using the specified character set name, but safely by writing to a temporary file
     * then renaming the temporary file to the target filename. This is essentially a copy of the
     * org.apache.commons.io.FileUtils.writeStringToFile() method with added support for file locking. It is not
     * appropriate if you intend to write binary data.
     * <p/>
     * The file permissions will be preserved if they are able to be obtained. Otherwise, ths file permissions might
     * not be what was expected.
     *
     * @param p_File        the file to write to
     * @param p_Contents    the string contents to write to the file
     * @param p_CharsetName the character set name. If null, the system default will be used.
     * @throws IOException      if an I/O error occurs
     * @throws FileException    if attempt to set file permission fails
     * @throws ProcessException if the stat or chmod commands fail to execute
     */
    public static void writeToFileSafely(File p_File, String p_Contents, String p_CharsetName)
            throws IOException, FileException, ProcessException
    {
        // get permissions and save for later
        String permissions = null;
        // Permissions are read before writing because the temporary file is created with default
        // permissions and then replaces the original. The saved mode is reapplied at the end.
        // getPermissions returns null on anything but Mac and Linux, so nothing is reapplied
        // there.
        if (p_File.exists())
            permissions = getPermissions(p_File);

        File tmpFile = new File(p_File.getPath() + FileUtils.TEMP_SAVE_FILE_EXTENSION);
        writeToFile(tmpFile, p_Contents, p_CharsetName);
        // renameTo can fail when the target already exists. The target is deleted first because
        // moveFile refuses to overwrite. If the process stops between the delete and the move, the
        // .new file remains, and findTempSaveFileAndRename restores it because the target is then
        // missing.
        if (!tmpFile.renameTo(p_File))
        {
            // rename failed, so remove the target and move the temporary file in its place
            p_File.delete();
            org.apache.commons.io.FileUtils.moveFile(tmpFile, p_File);
        }

        // set rights again
        if (permissions != null)
            chmod(p_File, permissions);
    }


}
