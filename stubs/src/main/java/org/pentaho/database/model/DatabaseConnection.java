/*
 * Seven string properties, each kept as given by its setter with no checks or defaults, so an
 * unset one reads as null.
 */
package org.pentaho.database.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the platform's database connection model, in stubs/:
 * a named connection as a bean, written out as XML or JSON.
 */
@XmlRootElement
public class DatabaseConnection implements IDatabaseConnection {
  private String name;
  private String databaseType;
  private String hostname;
  private String databasePort;
  private String databaseName;
  private String username;
  private String password;

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getDatabaseType() {
    return databaseType;
  }

  public void setDatabaseType( String databaseType ) {
    this.databaseType = databaseType;
  }

  public String getHostname() {
    return hostname;
  }

  public void setHostname( String hostname ) {
    this.hostname = hostname;
  }

  public String getDatabasePort() {
    return databasePort;
  }

  public void setDatabasePort( String databasePort ) {
    this.databasePort = databasePort;
  }

  public String getDatabaseName() {
    return databaseName;
  }

  public void setDatabaseName( String databaseName ) {
    this.databaseName = databaseName;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername( String username ) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword( String password ) {
    this.password = password;
  }
}
