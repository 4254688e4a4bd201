package org.pentaho.platform.api.engine;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * a permission a plug-in registers, with its display name.
 */
public interface IAuthorizationAction {
  String getName();

  String getLocalizedDisplayName( String localeString );
}
