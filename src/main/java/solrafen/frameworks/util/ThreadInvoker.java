package solrafen.frameworks.util;

/**
 * Runs code on a thread of its own.
 */
public interface ThreadInvoker {

    /**
     * Runs the runnable later on the invoker's thread.
     *
     * @param runnable what to run
     */
    void invokeLater(Runnable runnable);

}
