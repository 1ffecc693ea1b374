/*
 * Checks that ClassUtils.invokeMethod calls a public method by name with the given arguments, and
 * that a call with no matching method ends in an Error.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassUtilsTest {

    @Test
    public void invokeMethodCallsPublicMethodWithPrimitiveAndObjectArguments() {
        // Ignoring case, the two characters of "hello" from index 1 are "el", which match "EL"
        // from index 0, so the call returns true.
        assertEquals(true, ClassUtils.invokeMethod("hello", "regionMatches", true, 1, "EL", 0, 2));
        assertEquals(5, ClassUtils.invokeMethod("hello", "length"));
    }

    @Test(expected = Error.class)
    public void missingMethodEndsInError() {
        ClassUtils.invokeMethod("hello", "substring", "1");
    }

}
