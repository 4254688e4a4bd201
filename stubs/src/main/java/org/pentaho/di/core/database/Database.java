/*
 * Reads and writes all use the connection that connect opens from the meta's URL and login, so
 * connect must come first; disconnect closes it, ignoring a close failure, and sets it to null.
 */
package org.pentaho.di.core.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.core.DBCache;
import org.pentaho.di.core.DBCacheEntry;
import org.pentaho.di.core.exception.KettleDatabaseException;
import org.pentaho.di.core.logging.LoggingObjectInterface;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMeta;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * a JDBC connection to a DatabaseMeta's database: rows, statements and field lists, the field lists
 * kept in DBCache.
 */
public class Database {
  private final DatabaseMeta databaseMeta;
  private Connection connection;

  public Database( DatabaseMeta databaseMeta ) {
    this.databaseMeta = databaseMeta;
  }

  /**
   * Kettle uses parentObject for logging; here it is ignored.
   */
  public Database( LoggingObjectInterface parentObject, DatabaseMeta databaseMeta ) {
    this( databaseMeta );
  }

  public DatabaseMeta getDatabaseMeta() {
    return databaseMeta;
  }

  public void connect() throws KettleDatabaseException {
    try {
      connection = DriverManager.getConnection( databaseMeta.getURL(), databaseMeta.getUsername(), databaseMeta.getPassword() );
    } catch ( SQLException e ) {
      throw new KettleDatabaseException( "Cannot connect to " + databaseMeta.getName(), e );
    }
  }

  public void disconnect() {
    try {
      if ( connection != null ) {
        connection.close();
      }
    } catch ( SQLException ignore ) {
      // nothing more to release
    }
    connection = null;
  }

  /**
   * @param limit the most rows to read, 0 for all
   */
  public List<Object[]> getRows( String sql, int limit ) throws KettleDatabaseException {
    try ( PreparedStatement statement = connection.prepareStatement( sql ) ) {
      statement.setMaxRows( limit );
      List<Object[]> rows = new ArrayList<>();
      try ( ResultSet resultSet = statement.executeQuery() ) {
        int columns = resultSet.getMetaData().getColumnCount();
        while ( resultSet.next() ) {
          Object[] row = new Object[columns];
          for ( int i = 0; i < columns; i++ ) {
            row[i] = resultSet.getObject( i + 1 );
          }
          rows.add( row );
        }
      }
      return rows;
    } catch ( SQLException e ) {
      throw new KettleDatabaseException( "Cannot read rows", e );
    }
  }

  /**
   * Runs one statement with its values bound in order.
   *
   * @return the number of rows changed
   */
  public int execStatement( String sql, RowMetaInterface params, Object[] data ) throws KettleDatabaseException {
    try ( PreparedStatement statement = connection.prepareStatement( sql ) ) {
      for ( int i = 0; i < params.size(); i++ ) {
        statement.setObject( i + 1, data[i] );
      }
      return statement.executeUpdate();
    } catch ( SQLException e ) {
      throw new KettleDatabaseException( "Cannot run statement", e );
    }
  }

  /**
   * The fields a query gives, read from its ResultSetMetaData without reading rows.
   */
  public RowMetaInterface getQueryFields( String sql, boolean param, RowMetaInterface inform, Object[] data ) throws KettleDatabaseException {
    RowMetaInterface fields = new RowMeta();
    try ( PreparedStatement statement = connection.prepareStatement( sql ) ) {
      ResultSetMetaData metaData = statement.getMetaData();
      for ( int i = 1; i <= metaData.getColumnCount(); i++ ) {
        fields.addValueMeta( new ValueMeta( metaData.getColumnName( i ), valueType( metaData.getColumnType( i ) ) ) );
      }
    } catch ( SQLException e ) {
      throw new KettleDatabaseException( "Cannot read the fields of " + sql, e );
    }
    // Only stores; Kettle's getQueryFields first returns a field list already cached for the
    // connection and SQL.
    DBCache.getInstance().put( new DBCacheEntry( databaseMeta.getName(), sql ), fields );
    return fields;
  }

  /**
   * The fields of a table, read from the connection's DatabaseMetaData.
   */
  public RowMetaInterface getTableFieldsMetaByDbMeta( String schemaName, String tableName ) throws KettleDatabaseException {
    RowMetaInterface fields = new RowMeta();
    try ( ResultSet columns = connection.getMetaData().getColumns( null, schemaName, tableName, null ) ) {
      while ( columns.next() ) {
        fields.addValueMeta( new ValueMeta( columns.getString( "COLUMN_NAME" ), valueType( columns.getInt( "DATA_TYPE" ) ) ) );
      }
    } catch ( SQLException e ) {
      throw new KettleDatabaseException( "Cannot read the fields of " + tableName, e );
    }
    DBCache.getInstance().put( new DBCacheEntry( databaseMeta.getName(), "LIGHTWEIGHT_SALT"
        .concat( schemaName == null ? "nullSchema" : schemaName ).concat( tableName == null ? "nullTable" : tableName ) ), fields );
    return fields;
  }

  /**
   * Booleans, binaries and other codes become string and DATE becomes timestamp; Kettle has its
   * own date, boolean and binary types.
   */
  private static int valueType( int sqlType ) {
    switch ( sqlType ) {
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.SMALLINT:
        return ValueMeta.TYPE_INTEGER;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.REAL:
        return ValueMeta.TYPE_NUMBER;
      case Types.DATE:
      case Types.TIMESTAMP:
        return ValueMeta.TYPE_TIMESTAMP;
      default:
        return ValueMeta.TYPE_STRING;
    }
  }
}
