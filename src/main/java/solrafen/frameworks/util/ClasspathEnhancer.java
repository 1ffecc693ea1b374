package solrafen.frameworks.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class aims at adding library files (<code>*.jar</code>s for example)
 * to the Java classpath at runtime.
 * <p>
 * Currently supports {@link URLClassLoader} only.
 * </p>
 *
 */
public class ClasspathEnhancer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ClasspathEnhancer.class);

    public static void addFile(String pPath) {
        addFile(new File(pPath));
    }
    
    /**
     * A file that does not exist still yields a URL and is added; only a malformed URL is rejected
     * and logged.
     */
    public static void addFile(File pFile) {
        try {
            addURL(pFile.toURI().toURL());
        } catch (MalformedURLException e) {
            LOGGER.warn("Error retrieving URL for file [" + pFile.getAbsolutePath() + "]: "
                    + e.getLocalizedMessage());
        }
    }

    /**
     * URLClassLoader.addURL is protected, so it is reached by reflection; every failure is only
     * logged, never thrown to the caller.
     */
    public static void addURL(URL pURL) {
        // Where the system class loader is not a URLClassLoader, nothing is added and the caller
        // sees only a warning.
        if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
            LOGGER.warn("Not an URLClassLoader - cannot add [" + pURL + "] to the classpath.");
            return;
        }

        Method method = null;
        try {
            method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            method.setAccessible(true);
            method.invoke(ClassLoader.getSystemClassLoader(), pURL);
        } catch (Exception e) {
            LOGGER.warn("Error adding [" + pURL + "] to the classpath: " + e.getLocalizedMessage());
        }
    }
    
}
