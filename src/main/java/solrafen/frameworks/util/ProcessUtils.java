package solrafen.frameworks.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;

/**
 * Utility methods to run external processes.
 */
public final class ProcessUtils {

    /**
     * Runs a command and waits for it to end.
     *
     * @param pCommand     The command and its arguments.
     * @param pEnvironment The environment as "name=value" strings, or null to inherit this one.
     * @return The process's whole standard output at [0] and its whole standard error at [1].
     * @throws ProcessException If the command cannot be run or waited for.
     */
    public static String[] execProcessAndWait(String[] pCommand, @Nullable String[] pEnvironment) throws ProcessException {
        try {
            final Process process = Runtime.getRuntime().exec(pCommand, pEnvironment);
            // Standard error is read on its own thread, so that neither pipe can fill up and block the process.
            FutureTask<String> error = new FutureTask<String>(
                    () -> IOUtils.toString(process.getErrorStream(), Charset.defaultCharset()));
            new Thread(error).start();
            String output = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());
            process.waitFor();
            return new String[] {output, error.get()};
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new ProcessException("Failed to run " + Arrays.toString(pCommand) + ": " + e.getLocalizedMessage(), e);
        }
    }

}
