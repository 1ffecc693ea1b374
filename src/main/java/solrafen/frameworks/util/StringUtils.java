package solrafen.frameworks.util;

/**
 * Utility methods related to {@link String}s.
 */
public final class StringUtils {

    /**
     * Turns an underscored name into camel case, e.g. "SET_MAX_BW_KBPS" into "setMaxBwKbps".
     *
     * @param pUnderscored      The words, separated by '_'.
     * @param pCapitalizeFirst  Whether the first word is capitalised too.
     * @return The words lower-cased and joined, each after the first capitalised.
     */
    public static String camelizeUnderscored(String pUnderscored, boolean pCapitalizeFirst) {
        StringBuilder result = new StringBuilder();
        for (String word : pUnderscored.toLowerCase().split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (pCapitalizeFirst || result.length() > 0) {
                word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            result.append(word);
        }
        return result.toString();
    }

}
