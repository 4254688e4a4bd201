package org.pentaho.platform.util.messages;

import java.util.Locale;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the locale of the request this thread serves, or the system's.
 */
public class LocaleHelper {
  private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

  public static Locale getLocale() {
    return LOCALE.get() == null ? Locale.getDefault() : LOCALE.get();
  }

  public static void setLocale( Locale locale ) {
    LOCALE.set( locale );
  }
}
