package org.pentaho.di.core;

import java.util.Objects;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * the key of cached field lists: a connection name and the text read with it.
 */
public class DBCacheEntry {
  private final String dbname;
  private final String sql;

  public DBCacheEntry( String dbname, String sql ) {
    this.dbname = dbname;
    this.sql = sql;
  }

  public String getDbname() {
    return dbname;
  }

  @Override
  public boolean equals( Object o ) {
    return o instanceof DBCacheEntry && Objects.equals( dbname, ( (DBCacheEntry) o ).dbname )
        && Objects.equals( sql, ( (DBCacheEntry) o ).sql );
  }

  @Override
  public int hashCode() {
    return Objects.hash( dbname, sql );
  }
}
