/*
 * Fetches a named database connection from the platform's datasource management service and turns
 * a missing name into an IllegalArgumentException that names it.
 */
package com.dallerix.auth.datasource.wizard.service.impl;

import org.pentaho.database.model.IDatabaseConnection;
import org.pentaho.platform.api.repository.datasource.IDatasourceMgmtService;
import org.pentaho.platform.engine.core.system.PentahoSystem;

/**
 * Looks up the platform's named database connections.
 */
public class ConnectionServiceImpl {

  public IDatabaseConnection getConnectionByName( String name ) {
    // The service is taken from PentahoSystem on every call rather than kept in a field.
    IDatabaseConnection connection = PentahoSystem.get( IDatasourceMgmtService.class ).getDatasourceByName( name );
    if ( connection == null ) {
      throw new IllegalArgumentException( "no connection named " + name );
    }
    return connection;
  }
}
