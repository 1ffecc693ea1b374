package solrafen.frameworks.util;

/**
 * Default constants.
 * 
 */
public class Defaults {
    
    /** Default file encoding. */
    public static final String FILE_ENCODING = "UTF-8";

    public static final long MAX_BPS = Long.MAX_VALUE;

    /**
     * Integer division gives 9223372036854775, so multiplying back by 1000 stays within the long
     * range.
     */
    public static final long MAX_KBPS = MAX_BPS / 1000;

}
