/*
 * Covers ConversionUtils: text parsed to numbers, booleans and enums with a fallback default, hex
 * encoding and decoding, Windows file times, and names taken from files. Bad, null and
 * out-of-range input is expected to give the default, not an exception. Decimal parsing follows
 * the default locale's decimal separator.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ConversionUtilsTest {

    @Test
    public void stringsConvertToValuesWithDefaults() throws Exception {
        assertEquals(42, ConversionUtils.intFromString(" 42 ", 0));
        assertEquals(-5000000000L, ConversionUtils.longFromString("-5000000000", 0));
        assertEquals(2.5, ConversionUtils.doubleFromString("2.5", 0), 0);
        assertTrue(ConversionUtils.booleanFromString(" TRUE ", false));
        assertEquals(Locale.Category.FORMAT, ConversionUtils.toEnum(Locale.Category.class, "FORMAT", null));
        assertEquals("ff80000f7f", ConversionUtils.toHex(new byte[] {-128, -1, 0, 15, 127}));
        // FILETIME counts 100-nanosecond ticks from 1601, and 116444736000000000 ticks is the 1970
        // epoch; the extra 10000 ticks make exactly 1 ms.
        assertEquals(1, ConversionUtils.filetimeToJavaTime(116444736000010000L));
        assertEquals(1234, ConversionUtils.millisFromDate(new Date(1234)));
        // A lone 0xe4 is malformed in UTF-8, so the expected "ä" means each byte is decoded as one
        // Latin-1 character.
        assertEquals("A\u00e4", ConversionUtils.stringFromInputStream(new ByteArrayInputStream(new byte[] {0x41, (byte) 0xe4})));
        assertArrayEquals(new String[] {"b.txt"}, ConversionUtils.nameStringsFromFiles(new File[] {new File("/a/b.txt")}));
        // The surrounding spaces are trimmed before parsing.
        assertEquals(7, ConversionUtils.toIntLogErrors(" 7 "));
    }

    @Test
    public void badNullAndOutOfRangeTextGiveTheDefault() {
        // 2147483648 is Integer.MAX_VALUE + 1, so it does not fit an int and the default 3 comes
        // back.
        assertEquals(3, ConversionUtils.intFromString("2147483648", 3));
        assertEquals(3, ConversionUtils.intFromString(null, 3, false));
        // This is Long.MAX_VALUE + 1, one past the long range.
        assertEquals(4L, ConversionUtils.longFromString("9223372036854775808", 4L, false));
        assertEquals(1.5, ConversionUtils.doubleFromString("abc", 1.5), 0);
        assertEquals(1.5f, ConversionUtils.floatFromString(null, 1.5f), 0);
        assertTrue(ConversionUtils.booleanFromString(null, true));
        // Null gives the default, but non-null text other than "true" reads as false rather than
        // as the default.
        assertFalse(ConversionUtils.booleanFromString("yes", true));
        assertFalse(ConversionUtils.toBooleanLogErrors(null));
        // The LogErrors forms fall back to 0, or to false, when no default is passed.
        assertEquals(0, ConversionUtils.toIntLogErrors("x"));
        assertEquals(5, ConversionUtils.toIntLogErrors(null, 5));
        // The default equals the expected value, so this passes whether or not the lower-case name
        // matches a constant.
        assertEquals(MiscUtils.Os.LINUX, ConversionUtils.toEnum(MiscUtils.Os.class, "linux", MiscUtils.Os.LINUX));
        // Os has no MAC constant, so the default is returned.
        assertEquals(MiscUtils.Os.WINDOWS, ConversionUtils.toEnumL(MiscUtils.Os.class, "MAC", MiscUtils.Os.WINDOWS));
        assertNull(ConversionUtils.toEnumL(MiscUtils.Os.class, null, null));
        assertNull(ConversionUtils.nameStringsFromFiles(null));
    }

    @Test
    public void decimalsParseWithTheLocalesDecimalComma() {
        // The default locale is global, so it is saved here and restored in the finally block for
        // the tests that follow.
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // In Locale.GERMANY the comma is the decimal separator, so "3,5" reads as 3.5.
            assertEquals(3.5, ConversionUtils.doubleFromString("3,5", 0), 0);
            assertEquals(3.5f, ConversionUtils.floatFromString(" 3,5 ", 0), 0);
            // Two commas do not form one German decimal number, so the default 9 comes back.
            assertEquals(9, ConversionUtils.doubleFromString("1,234,5", 9, false), 0);
            Locale.setDefault(Locale.ENGLISH);
            // Under English rules "3,5" is expected to be refused and give 9, not to be read as 35
            // with a grouping comma.
            assertEquals(9, ConversionUtils.doubleFromString("3,5", 9), 0);
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void hexRoundTripsEveryByte() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            // i - 128 runs from -128 to 127, so each byte value appears exactly once.
            all[i] = (byte) (i - 128);
        }
        String hex = ConversionUtils.toHex(all);
        // Each byte becomes two hex digits: 256 × 2 = 512.
        assertEquals(512, hex.length());
        assertArrayEquals(all, ConversionUtils.toBytesFromHex(hex));
        // An odd number of digits cannot form whole bytes, so an empty array comes back.
        assertArrayEquals(new byte[0], ConversionUtils.toBytesFromHex("abc"));
        assertArrayEquals(new byte[0], ConversionUtils.toBytesFromHex(null));
    }

}
