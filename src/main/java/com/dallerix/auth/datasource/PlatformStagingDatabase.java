/*
 * Gives the staging database as one of the platform's named connections, looked up anew through
 * ConnectionServiceImpl on each call, so setConnectionName has to run first.
 */
package com.dallerix.auth.datasource;

import com.dallerix.auth.datasource.wizard.service.impl.ConnectionServiceImpl;

import org.pentaho.database.model.IDatabaseConnection;

/**
 * The staging database is one of the platform's named connections.
 */
public class PlatformStagingDatabase implements IStagingDatabase {
  private String connectionName;

  public void setConnectionName( String connectionName ) {
    this.connectionName = connectionName;
  }

  @Override
  public IDatabaseConnection getDatabaseMetadata() {
    return new ConnectionServiceImpl().getConnectionByName( connectionName );
  }
}
