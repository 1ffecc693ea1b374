package solrafen.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class implements the Solrafen license object which can read the license
 * data based on the Solrafen XML license structure and write the loaded license
 * back to a file.<br>
 * <b>Warning:</b> The methods of this class are not thread-safe!
 */
public class License {

  /**
   * Used to identify signature in license.
   */
  static final String LICENSE_SIGNATURE = "==SIGNATURE==";

  /**
   * Enum to handle fields of this class generically. Each key needs a
   * corresponding set method in this class following the naming scheme:<br><br>
   * <b>set[NAME IN CAMEL CASE]</b><br><br>
   * with a single parameter of type <code>mClazz</code>.<br>
   * Example:<br>
   * <b>ACCOUNTS</b> requires the corresponding method with the following signature:<br>
   * <code>protected void setAccounts(int pVal)</code><br>
   * This enum is meant to be internal.
   */
  public enum Key {

    /**
     * License: The maximum number of accounts of this type.
     */
    ACCOUNTS(Section.LICENSE, "ACCOUNTS", int.class, Integer.MAX_VALUE),
    /**
     * License: The maximum number of concurrent connections of this type.
     */
    CONC_CLIENTS(Section.LICENSE, "UNIQUE_CONCURRENT_LOGINS", int.class, Integer.MAX_VALUE),
    /**
     * License: Whether this product can be used in combination with Solrafen Connect.
     */
    CONNECT(Section.LICENSE, "CONNECT_ENABLED", boolean.class, true),
    /**
     * License: Unique Customer ID of this license.
     */
    CUSTOMER_ID(Section.LICENSE, "CUSTOMER_ID", String.class, ""),
    /**
     * License: Whether to enable or disable
     * the Desktop GUI.
     */
    DESKTOP_GUI_ENABLED(Section.LICENSE, "DESKTOP_GUI_ENABLED", boolean.class, false),
    /**
     * License: The expiration date.
     */
    EXPIRATION_DATE(Section.LICENSE, "EXPIRATION_DATE", String.class, ""),
    /**
     * License: Whether to enable the Group Configuration module.
     */
    GROUP_CONF(Section.LICENSE, "GROUP_CONFIGURATION_ENABLED", boolean.class, true),
    /**
     * License: Whether we are allowed to use the
     * Http fallback server.
     */
    HTTP_FALLBACK_SERVER_ENABLED(Section.LICENSE, "HTTP_FALLBACK_SERVER_ENABLED", boolean.class, true),
    /**
     * License: The uniquie id of this license.
     */
    LICENSE_ID(Section.LICENSE, "LICENSE_ID", String.class, ""),
    /**
     * License: The maximum bandwidth in kbps.
     */
    MAX_BW_KBPS(Section.LICENSE, "MAXIMUM_BANDWIDTH", long.class, Long.MAX_VALUE / 1000),
    /**
     * License: The maximum bandwidth in kbps for a LAN transfer.
     */
    MAX_LAN_BW_KBPS(Section.LAN, "MAXIMUM_BANDWIDTH", long.class, -1L),
    /**
     * License: The Solrafen product id.
     */
    PRODUCT_ID(Section.LICENSE, "PRODUCT_ID", String.class, ""),
    /**
     * License: The Solrafen product name.
     */
    PRODUCT_NAME(Section.LICENSE, "PRODUCT_NAME", String.class, ""),
    /**
     * License: Whether there are shared endpoints enabled.
     */
    SHARED_CONN(Section.LICENSE, "SHARED_ENDPOINTS_ENABLED", boolean.class, true),
    ;

    /**
     * Returns the corresponding key from the xml tag.
     *
     * @param pSection The section this key belongs to.
     * @param pXmlTag  The xml tag, as given in the license.
     * @return The key or <code>null</code> if not found.
     */
    public final static Key fromXMLTag(Section pSection, String pXmlTag) {
      Key[] keys = values();
      for (Key k : keys) {
        if (k.mSection == pSection && k.mXmlTag.equalsIgnoreCase(pXmlTag)) {
          return k;
        }
      }
      return null;
    }

    /**
     * The license section the Key belongs to.
     */
    public final Section mSection;
    /**
     * Type of the value associated with this key.
     */
    public final Class<?> mClazz;
    /**
     * The default value of the key. Must be an object of same or derived type as <code>mClazz</code>.
     */
    public final Object mDefault;
    /**
     * The XML tag of this key.
     */
    public final String mXmlTag;

    /**
     * Constructor.
     *
     * @param pSection The license section this key belongs to.
     * @param pXmlTag  The xml tag for this key.
     * @param pClazz   The java class to which this key is mapped.
     * @param pDefault The default value which has to match the java class of this key.
     */
    Key(Section pSection, String pXmlTag, Class<?> pClazz, Object pDefault) {
      this.mSection = pSection;
      this.mXmlTag = pXmlTag;
      this.mClazz = pClazz;
      this.mDefault = pDefault;
    }

    /**
     * Returns the pre-defined, default value for this key.
     *
     * @return The default value.
     */
    public Object getDefault() {
      return mDefault;
    }

  }

  /**
   * A handler to deal with XML elements.
   */
  private class MyHandler extends DefaultHandler {

    private String mContent = "";
    private boolean mEolReached = false;
    private boolean mLicenseV3 = false;
    private String mRootTag = null;
    private Section mSection = null;

    public MyHandler() {
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      mContent += new String(ch, start, length);
    }

    @Override
    public void endElement(String pUri, String pLocalName, String pName) throws SAXException {
      if (pLocalName.equals(mRootTag)) {
        mEolReached = true;
        mSection = null;
        return;
      }

      // Skip if we are between sections.
      if (mSection == null) {
        return;
      }

      // This is probably the end of a section.
      if (pLocalName.equalsIgnoreCase("LICENSE") || pLocalName.equalsIgnoreCase("ELEM")) {
        mSection = null;
        return;
      }

      Key key = Key.fromXMLTag(mSection, pName);
      if (key == null) {
        return;
      }

      mContent = mContent.trim();
      try {
        Method m = License.class.getDeclaredMethod(StringUtils
                                                       .camelizeUnderscored("SET_" + key.name(), false), key.mClazz);
        if (key.mClazz == int.class) {
          m.invoke(License.this,
              ConversionUtils.intFromString(mContent, (Integer) (key.mDefault), false));
        } else if (key.mClazz == long.class) {
          m.invoke(License.this,
              ConversionUtils.longFromString(mContent, (Long) (key.mDefault), false));
          if (key == Key.MAX_BW_KBPS && getMaxBwKbps() > Long.MAX_VALUE / 1000) {
            setMaxBwKbps(Long.MAX_VALUE / 1000);
          } else if (key == Key.MAX_LAN_BW_KBPS && getMaxLanBwKbps() > Long.MAX_VALUE / 1000) {
            setMaxLanBwKbps(Long.MAX_VALUE / 1000);
          }
        } else if (key.mClazz == boolean.class) {
          m.invoke(License.this, (mContent.equalsIgnoreCase("yes")));
        } else {
          m.invoke(License.this, (mContent));
        }
      } catch (NoSuchMethodException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      } catch (InvocationTargetException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      } catch (IllegalAccessException ex) {
        LOGGER.error(ex.getLocalizedMessage(), ex);
      }
      mContent = "";
    }

    @Override
    public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException {
      if (mRootTag == null) {
        mRootTag = pLocalName;
        if ((pLocalName.equalsIgnoreCase("LICENSES"))) {
          mLicenseV3 = true;
        } else if (pLocalName.equalsIgnoreCase("LICENSE")) {
          mSection = Section.LICENSE;
        }
        String ver = pAttributes.getValue("version");
        if (ver != null) {
          setVersion(ver);
        }
      } else if (mLicenseV3 && pLocalName.equalsIgnoreCase("ELEM")) {
        String state = pAttributes.getValue("state");
        if ("default".equalsIgnoreCase(state)) {
          mSection = Section.LICENSE;
        } else if ("lan".equalsIgnoreCase(state)) {
          mSection = Section.LAN;
        }
      }
      mContent = "";
    }
  }

  /**
   * The sections of this license.
   */
  private enum Section {

    LAN,
    LICENSE,
  }

  private final static Logger LOGGER = LoggerFactory.getLogger(License.class);

  private int accounts;
  private int concClients;
  private boolean connect;
  private String customerId;
  private boolean desktopGuiEnabled = false;
  private String expirationDate;
  private boolean groupConf;
  private boolean httpFallbackServerEnabled;
  private byte[] licenseContents;
  private String licenseId;
  private long maxBwKbps;
  private long maxLanBwKbps;
  private String mPath;
  private String productId;
  private String productName;
  private boolean sharedConn;
  private String version;

  public License() {
    initFields();
  }

  protected String decodeLicense(byte[] pData) throws SAXException {
    Base64 base64 = new Base64();

    String decoded = null;
    try {
      decoded = new String(base64.decode(pData), "UTF-8").trim();
    } catch (UnsupportedEncodingException ex) {
      throw new Error(ex);
    } catch (ArrayIndexOutOfBoundsException ex) {
      // base64.decode can fail this way on malformed input.
      throw new SAXException("Corrupted License");
    }

    LOGGER.debug("License: " + decoded);
    return decoded;
  }

  public int getAccounts() {
    return accounts;
  }

  public int getConcClients() {
    return concClients;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getExpirationDate() {
    return expirationDate;
  }

  /**
   * Returns the maximum BW of MAX_BW_KBPS and MAX_LAN_BW_KBPS.
   */
  public long getGreatestBwLimitKbps() {
    return maxBwKbps > maxLanBwKbps ? maxBwKbps : maxLanBwKbps;
  }

  public String getLicenseId() {
    return licenseId;
  }

  public long getMaxBwKbps() {
    return maxBwKbps;
  }

  public long getMaxLanBwKbps() {
    return maxLanBwKbps;
  }

  public String getPath() {
    return mPath;
  }

  public String getProductId() {
    return productId;
  }

  public String getProductName() {
    return productName;
  }

  public String getVersion() {
    return version;
  }

  private void initFields() {
    licenseContents = null;
    mPath = null;
    version = "";
    // Loop through keys and set each field to its default via its setter.
    for (Key k : Key.values()) {
      try {
        Method m = License.class
            .getDeclaredMethod(StringUtils.camelizeUnderscored("SET_" + k.name(), false), k.mClazz);
        m.invoke(this, k.mDefault);
      } catch (Exception ex) {
        // Ignored.
      }
    }
  }

  public boolean isConnect() {
    return connect;
  }

  public boolean isDesktopGuiEnabled() {
    return desktopGuiEnabled;
  }

  public boolean isGroupConf() {
    return groupConf;
  }

  public boolean isHttpFallbackServerEnabled() {
    return httpFallbackServerEnabled;
  }

  public boolean isSharedConn() {
    return sharedConn;
  }

  public boolean isValid() {
    return this.getLicenseId().length() > 0 && isDesktopGuiEnabled();
  }

  public void loadFile(String pPath) throws SAXException, IOException {
    mPath = pPath;
    File f = new File(pPath);
    if (f.length() > Integer.MAX_VALUE) {
      assert false;
      LOGGER.warn("Unexpectedly large license file: " + pPath);
    }

    InputStream f_in = new FileInputStream(f);
    byte[] data = new byte[(int) f.length()];
    try {
      f_in.read(data);
    } catch (IOException ex) {
      throw ex;
    } finally {
      f_in.close();
    }

    parseLicense(data);
  }

  public void loadString(String pData) throws SAXException, IOException {
    parseLicense(pData.getBytes("UTF-8"));
  }

  /**
   * Decodes and parses the license data and sets the internal fields.
   *
   * @param pData The base64 encoded data.
   * @throws SAXException Throws exception if parsing the data failed.
   */
  protected void parseLicense(byte[] pData) throws SAXException, IOException {
    String stripped = retrieveXmlLicense(decodeLicense(pData));
    LOGGER.debug(stripped);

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

    // Parse errors after the end of the license are ignored.
    try {
      p.parse(new InputSource(new StringReader(stripped)));
    } catch (SAXParseException ex) {
      if (!myHandler.mEolReached) {
        throw ex;
      } else {
        LOGGER.debug("End of license reached, ignoring: " + ex);
      }
    }

    if (isValid()) {
      licenseContents = pData;
    }
  }

  public void reload() throws SAXException, IOException {
    String path = getPath();
    assert path != null;
    initFields();
    loadFile(path);
  }

  protected String retrieveXmlLicense(String pDecoded) {
    int pos = pDecoded.indexOf(LICENSE_SIGNATURE);
    return pos >= 0 ? pDecoded.substring(0, pos) : pDecoded;
  }

  protected void setAccounts(int pAccounts) {
    this.accounts = (int) pAccounts;
  }

  protected void setConcClients(int pConcClients) {
    this.concClients = pConcClients;
  }

  protected void setConnect(boolean pConnect) {
    this.connect = pConnect;
  }

  protected void setCustomerId(String pCustomerId) {
    this.customerId = pCustomerId;
  }

  protected void setDesktopGuiEnabled(boolean pDesktopGuiEnabled) {
    desktopGuiEnabled = pDesktopGuiEnabled;
  }

  protected void setExpirationDate(String pExpirationDate) {
    this.expirationDate = pExpirationDate;
  }

  protected void setGroupConf(boolean pGroupConf) {
    this.groupConf = pGroupConf;
  }

  protected void setHttpFallbackServerEnabled(boolean p_Enabled) {
    httpFallbackServerEnabled = p_Enabled;
  }

  protected void setLicenseId(String pLicenseId) {
    this.licenseId = pLicenseId;
  }

  protected void setMaxBwKbps(long pMaxBwKbps) {
    this.maxBwKbps = pMaxBwKbps;
  }

  protected void setMaxLanBwKbps(long pMaxLanBwKbps) {
    this.maxLanBwKbps = pMaxLanBwKbps;
  }

  protected void setPath(String pPath) {
    mPath = pPath;
  }

  protected void setProductId(String pProductId) {
    this.productId = pProductId;
  }

  protected void setProductName(String pProductName) {
    this.productName = pProductName;
  }

  protected void setSharedConn(boolean pSharedConn) {
    this.sharedConn = pSharedConn;
  }

  protected void setVersion(String pVersion) {
    this.version = pVersion;
  }

  public void writeLicense(String pPath) throws IOException, ProcessException {
    assert licenseContents != null;
    FileOutputStream out = new FileOutputStream(pPath, false);
    try {
      out.write(licenseContents);
      if ((MiscUtils.isLinux() || MiscUtils.isMac())) {
        String[] res = ProcessUtils.execProcessAndWait(new String[]{"chmod", "664", pPath}, null);
        if (res[1].length() != 0) {
          LOGGER.error("Error setting file permissions for " + pPath + ": " + res[1]);
        }
      }
    } finally {
      out.close();
    }
  }
}
