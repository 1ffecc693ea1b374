package solrafen.frameworks.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Since java does not define the type attribute <code>Nullable</code>, this
 * annotation is used to specify that a parameter or field can be <null>
 * instead of either being undefined or being fixed to something
 * meaningful.
 * Example: <br />
 * <code>
 * public String doSomething(@Nullable Object pObject1, Object pObject2){...}
 * </code></br>
 * In this example, it is not mandatory to specify pObject1, since the caller
 * can specify <null><br />
 */
//Documented - Marks this annotation for documentation.
//Retention	- Specifies whether annotation information should be available at runtime reflectively.
//Target - Specifies which locations are valid for placing annotations.
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.PARAMETER, ElementType.FIELD})
public @interface Nullable {
  // The annotation has no members.
}
