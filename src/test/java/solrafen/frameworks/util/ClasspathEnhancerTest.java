/*
 * Compiles a one-class source into a temporary folder and checks that the system class loader
 * cannot find it. It then adds the folder with ClasspathEnhancer.addFile and loads and
 * instantiates the class through that same loader.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on the stand-in system class loader from stubs/, as the build starts the tests. */
public class ClasspathEnhancerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addedFolderLoadsThroughSystemClassLoader() throws Exception {
        File folder = tmp.newFolder();
        File source = new File(folder, "AddedProbe.java");
        Files.write(source.toPath(), "public class AddedProbe { public String toString() { return \"added\"; } }".getBytes());
        // The compiler returns 0 on success; with no output directory given, AddedProbe.class is
        // written next to its source, inside the folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        ClassLoader system = ClassLoader.getSystemClassLoader();
        // The class must not be reachable yet, so the later load can only succeed because of the
        // added folder.
        assertNull(system.getResource("AddedProbe.class"));

        ClasspathEnhancer.addFile(folder.getPath());

        // The system loader is named explicitly, so the lookup goes through the loader the folder
        // was added to.
        Class<?> probe = Class.forName("AddedProbe", true, system);
        assertEquals("added", probe.getDeclaredConstructor().newInstance().toString());
    }

}
