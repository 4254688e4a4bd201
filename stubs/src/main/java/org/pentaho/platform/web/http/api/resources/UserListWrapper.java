package org.pentaho.platform.web.http.api.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * a list of user names.
 */
public class UserListWrapper {
  private final List<String> users;

  public UserListWrapper( List<String> users ) {
    this.users = new ArrayList<>( users );
  }

  public List<String> getUsers() {
    return users;
  }
}
