package org.pentaho.platform.api.repository.datasource;

import org.pentaho.database.model.IDatabaseConnection;

/**
 * Stand-in for the Pentaho platform (host), in stubs/:
 * the host's named database connections.
 */
public interface IDatasourceMgmtService {
  /**
   * @return the connection, or null when none has that name
   */
  IDatabaseConnection getDatasourceByName( String name );
}
