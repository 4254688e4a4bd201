package org.pentaho.platform.web.http.api.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * a list of role names.
 */
public class RoleListWrapper {
  private final List<String> roles;

  public RoleListWrapper( List<String> roles ) {
    this.roles = new ArrayList<>( roles );
  }

  public List<String> getRoles() {
    return roles;
  }
}
