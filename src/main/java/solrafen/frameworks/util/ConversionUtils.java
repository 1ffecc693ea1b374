package solrafen.frameworks.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversionUtils {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ConversionUtils.class);

    public static boolean booleanFromString(String s, boolean defaultValue) {
        return booleanFromString(s, defaultValue, true);
    }
    
    /**
     * Only null gives defaultValue: Boolean.parseBoolean never throws, so any text other than
     * "true" in any case returns false and nothing is logged.
     */
    public static boolean booleanFromString(String s, boolean defaultValue, boolean logErrors) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(s.trim());
        } catch (Exception e) {
            if (logErrors) {
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
            return defaultValue;
        }
    }

    public static double doubleFromString(String s, double defaultValue) {
        return doubleFromString(s, defaultValue, true);
    }
    
    /**
     * Parsing is tried twice, first as written and then with the default locale's decimal
     * separator turned into a dot. For example, "3,5" yields 3.5 where the separator is a comma.
     * Only the first failure is logged.
     */
    public static double doubleFromString(String s, double defaultValue, boolean logErrors) {
        if (s == null) {
            return defaultValue;
        }
        s = s.trim();
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // Retry with the locale's decimal separator replaced by a dot
            NumberFormat nf = NumberFormat.getInstance();
            if (nf instanceof DecimalFormat) {
                char sep = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
                // Every occurrence is replaced, so where the separator is a comma "1,234,5"
                // becomes "1.234.5", still fails, and falls back to the default.
                s = s.replace(sep, '.');
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e1) {}
            }
            if (logErrors) {
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
            return defaultValue;
        }
    }

    public static long filetimeToJavaTime(long filetime) {
        // FILETIME counts 100-nanosecond ticks. The constant is the tick count between the
        // FILETIME and Java epochs, and 10000 ticks make a millisecond, so 116444736000010000
        // becomes 1. Division truncates toward zero.
        return (filetime - 116444736000000000L) / 10000L;
    }

    public static float floatFromString(String s, float defaultValue) {
        return floatFromString(s, defaultValue, true);
    }

    /**
     * Same two-step parse as doubleFromString, at float precision.
     */
    public static float floatFromString(String s, float defaultValue, boolean logErrors) {
        if (s == null) {
            return defaultValue;
        }
        s = s.trim();
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            NumberFormat nf = NumberFormat.getInstance();
            if (nf instanceof DecimalFormat) {
                char sep = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
                s = s.replace(sep, '.');
                try {
                    return Float.parseFloat(s);
                } catch (NumberFormatException e1) {}
            }
            if (logErrors) {
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
            return defaultValue;
        }
    }

    public static int intFromString(String s, int defaultValue) {
        return intFromString(s, defaultValue, true);
    }

    /**
     * Values outside the int range, such as "2147483648", fail to parse and return defaultValue
     * like any other bad text.
     */
    public static int intFromString(String s, int defaultValue, boolean logErrors) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            if (logErrors) {
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
            return defaultValue;
        }
    }

    public static long longFromString(String s, long defaultValue) {
        return longFromString(s, defaultValue, true);
    }
    
    public static long longFromString(String s, long defaultValue, boolean logErrors) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            if (logErrors) {
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
            return defaultValue;
        }
    }


    public static long millisFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }
    
    /**
     * A null array is logged and gives null rather than an empty array; a null element throws.
     */
    public static String[] nameStringsFromFiles(File[] files) {
        if (files == null) {
            LOGGER.error("Null argument: files");
            return null;
        }

        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }
    
    /**
     * Each byte becomes the char with the same value 0-255, so multi-byte encodings such as UTF-8
     * are not decoded. The stream is read to its end and left open for the caller to close.
     */
    public static String stringFromInputStream(InputStream in) throws IOException {
        int c = 0;
        in = new BufferedInputStream(in);
        StringBuffer buffer = new StringBuffer();
        while ((c = in.read()) != -1) {
            buffer.append((char) c);
        }
        return buffer.toString();
    }
    
    public static boolean toBooleanLogErrors(String s) {
        return toBooleanLogErrors(s, false);
    }
    
    /**
     * As with booleanFromString, only null yields the default; parseBoolean does not throw, so
     * nothing is ever logged here.
     */
    public static boolean toBooleanLogErrors(String s, boolean defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(s.trim());
        } catch (Exception e) {
            LOGGER.warn(e.getLocalizedMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Creates a byte[] from a hex string
     * 
     * @param hex
     *            a String containing a hex representation of bytes (2 hex
     *            characters per byte)
     * @return a byte array
     */
    public static byte[] toBytesFromHex(String hex) {
        if (hex != null && hex.length() % 2 == 0) {
            byte[] bytes = new byte[hex.length() / 2];
            try {
                for (int i = 0; i < bytes.length; i++) {
                    // Pairs above 0x7f map back as -(x - 127), the inverse of toHex: "80" gives -1
                    // and "ff" gives -128.
                    int x = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                    if (x > 127) {
                        x = -(x - 127);
                    }
                    bytes[i] = (byte) x;
                }
            } catch (Exception e) {
                LOGGER.error(e.getLocalizedMessage(), e);
                return new byte[0];
            }
            return bytes;
        }

        // return an empty byte array if the hex string is null, an odd length or not hex
        return new byte[0];
    }

    /**
     * Convert a string to an enum value
     * 
     * @param pType
     *          enum type
     * @param pName
     *          enum value to convert
     * @param pDefault
     *          default enum value to be returned in case the name is not recognized
     * @param pLogErrors
     *          whether to log errors or not
     * @return an enum value
     */
    private static <T extends Enum<T>> T toEnum(Class<T> pType, String pName, T pDefault, boolean pLogErrors) {
        // A null name returns the default without logging; any other name must match a constant
        // exactly, with case and spacing included.
        if (pName == null) return pDefault;

        try {
            return Enum.valueOf(pType, pName);
        } catch (IllegalArgumentException e) {
            if (pLogErrors) {
                LOGGER.warn("Unrecognized value for enum " + pType.getSimpleName() + ": " + pName);
            }
            return pDefault;
        }
    }

    /**
     * Convert a string to an enum value
     * 
     * @param pType
     *          enum type
     * @param pName
     *          enum value to convert
     * @param pDefault
     *          default enum value to be returned in case the name is not recognized
     * @return an enum value
     */
    public static <T extends Enum<T>> T toEnum(Class<T> pType, String pName, T pDefault) {
        return toEnum(pType, pName, pDefault, false);
    }
    
    /**
     * Convert a string to an enum value, logging an error if the value is not valid
     * 
     * @param pType
     *          enum type
     * @param pName
     *          enum value to convert
     * @param pDefault
     *          default enum value to be returned in case the name is not recognized
     * @return an enum value
     */
    public static <T extends Enum<T>> T toEnumL(Class<T> pType, String pName, T pDefault) {
        return toEnum(pType, pName, pDefault, true);
    }

    /**
     * Converts a byte[] into a String of hex characters
     * 
     * @param bytes
     *            an array of bytes
     * @return a String of hex values
     */
    public static String toHex(byte[] bytes) {
        String s = "";
        for (byte b : bytes) {
            int i;
            if (b < 0) {
                // Negative bytes are written as -b + 127, always two digits from 80 to ff; -1
                // gives "80" and -128 gives "ff".
                i = -b + 127;
            } else {
                // Non-negative bytes below 0x10 get a leading zero so that every byte takes
                // exactly two characters.
                if (b < 0x10) {
                    s += "0";
                }
                i = b;
            }
            s += Integer.toHexString(i);
        }
        return s;
    }

    /**
     * Convert a string to an int value, logging an error if the value is not valid
     * and returning 0 in that case.
     * 
     * @param s
     *          value to convert
     * @return the converted int value, or 0 if the returned value is invalid
     */
    public static int toIntLogErrors(String s) {
        return toIntLogErrors(s, 0);
    }

    /**
     * Convert a string to an int value, logging an error if the value is not valid
     * and returning the given default value in that case.
     * 
     * @param s
     *          value to convert
     * @param defaultValue
     *          default value to be returned in case an error occurs
     * @return the converted int value, or defaultValue if the returned value is invalid
     */
    public static int toIntLogErrors(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            // The message quotes the input as given, before trimming.
            LOGGER.warn("Error converting \"" + s + "\" to integer: " + e.getLocalizedMessage(), e);
            return defaultValue;
        }
    }

}
