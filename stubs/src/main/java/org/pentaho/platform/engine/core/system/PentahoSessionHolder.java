package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoSession;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the session of the request this thread serves.
 */
public class PentahoSessionHolder {
  private static final ThreadLocal<IPentahoSession> SESSION = new ThreadLocal<>();

  public static IPentahoSession getSession() {
    return SESSION.get();
  }

  public static void setSession( IPentahoSession session ) {
    SESSION.set( session );
  }

  public static void removeSession() {
    SESSION.remove();
  }
}
