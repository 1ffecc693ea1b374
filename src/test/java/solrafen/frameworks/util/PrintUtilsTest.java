package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PrintUtilsTest {

    private Locale old;

    @Before
    public void english() {
        old = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void restore() {
        Locale.setDefault(old);
    }

    @Test
    public void valuesPrintForPeople() {
        assertEquals("1;2;3", PrintUtils.stringFromArray(new byte[] {1, 2, 3}, ";"));
        assertEquals("1, -2", PrintUtils.stringFromArray(new int[] {1, -2}, ", "));
        assertEquals("a|null", PrintUtils.stringFromArray(new Object[] {"a", null}, "|"));
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals("a=1, b=2", PrintUtils.stringFromHashMap(map));
        assertEquals("1.5 kbps", PrintUtils.stringFromRate(1500));
        assertEquals("1.5 KB", PrintUtils.stringFromSize(1536));
        assertEquals("500 / 2000 KB", PrintUtils.stringFromSizeFraction(512000, 2048000));
        assertEquals("1d 1h", PrintUtils.timePeriodStringFromSeconds(90061));
        String stack = PrintUtils.stringFromExceptionWithStack(new IllegalStateException("boom"));
        assertTrue(stack.startsWith("Exception: java.lang.IllegalStateException: boom\n"
                + "solrafen.frameworks.util.PrintUtilsTest.valuesPrintForPeople("));
    }

    @Test
    public void emptyAndNullInputs() {
        assertNull(PrintUtils.stringFromArray(new int[0], null));
        assertNull(PrintUtils.stringFromArray((Object[]) null, ","));
        assertEquals("", PrintUtils.stringFromArray(new byte[0], ","));
        assertEquals("", PrintUtils.stringFromHashMap(new LinkedHashMap<String, String>(), ":", "; "));
    }

    @Test
    public void ratesAndSizesClimbTheirPrefixes() {
        assertEquals("999.0 bps", PrintUtils.stringFromRate(999));
        assertEquals("-2.0 Mbps", PrintUtils.stringFromRate(-2e6));
        assertEquals("1.0 Gbps", PrintUtils.stringFromRate(1e9));
        assertEquals("1,023 B", PrintUtils.stringFromSize(1023));
        assertEquals("1,024 PB", PrintUtils.stringFromSize(Math.pow(1024, 6)));
        assertEquals("5 B", PrintUtils.stringFromSizeFraction(5, 5));
        assertEquals("7 B", PrintUtils.stringFromSizeFraction(7, 0));
        assertEquals("10 / 100 B", PrintUtils.stringFromSizeFraction("10", "100"));
        assertEquals("0 B", PrintUtils.stringFromSizeFraction("x", "100"));
    }

    @Test
    public void periodsUseTheTwoLargestUnits() {
        assertEquals("1h 2m", PrintUtils.timePeriodStringFromSeconds(3725));
        assertEquals("1m 1s", PrintUtils.timePeriodStringFromSeconds(61));
        assertEquals("59s", PrintUtils.timePeriodStringFromSeconds(59));
    }

}
