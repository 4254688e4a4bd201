package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoRequestContext;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the request context the host set up.
 */
public class PentahoRequestContextHolder {
  private static IPentahoRequestContext requestContext;

  public static IPentahoRequestContext getRequestContext() {
    return requestContext;
  }

  public static void setRequestContext( IPentahoRequestContext context ) {
    requestContext = context;
  }
}
