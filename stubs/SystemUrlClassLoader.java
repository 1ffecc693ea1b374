// Stand-in host: a system class loader that is a URLClassLoader, as Java 8's was, so that
// ClasspathEnhancer can add to it on JDK 9 and later. Used by the tests through
// -Djava.system.class.loader=SystemUrlClassLoader; it is not part of the library.

import java.net.URL;
import java.net.URLClassLoader;

public class SystemUrlClassLoader extends URLClassLoader {

    public SystemUrlClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

}
