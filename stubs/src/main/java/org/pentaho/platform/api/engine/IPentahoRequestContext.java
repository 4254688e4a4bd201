package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * where the host's web application is mounted.
 */
public interface IPentahoRequestContext {
  String getContextPath();
}
