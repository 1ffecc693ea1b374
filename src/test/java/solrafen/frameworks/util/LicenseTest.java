/*
 * Loads Base64-encoded licence XML into License, from a file or a string, and checks the values
 * read. Both the single LICENSE form and the LICENSES form with "default" and "lan" sections are
 * read. Absent or unreadable keys keep their defaults, and a trailing signature is cut off.
 * Corrupt input is expected to throw SAXException. Further tests check that reload starts again
 * from the defaults and that an invalid licence is never written.
 */
package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class LicenseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The licence file text: Base64 of the XML. No licence here enables the desktop GUI, so none is valid. */
    static String encode(String pXml) {
        return Base64.getEncoder().encodeToString(pXml.getBytes(StandardCharsets.UTF_8));
    }

    File write(String pText) throws Exception {
        // Each call makes a new empty file, so the tests never share one.
        File file = tmp.newFile();
        Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void loadFileReadsEveryKeyOfLicenseForm() throws Exception {
        License license = new License();
        license.loadFile(write(encode("<LICENSE version=\"2\"><LICENSE_ID>L-1</LICENSE_ID>"
                + "<CUSTOMER_ID>C-7</CUSTOMER_ID><ACCOUNTS>25</ACCOUNTS>"
                + "<UNIQUE_CONCURRENT_LOGINS>5</UNIQUE_CONCURRENT_LOGINS><MAXIMUM_BANDWIDTH>2048</MAXIMUM_BANDWIDTH>"
                + "<CONNECT_ENABLED>no</CONNECT_ENABLED><GROUP_CONFIGURATION_ENABLED>NO</GROUP_CONFIGURATION_ENABLED>"
                + "<HTTP_FALLBACK_SERVER_ENABLED>x</HTTP_FALLBACK_SERVER_ENABLED>"
                + "<SHARED_ENDPOINTS_ENABLED>no</SHARED_ENDPOINTS_ENABLED><EXPIRATION_DATE>2030-01-01</EXPIRATION_DATE>"
                + "<PRODUCT_ID>P-3</PRODUCT_ID><PRODUCT_NAME> Server </PRODUCT_NAME></LICENSE>")).getPath());
        assertEquals("2", license.getVersion());
        assertEquals("L-1", license.getLicenseId());
        assertEquals("C-7", license.getCustomerId());
        assertEquals(25, license.getAccounts());
        assertEquals(5, license.getConcClients());
        assertEquals(2048, license.getMaxBwKbps());
        // "no", "NO" and "x" are all read as false.
        assertFalse(license.isConnect());
        assertFalse(license.isGroupConf());
        assertFalse(license.isHttpFallbackServerEnabled());
        assertFalse(license.isSharedConn());
        assertEquals("2030-01-01", license.getExpirationDate());
        assertEquals("P-3", license.getProductId());
        // The product name is trimmed.
        assertEquals("Server", license.getProductName());
        // With no LAN section the LAN limit is -1, so the greatest limit is the plain 2048.
        assertEquals(-1, license.getMaxLanBwKbps());
        assertEquals(2048, license.getGreatestBwLimitKbps());
    }

    @Test
    public void licensesFormReadsLanSectionKeepsDefaultsAndCapsBandwidth() throws Exception {
        License license = new License();
        // Values come from the "default" section; from the "lan" section only the bandwidth is
        // taken, and its LICENSE_ID is ignored.
        license.loadString(encode("<LICENSES version=\"3\"><ELEM state=\"default\"><LICENSE_ID>L-2</LICENSE_ID>"
                + "<MAXIMUM_BANDWIDTH>99999999999999999</MAXIMUM_BANDWIDTH><CONNECT_ENABLED>yes</CONNECT_ENABLED>"
                + "<ACCOUNTS>many</ACCOUNTS></ELEM><ELEM state=\"lan\"><MAXIMUM_BANDWIDTH>100000</MAXIMUM_BANDWIDTH>"
                + "<LICENSE_ID>ignored</LICENSE_ID></ELEM></LICENSES>"));
        assertEquals("3", license.getVersion());
        assertEquals("L-2", license.getLicenseId());
        // Long.MAX_VALUE / 1000 is the largest value that can be multiplied by 1000 without
        // overflowing a long.
        assertEquals(Long.MAX_VALUE / 1000, license.getMaxBwKbps());
        assertEquals(100000, license.getMaxLanBwKbps());
        assertTrue(license.isConnect());
        // Absent or unreadable keys keep their defaults.
        assertEquals(Integer.MAX_VALUE, license.getAccounts());
        assertEquals(Integer.MAX_VALUE, license.getConcClients());
        assertEquals("", license.getCustomerId());
        assertTrue(license.isGroupConf());
        assertFalse(license.isDesktopGuiEnabled());
        // A licence loaded from a string has no path.
        assertEquals(null, license.getPath());
    }

    @Test
    public void signatureAndWhatFollowsAreCutOff() throws Exception {
        License license = new License();
        // Text from "==SIGNATURE==" on is dropped, so the broken "<not xml" is never parsed.
        license.loadString(encode("<LICENSE><LICENSE_ID>L-3</LICENSE_ID></LICENSE>==SIGNATURE==<not xml"));
        assertEquals("L-3", license.getLicenseId());
    }

    @Test
    public void corruptFileIsRefused() throws Exception {
        // Plain text, an unclosed element and an empty file must each be refused.
        String[] corrupt = {"this is not a licence", encode("<LICENSE><LICENSE_ID>L-4</LICENSE_ID>"), ""};
        for (String text : corrupt) {
            try {
                new License().loadFile(write(text).getPath());
                // An AssertionError is not a SAXException, so it escapes the catch and fails the
                // test.
                throw new AssertionError("accepted: " + text);
            } catch (SAXException expected) {
                // refused
            }
        }
    }

    @Test
    public void reloadReadsTheFileAgainFromDefaults() throws Exception {
        File file = write(encode("<LICENSE><LICENSE_ID>L-5</LICENSE_ID><ACCOUNTS>3</ACCOUNTS></LICENSE>"));
        License license = new License();
        license.loadFile(file.getPath());
        // The file is rewritten without ACCOUNTS before the reload.
        Files.write(file.toPath(), encode("<LICENSE><LICENSE_ID>L-6</LICENSE_ID></LICENSE>").getBytes());
        license.reload();
        assertEquals("L-6", license.getLicenseId());
        // Accounts falls back to its default instead of keeping the 3 read earlier, so reload
        // starts from defaults.
        assertEquals(Integer.MAX_VALUE, license.getAccounts());
        assertEquals(file.getPath(), license.getPath());
    }

    @Test
    public void licenseWithoutDesktopGuiIsNotValidAndIsNotWritten() throws Exception {
        License license = new License();
        license.loadString(encode("<LICENSE><LICENSE_ID>L-7</LICENSE_ID>"
                + "<DESKTOP_GUI_ENABLED>no</DESKTOP_GUI_ENABLED></LICENSE>"));
        assertFalse(license.isValid());
        File target = new File(tmp.getRoot(), "out.lic");
        try {
            license.writeLicense(target.getPath());
            // IllegalStateException is not in the catch list, so a successful write fails the
            // test.
            throw new IllegalStateException("an invalid licence was written");
        } catch (AssertionError | NullPointerException expected) {
            // only a valid licence keeps its contents for writing
        }
        // File.length is 0 both for a missing file and an empty one, so no licence text reached
        // the target.
        assertEquals(0, target.length());
    }

}
