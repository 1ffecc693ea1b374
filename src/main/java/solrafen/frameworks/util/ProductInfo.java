package solrafen.frameworks.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * An object of this class can be used to load the PRODUCTINFO.xml file of the
 * product. It can then be used to get the product name and version.
 */
public class ProductInfo {

  public static final int EQUAL = 0;
  public static final int GREATER = 1;
  public static final int SMALLER = -1;
  private static final int VALID = 11;
  private final static String VERSION_SEPARATOR_REGEX = "[.]";

  /**
   * Compares two version strings.
   *
   * @param pVersionA A version string like "2.3.1.33".
   * @param pVersionB A version string like "2.3.1.312".
   * @return {@link ProductInfo#SMALLER} if <code>pVersionA < pVersionB</code>.
   * The opposite applies to {@link ProductInfo#GREATER}
   */
  public static int compareVersion(String pVersionA, String pVersionB) {
    int ret = compareVersionHelper(pVersionA, pVersionB);
    if (ret != VALID) {
      return ret;
    }

    String[] verA = pVersionA.split(VERSION_SEPARATOR_REGEX);
    String[] verB = pVersionB.split(VERSION_SEPARATOR_REGEX);
    int len = Math.min(verA.length, verB.length);

    // Compare the segments one by one.
    for (int i = 0; i < len; i++) {
      ret = compareVersionHelper(verA[i], verB[i]);
      if (ret != VALID) {
        return ret;
      }

      int a = Integer.parseInt(verA[i]);
      int b = Integer.parseInt(verB[i]);
      if (a < b) {
        return SMALLER;
      } else if (a > b) {
        return GREATER;
      }
    }

    // The versions were equal up to <len>. If the number of segments is the same,
    // than they are the same.
    if (verA.length == verB.length) {
      return EQUAL;
    }

    // The versions are equal up to <len>; the longer one is greater unless all
    // of its extra segments are '0'.
    String[] longer = verA.length > verB.length ? verA : verB;
    for (int i = len; i < longer.length; i++) {
      if (Integer.parseInt(longer[i]) != 0) {
        return longer == verA ? GREATER : SMALLER;
      }
    }
    return EQUAL;
  }

  /**
   * Helper method.
   *
   * @param pVersionA One of the versions to be compared.
   * @param pVersionB One of the versions to be compared.
   * @return {@link #EQUAL} if both are invalid, {@link #SMALLER} if only <pVersionA> is invalid,
   * {@link #GREATER} if only <pVersionB> is invalid and {@link #VALID} if both are valid.
   */
  private static int compareVersionHelper(String pVersionA, String pVersionB) {
    if (pVersionA == null || !containsValidVersion(pVersionA)) {
      if (pVersionB == null || !containsValidVersion(pVersionB)) {
        return EQUAL;
      }
      return SMALLER;
    } else if (pVersionB == null || !containsValidVersion(pVersionB)) {
      return GREATER;
    }
    return VALID;
  }

  /**
   * Helper method. Checks whether the first segment of the version string is a number.
   *
   * @param pVersion The version string.
   * @return <code>true</code> if <code>pVersion</code> is a valid version
   * string and will return false in all other cases (including <code>null</code>)
   */
  private static boolean containsValidVersion(String pVersion) {
    if (pVersion == null || pVersion.isEmpty()) {
      return false;
    }

    String[] tokens = pVersion.split(VERSION_SEPARATOR_REGEX);
    try {
      Integer.parseInt(tokens[0]);
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }

  private final Logger LOGGER = LoggerFactory.getLogger(ProductInfo.class);

  private String name = "Solrafen Unknown Product";
  private String version = "0";

  public String getName() {
    return name;
  }

  public String getNameAndVersion() {
    return getName() + " " + getVersion();
  }

  /**
   * Returns the name without the "solrafen" part, e.g. name='Solrafen Enterprise Server', short name='Enterprise Server'
   *
   * @return the short 'user friendly' name of the product
   */
  public String getShortName() {
    return name.replaceAll("(?i)solrafen", "").trim();
  }

  public String getUserAgentFormattedInfo() {
    StringBuilder userAgentBuilder = new StringBuilder();
    userAgentBuilder.append(name).append("/").append(version);
    userAgentBuilder.append(", (");
    userAgentBuilder.append(System.getProperty("os.name").replace(" (unknown)", ""));
    userAgentBuilder.append(" ").append(System.getProperty("os.version"));
    userAgentBuilder.append(")");
    return userAgentBuilder.toString();
  }

  public String getVersion() {
    return version;
  }

  /**
   * Loads a <code>PRODUCTINFO.xml</code> file.
   *
   * @param pPath Path to the <code>PRODUCTINFO.xml</code> file.
   * @throws org.xml.sax.SAXException If the file could not be loaded and/or parsed.
   */
  public void load(String pPath) throws SAXException, IOException {
    XMLReader p = XMLReaderFactory.createXMLReader();
    // Do not resolve external entities or DTDs.
    try {
      p.setFeature("http://xml.org/sax/features/external-general-entities", false);
      p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException ex) {
      LOGGER.warn("Could not disable external entities: " + ex);
    }
    MyHandler myHandler = new MyHandler();
    p.setContentHandler(myHandler);
    p.setErrorHandler(myHandler);
    try (FileInputStream in = new FileInputStream(pPath)) {
      p.parse(new InputSource(new BufferedReader(new InputStreamReader(in, Defaults.FILE_ENCODING))));
    }

    LOGGER.info("Product: " + getNameAndVersion());
  }

  protected void setName(String pName) {
    this.name = pName;
  }

  protected void setVersion(String pVersion) {
    this.version = pVersion;
  }

  /**
   * Keys refers to possible fields in the PRODUCTINFO.xml file.
   */
  private enum Key {

    NAME("NAME"),
    VERSION("VERSION");

    public final static Key fromXMLTag(String pTag) {
      for (Key k : values()) {
        if (k.xmlTag.equalsIgnoreCase(pTag)) {
          return k;
        }
      }
      return null;
    }
    public final String xmlTag;

    Key(String pTag) {
      this.xmlTag = pTag;
    }
  }

  /**
   * A handler to deal with XML elements.
   */
  private class MyHandler extends DefaultHandler {

    private String content = "";
    private ArrayList<String> path = new ArrayList<String>();

    public MyHandler() {
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      content += new String(ch, start, length);
    }

    @Override
    public void endElement(String pUri, String pLocalName, String pName) throws SAXException {

      // We will have to remove the current entry from the path no matter what.
      content = content.trim();
      path.remove(pName);

      // Nothing to do - we are not within a section we care about.
      if (path.size() != 1) {
        content = "";
        return;
      }

      Key key = Key.fromXMLTag(pName);
      if (key == null) {
        content = "";
        return;
      }
      try {
        Method m = ProductInfo.class.getDeclaredMethod(StringUtils.camelizeUnderscored("SET_" + key.xmlTag, false),
            String.class);
        m.invoke(ProductInfo.this, content);
      } catch (NoSuchMethodException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      } catch (InvocationTargetException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      } catch (IllegalAccessException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      }
      content = "";
    }

    @Override
    public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException {
      content = "";
      path.add(pName);
    }
  }
}
