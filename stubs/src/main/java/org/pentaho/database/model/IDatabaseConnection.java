package org.pentaho.database.model;

/**
 * Stand-in for the platform's database connection model, in stubs/:
 * where a named connection's database is and who logs in to it.
 */
public interface IDatabaseConnection {
  String getName();

  String getDatabaseType();

  String getHostname();

  String getDatabasePort();

  String getDatabaseName();

  String getUsername();

  String getPassword();
}
