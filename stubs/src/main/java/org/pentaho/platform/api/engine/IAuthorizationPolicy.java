package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * decides whether the current caller may perform a named action.
 */
public interface IAuthorizationPolicy {
  boolean isAllowed( String actionName );
}
