/*
 * Test helpers: one compares two Properties objects key by key, collecting every mismatch before
 * failing once, and one copies a file URL resource into the system temp directory. Both methods
 * are static and share only the temp directory path read at class load.
 */
package solrafen.frameworks.util.test;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

public final class TestUtils {

    /**
     * Read once at class load; copies go directly here under the source file's name, so two
     * resources with the same file name map to the same path.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * Asserts that every property of pExpected has the same value in pActual.
     * <br>A difference in size is only reported on standard output.<br>
     * @param pExpected
     * @param pActual
     * @param pIgnoreStrs : keys containing any of these strings are ignored in the comparison
     */
    public static void assertProperties(Properties pExpected, Properties pActual, String... pIgnoreStrs) {
        // The same reference, including both null, counts as equal; Assert.fail throws, so each
        // null check below ends the method.
        if (pExpected == pActual) {
            return;
        }
        if(pExpected == null) {
            Assert.fail("Expected is null, but was: " + pActual);
        }
        if(pActual == null) {
            Assert.fail("Expected is not null, but received Properties is.");
        }
        int l1 = pExpected.size();
        int l2 = pActual.size();
        if(l1 != l2) {
            System.out.println("Expected has size: " + l1 + ", but received size is: " + l2
                    + " (but fields were added for s3).");
        }
        // propertyNames also lists keys inherited from default properties, so getProperty returns
        // a value for each expected key.
        Enumeration<?> it = pExpected.propertyNames();
        List<String> errors = new ArrayList<String>(l1);
        while(it.hasMoreElements()) {
            String key = (String) it.nextElement();
            boolean ignore = false;
            // An empty string among pIgnoreStrs ignores every key, since contains("") is always
            // true.
            for (String ignoreStr : pIgnoreStrs) {
                if(key.contains(ignoreStr)) {
                    ignore = true;
                    break;
                }
            }
            if(!ignore){
                String expected = pExpected.getProperty(key);
                String actual = pActual.getProperty(key);
                // A key missing from pActual gives actual null, reported as "but was: null"; keys
                // present only in pActual are never checked.
                if(!expected.equals(actual)) {
                    errors.add(key + " : expected: " + expected + ", but was: " + actual + "\n");
                }
            }
        }
        if(errors.size() > 0) {
            Assert.fail("Found non matching properties: " + errors);
        }
    }

    public static File createTempCopyOfFile(URL pResource) throws IOException, URISyntaxException {
        URI uri = pResource.toURI();
        System.out.println("URI: " + uri);
        // new File(URI) accepts only a file: URI, so a resource inside a jar fails here with
        // IllegalArgumentException.
        File file = new File(uri);
        String name = file.getName();
        System.out.println("Name: " + name);
        File temp = new File(TMP_DIR, name);
        FileUtils.copyFile(file, temp);
        return temp;
    }

}
