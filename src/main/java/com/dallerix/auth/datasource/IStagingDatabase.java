package com.dallerix.auth.datasource;

import org.pentaho.database.model.IDatabaseConnection;

/**
 * The database that staged data lands in.
 */
public interface IStagingDatabase {
  /**
   * Connection details of the database that staged data lands in, as the platform holds them.
   */
  IDatabaseConnection getDatabaseMetadata();
}
