package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class UnscramblerTest {

    /** Runs a program's main and returns what it printed to standard output. */
    static String run(boolean pSecond, String... pArgs) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            if (pSecond) {
                Unscrambler2.main(pArgs);
            } else {
                Unscrambler.main(pArgs);
            }
        } finally {
            System.setOut(out);
        }
        return buffer.toString().replaceFirst("\\R$", "");
    }

    @Test
    public void unscramblerPrintsPasswordOfBase64ScrambledWithUser() {
        byte[] user = "alice".getBytes(StandardCharsets.UTF_8);
        byte[] password = "s3cret".getBytes(StandardCharsets.UTF_8);
        byte[] scrambled = new byte[password.length];
        for (int i = 0; i < password.length; i++) {
            scrambled[i] = (byte) (password[i] ^ user[i % user.length]);
        }
        assertEquals("s3cret", run(false, Base64.getEncoder().encodeToString(scrambled), "alice"));
    }

    @Test
    public void unscramblerFallsBackToRawTextWhenNotBase64() {
        String text = "not*base64";
        String expected = new String(Unscrambler.scrambleBytes(text.getBytes(), "alice"));
        assertEquals("Illegal base64 character 2a" + System.lineSeparator() + expected, run(false, text, "alice"));
    }

    @Test
    public void bothProgramsPrintUsageOnWrongArgumentCount() {
        assertEquals("Usage: java -jar unscrambler.jar [scrambled password] [user]", run(false, "x"));
        assertEquals("Usage: java -jar unscrambler.jar [scrambled password] [key]", run(true, "x", "y", "z"));
    }

    @Test
    public void unscrambler2PrintsPasswordOfScrambledHex() {
        assertEquals("s3cret!", run(true, Unscrambler2.scramble("s3cret!", "mykey"), "mykey"));
    }

    @Test
    public void unscrambler2RoundTripsNonAsciiPasswords() {
        // UTF-8 bytes above 0x7f become negative bytes, which the hex format writes as -b + 127.
        String password = "p\u00e4ssw\u00f6rd \u20ac";
        String hex = Unscrambler2.scramble(password, "k");
        assertEquals(2 * password.getBytes(StandardCharsets.UTF_8).length, hex.length());
        assertEquals(password, Unscrambler2.unscramble(hex, "k"));
    }

    @Test
    public void unscrambler2UsesDefaultKeyForEmptyKey() {
        String hex = Unscrambler2.scramble("s3cret", "");
        assertEquals(Unscrambler2.scramble("s3cret", "default-key-placeholder"), hex);
        assertNotEquals(Unscrambler2.scramble("s3cret", "mykey"), hex);
        assertEquals("s3cret", run(true, hex, ""));
    }

}
