package solrafen.frameworks.util;

/**
 * Utility methods related to {@link Class}es and objects.
 * 
 */
public final class ClassUtils {
    
    /**
     * Looks up a public method by the arguments' runtime classes, with wrappers turned into
     * primitives, so an Integer argument matches only an int parameter; a null argument or any
     * failure ends in an Error.
     */
    public static Object invokeMethod(Object pObject, String pMethodName, Object... pArgs) {
        try {
            Class<?>[] parameterTypes = new Class[pArgs.length];
            int i = 0;
            for (Object arg : pArgs) {
                Class<?> clazz = arg.getClass();
                Class<?> primitive = org.apache.commons.lang.ClassUtils.wrapperToPrimitive(clazz);
                parameterTypes[i++] = (primitive != null) ? primitive : clazz;
            }
            return pObject.getClass().getMethod(pMethodName, parameterTypes).invoke(pObject, pArgs);
        } catch (Exception e) {
            throw new Error(e);
        }
    }
    
}
