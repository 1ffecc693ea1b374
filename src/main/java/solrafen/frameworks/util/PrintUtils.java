package solrafen.frameworks.util;

import java.text.NumberFormat;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides some utilities to print your stuff.
 */
public class PrintUtils {

  private final static Logger LOGGER = LoggerFactory.getLogger(PrintUtils.class);

  /**
   * Returns a comma separated string of the array.
   *
   * @param pArray     The array that is to be printed.
   * @param pSeparator The separator (e.g.: ";")
   * @return The comma-separated string; returns <null> if the array or the separator
   * is <null> as well.
   */
  public static String stringFromArray(byte[] pArray, String pSeparator) {
    if (pArray == null || pSeparator == null) {
      return null;
    }

    String result = "";
    for (int i = 0; i < pArray.length; i++) {
      result += pArray[i];
      if (pArray.length - i > 1) {
        result += pSeparator;
      }
    }
    return result;
  }

  /**
   * Returns a comma separated string of the array.
   *
   * @param pArray     The array that is to be printed.
   * @param pSeparator The separator (e.g.: ";")
   * @return The comma-separated string; returns <null> if the array or the separator
   * is <null> as well.
   */
  public static String stringFromArray(int[] pArray, String pSeparator) {
    if (pArray == null || pSeparator == null) {
      return null;
    }

    String result = "";
    for (int i = 0; i < pArray.length; i++) {
      result += pArray[i];
      if (pArray.length - i > 1) {
        result += pSeparator;
      }
    }
    return result;
  }

  /**
   * Returns a comma separated string of the array.
   *
   * @param pArray     The array that is to be printed.
   * @param pSeparator The separator (e.g.: ";")
   * @return The comma-separated string; returns <null> if the array or the separator
   * is <null> as well. Will use the default Object's toString() method for a
   * comma-separated list.
   */
  public static String stringFromArray(Object[] pArray, String pSeparator) {
    if (pArray == null || pSeparator == null) {
      return null;
    }

    String result = "";
    for (int i = 0; i < pArray.length; i++) {
      result += pArray[i];
      if (pArray.length - i > 1) {
        result += pSeparator;
      }
    }
    return result;
  }

  /**
   * Prints a string containing class information of the exception followed by the full stack trace.
   *
   * @param pEx The exception to print.
   * @return The exception and its stack, one element per line.
   */
  public static String stringFromExceptionWithStack(Exception pEx) {
    String result = "Exception: " + pEx + "\n";
    StackTraceElement[] trace = pEx.getStackTrace();
    for (int i = 0; i < trace.length; i++) {
      result += trace[i].toString() + (i != trace.length - 1 ? "\n" : "");
    }
    return result;
  }

  /**
   * Prints the map using "=" and ", ".
   *
   * @param pHashMap The map to print.
   * @return A human readable string containing all pairs keys / values as a comma
   * separated list,
   */
  public static String stringFromHashMap(final HashMap<?, ?> pHashMap) {
    return stringFromHashMap(pHashMap, null, null);
  }

  public static String stringFromHashMap(final HashMap<?, ?> pHashMap, String pAssignment,
      String pSeparator) {
    if (pAssignment == null) {
      pAssignment = "=";
    }
    if (pSeparator == null) {
      pSeparator = ", ";
    }
    String result = "";
    for (Object key : pHashMap.keySet()) {
      result += key.toString() + pAssignment + pHashMap.get(key) + pSeparator;
    }
    if (result.isEmpty()) {
      return result;
    }
    return result.substring(0, result.length() - pSeparator.length());
  }

  /**
   * Static method that maps <pBps> bits per second into a human readable string with SI prefixes.
   *
   * @param pBps The <code>double</code> to be converted.
   * @return A human readable string containing the rate in bps.
   */
  public static String stringFromRate(double pBps) {

    int currentIdx = 0;

    // Shift up if needed.
    while ((pBps >= 1e3 || pBps <= -1e3) && currentIdx < Constants.SI_PREFIX_LARGE.length) {
      pBps /= 1e3;
      currentIdx++;
    }

    NumberFormat fmt = NumberFormat.getNumberInstance();
    fmt.setMaximumFractionDigits(1);
    fmt.setMinimumFractionDigits(1);

    return fmt.format(pBps) + " " + (currentIdx == 0 ? "" : Constants.SI_PREFIX_LARGE[currentIdx - 1]) + "bps";
  }

  /**
   * Static method that maps the <pSize> bytes into human readable strings in KB, MB, GB etc.
   *
   * @param pSize The <code>double</code> to be converted.
   * @return A human readable string containing the size in byte.
   */
  public static String stringFromSize(double pSize) {

    String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};

    int currentIdx = 0;

    // Shift up if needed.
    while (pSize >= 1024 && currentIdx < units.length - 1) {
      pSize /= 1024;
      currentIdx++;
    }

    // Use a number format to display the size to one decimal.
    NumberFormat formatter = NumberFormat.getNumberInstance();
    formatter.setMaximumFractionDigits(1);

    return formatter.format(pSize) + " " + units[currentIdx];
  }

  /**
   * Formats a ratio of <pCur> and <pMax> in bytes as a human-readable string with B, KB, MB, ... as the
   * unit.
   *
   * @param pCur The numerator in bytes.
   * @param pMax The denominator in bytes.
   * @return A ratio "pCur / pMax unit" where both values are converted to the first unit
   * in which the denominator is not above 9999. If both values are equal or the denominator
   * is 0, only the numerator is formatted.
   */
  public static String stringFromSizeFraction(long pCur, long pMax) {
    if (pCur == pMax || pMax == 0) {
      return stringFromSize(pCur);
    }

    String[] suffixes = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};
    int idx = 0;
    while (pMax > 9999 && idx < suffixes.length - 1) {
      pMax /= 1024;
      pCur /= 1024;
      idx++;
    }
    return pCur + " / " + pMax + " " + suffixes[idx];
  }

  /**
   * Wrapper for {@link #stringFromSizeFraction(long, long)} with bytes in string format.
   *
   * @param pCur The numerator in bytes (string format).
   * @param pMax The denominator in bytes (string format).
   * @return As {@link #stringFromSizeFraction(long, long)}.
   */
  public static String stringFromSizeFraction(String pCur, String pMax) {
    long cur = 0;
    long max = 0;
    try {
      cur = Long.valueOf(pCur);
      max = Long.valueOf(pMax);
    } catch (Exception ex) {
      LOGGER.error(ex.getLocalizedMessage(), ex);
    }
    return PrintUtils.stringFromSizeFraction(cur, max);
  }

  /**
   * Static method that maps <pSeconds> seconds into human readable string in minimal precision representing a
   * positive time period (up to two units).
   *
   * @param pSeconds A long representing the seconds count.
   * @return A human readable string including quantities for min("d", "h", "m", "s").
   * @deprecated
   */
  @Deprecated
  public static String timePeriodStringFromSeconds(long pSeconds) {

    // Check if the good unit is days.
    long days = pSeconds / 86400;
    if (days > 0) {
      long hours = Math.round(pSeconds % 86400f / 3600f);
      return (days + hours / 24) + "d " + hours % 24 + "h";
    }

    // Check if the good unit is hours.
    long hours = pSeconds / 3600;
    if (hours > 0) {
      long min = Math.round(pSeconds % 3600f / 60f);
      return (hours + min / 60) + "h " + min % 60 + "m";
    }

    // Check if the good unit is minutes.
    long min = pSeconds / 60;
    if (min > 0) {
      long seconds = pSeconds % 60;
      return min + "m " + seconds + "s";
    }

    // Eventually, the unit should be seconds.
    return pSeconds + "s";
  }
}
