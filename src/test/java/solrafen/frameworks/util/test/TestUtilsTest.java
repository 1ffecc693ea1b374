package solrafen.frameworks.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.slf4j.Logger;

public class TestUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Properties properties(String... pPairs) {
        Properties properties = new Properties();
        for (int i = 0; i < pPairs.length; i += 2) {
            properties.setProperty(pPairs[i], pPairs[i + 1]);
        }
        return properties;
    }

    @Test
    public void assertPropertiesPassesOnEqualSetsAndNamesMismatchingKeys() {
        TestUtils.assertProperties(properties("a", "1", "b", "2"), properties("b", "2", "a", "1"));
        TestUtils.assertProperties(properties("a", "1", "time.now", "3"), properties("a", "1", "time.now", "4"), "time");
        try {
            TestUtils.assertProperties(properties("a", "1", "b", "2", "c", "3"), properties("a", "1", "b", "9"));
            fail("mismatching properties passed");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("b : expected: 2, but was: 9"));
            assertTrue(expected.getMessage(), expected.getMessage().contains("c : expected: 3, but was: null"));
            assertTrue(expected.getMessage(), !expected.getMessage().contains("a : "));
        }
        try {
            TestUtils.assertProperties(null, properties());
            fail("null expected properties passed");
        } catch (AssertionError expected) {
            // reported
        }
    }

    @Test
    public void createTempCopyOfFileCopiesIntoTempFolder() throws Exception {
        File original = tmp.newFile("copy-me.properties");
        Files.write(original.toPath(), "a=1".getBytes());
        File copy = TestUtils.createTempCopyOfFile(original.toURI().toURL());
        try {
            assertEquals(new File(System.getProperty("java.io.tmpdir"), "copy-me.properties"), copy);
            assertEquals("a=1", new String(Files.readAllBytes(copy.toPath())));
        } finally {
            copy.delete();
        }
    }

    static final List<String> TRACED = new ArrayList<String>();

    /** Run by the test below, not by the build: the watcher's rule in use. */
    public static class Watched {

        @Rule
        public TraceTestWatcher watcher = new TraceTestWatcher((Logger) Proxy.newProxyInstance(
                Logger.class.getClassLoader(), new Class<?>[] {Logger.class}, (proxy, method, args) -> {
                    if (method.getName().equals("trace")) {
                        TRACED.add(method.getName() + " " + args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));

        @Test
        public void watched() {
            TRACED.add("body");
        }

    }

    @Test
    public void traceTestWatcherTracesEachTestsName() {
        TRACED.clear();
        assertTrue(JUnitCore.runClasses(Watched.class).wasSuccessful());
        String name = "trace watched(" + Watched.class.getName() + ")";
        assertEquals(Arrays.asList(name, "body", name), TRACED);
    }

}
