package solrafen.frameworks.util;

/**
 * Shared constants.
 */
public class Constants {

    /** SI prefixes from kilo upwards, each 1000 times the one before. */
    public static final String[] SI_PREFIX_LARGE = {"k", "M", "G", "T", "P", "E", "Z", "Y"};

}
