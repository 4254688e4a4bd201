package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the solution folder and the addresses the host answers on.
 */
public interface IApplicationContext {
  String getSolutionPath( String path );

  String getSolutionRootPath();

  String getPentahoServerName();

  String getBaseUrl();

  String getFullyQualifiedServerURL();
}
