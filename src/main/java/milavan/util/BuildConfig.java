package milavan.util;

/**
 * @hide
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean( "true" );
}
