package org.pentaho.di.core;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.di.core.row.RowMetaInterface;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * field lists already read, kept in memory.
 */
public class DBCache {
  private static final DBCache INSTANCE = new DBCache();

  private final Map<DBCacheEntry, RowMetaInterface> cache = new ConcurrentHashMap<>();

  public static DBCache getInstance() {
    return INSTANCE;
  }

  public RowMetaInterface get( DBCacheEntry entry ) {
    return cache.get( entry );
  }

  public void put( DBCacheEntry entry, RowMetaInterface fields ) {
    cache.put( entry, fields );
  }

  /**
   * Forgets every entry of that connection.
   */
  public void clear( String dbname ) {
    // A null dbname removes only entries with a null name; Kettle's DBCache clears everything.
    cache.keySet().removeIf( entry -> Objects.equals( dbname, entry.getDbname() ) );
  }
}
