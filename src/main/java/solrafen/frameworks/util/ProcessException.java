package solrafen.frameworks.util;

/**
 * Thrown when an external process cannot be run or waited for.
 */
public class ProcessException extends Exception {

    public ProcessException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
