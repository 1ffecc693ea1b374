package solrafen.frameworks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadReadsNameAndVersion() throws Exception {
        File file = tmp.newFile("PRODUCTINFO.xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PRODUCTINFO>\n"
                + "  <NAME>Solrafen Enterprise Server</NAME>\n  <VERSION> 2.3.1.33 </VERSION>\n"
                + "  <OTHER><NAME>nested</NAME></OTHER>\n</PRODUCTINFO>\n").getBytes(StandardCharsets.UTF_8));
        ProductInfo info = new ProductInfo();
        info.load(file.getPath());
        assertEquals("Solrafen Enterprise Server 2.3.1.33", info.getNameAndVersion());
        assertEquals("Enterprise Server", info.getShortName());
        assertTrue(info.getUserAgentFormattedInfo().startsWith("Solrafen Enterprise Server/2.3.1.33, ("
                + System.getProperty("os.name")));
    }

    @Test
    public void compareVersionComparesSegmentBySegment() {
        assertEquals(ProductInfo.EQUAL, ProductInfo.compareVersion("2.3.1.33", "2.3.1.33"));
        assertEquals(ProductInfo.SMALLER, ProductInfo.compareVersion("2.3.1.33", "2.3.1.312"));
        assertEquals(ProductInfo.GREATER, ProductInfo.compareVersion("10.0", "9.9.9"));
    }

    @Test
    public void compareVersionRanksInvalidVersionsLowest() {
        assertEquals(ProductInfo.EQUAL, ProductInfo.compareVersion(null, "x.1"));
        assertEquals(ProductInfo.SMALLER, ProductInfo.compareVersion("", "1"));
        assertEquals(ProductInfo.GREATER, ProductInfo.compareVersion("1", "beta"));
        assertEquals(ProductInfo.SMALLER, ProductInfo.compareVersion("2.x", "2.3"));
    }

    @Test
    public void compareVersionLooksAtEveryExtraSegment() {
        assertEquals(ProductInfo.GREATER, ProductInfo.compareVersion("2.3.1.0", "2.3"));
        assertEquals(ProductInfo.SMALLER, ProductInfo.compareVersion("1", "1.5.0"));
        assertEquals(ProductInfo.EQUAL, ProductInfo.compareVersion("2.3.0.0", "2.3"));
        assertEquals(ProductInfo.EQUAL, ProductInfo.compareVersion("2", "2.0"));
    }

}
