package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the platform session of the user behind a request.
 */
public interface IPentahoSession {
  Object getAttribute( String name );
}
