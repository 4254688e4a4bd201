package org.pentaho.platform.engine.core.system;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.IPentahoSession;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the platform's objects by type and name, its system settings and its application context.
 */
public class PentahoSystem {
  private static final Map<String, Object> OBJECTS = new ConcurrentHashMap<>();
  private static Properties settings = new Properties();
  private static IApplicationContext applicationContext;

  public static void init( IApplicationContext context, Properties systemSettings ) {
    applicationContext = context;
    settings = systemSettings;
  }

  /**
   * @param name null registers the object under the simple name of its type
   */
  public static <T> void registerObject( Class<T> type, String name, T object ) {
    OBJECTS.put( type.getName() + "/" + ( name == null ? type.getSimpleName() : name ), object );
  }

  public static <T> T get( Class<T> type ) {
    return get( type, null, null );
  }

  public static <T> T get( Class<T> type, String name, IPentahoSession session ) {
    return type.cast( OBJECTS.get( type.getName() + "/" + ( name == null ? type.getSimpleName() : name ) ) );
  }

  public static String getSystemSetting( String path, String defaultValue ) {
    return settings.getProperty( path, defaultValue );
  }

  public static IApplicationContext getApplicationContext() {
    return applicationContext;
  }
}
