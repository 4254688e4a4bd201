package org.pentaho.platform.web.http.api.resources.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import org.pentaho.platform.web.http.api.resources.RoleListWrapper;
import org.pentaho.platform.web.http.api.resources.UserListWrapper;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the platform's own user store, kept in memory; the host seeds it from its settings.
 */
public class UserRoleDaoService {
  private static final Map<String, Set<String>> USERS = new ConcurrentSkipListMap<>();
  private static final Set<String> ROLES = new ConcurrentSkipListSet<>();

  public static void addUser( String username, Collection<String> roles ) {
    USERS.put( username, new ConcurrentSkipListSet<>( roles ) );
    ROLES.addAll( roles );
  }

  public UserListWrapper getUsers() {
    return new UserListWrapper( new ArrayList<>( USERS.keySet() ) );
  }

  public RoleListWrapper getRoles() {
    return new RoleListWrapper( new ArrayList<>( ROLES ) );
  }

  public RoleListWrapper getRolesForUser( String username ) {
    return new RoleListWrapper( new ArrayList<>( USERS.getOrDefault( username, Set.of() ) ) );
  }

  public UserListWrapper getRoleMembers( String role ) {
    return new UserListWrapper( USERS.keySet().stream().filter( user -> USERS.get( user ).contains( role ) )
        .collect( Collectors.toList() ) );
  }

  /**
   * This makes no permission check before changing roles, unlike the platform's service, which
   * throws a SecurityException to callers who cannot administer.
   */
  public void createRole( String role ) {
    if ( !ROLES.add( role ) ) {
      throw new IllegalArgumentException( "role exists: " + role );
    }
  }

  /**
   * @param roles role names separated by tabs; their members lose them too
   */
  public void deleteRoles( String roles ) {
    for ( String role : roles.split( "\t" ) ) {
      ROLES.remove( role );
      USERS.values().forEach( userRoles -> userRoles.remove( role ) );
    }
  }
}
