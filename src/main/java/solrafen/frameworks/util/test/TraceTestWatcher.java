/*
 * JUnit rule that writes each test's display name at trace level to the given logger when the test
 * starts and again when it finishes.
 */
package solrafen.frameworks.util.test;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.slf4j.Logger;

public class TraceTestWatcher extends TestWatcher {

    private final Logger mLogger;

    public TraceTestWatcher(Logger pLogger) {
        mLogger = pLogger;
    }

    @Override
    protected void finished(Description pDescription) {
        mLogger.trace(pDescription.getDisplayName());
    }

    @Override
    protected void starting(Description pDescription) {
        mLogger.trace(pDescription.getDisplayName());
    }

}
