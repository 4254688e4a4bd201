/*
 * Runs SQL against a platform connection through Kettle's Database class, converting the
 * connection into a DatabaseMeta first. Reads return rows and let KettleDatabaseException escape.
 * Inserts and updates build a statement with ? placeholders and hand the values to execute, which
 * reports the outcome as JSON. Each call opens its own database session and closes it before
 * returning.
 */
package com.dallerix.auth.datasource.wizard.service.impl;

import java.util.List;

import org.json.JSONObject;
import org.pentaho.database.model.IDatabaseConnection;
import org.pentaho.di.core.RowMetaAndData;
import org.pentaho.di.core.database.Database;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleDatabaseException;
import org.pentaho.di.core.row.RowMetaInterface;

/**
 * Reads and writes rows of a table on a named connection; values are bound as parameters.
 */
public class MultitableDatasourceService {

  /**
   * Copies name, type, host, database, port and credentials into a fresh DatabaseMeta, which
   * provides the dialect used for quoting.
   */
  public DatabaseMeta getDatabaseMeta( IDatabaseConnection connection ) {
    return new DatabaseMeta( connection.getName(), connection.getDatabaseType(), connection.getHostname(),
        connection.getDatabaseName(), connection.getDatabasePort(), connection.getUsername(), connection.getPassword() );
  }

  /**
   * @param limit the most rows to read, 0 for all
   */
  public List<Object[]> getSqlRows( String sql, IDatabaseConnection connection, int limit ) throws KettleDatabaseException {
    Database database = new Database( getDatabaseMeta( connection ) );
    try {
      // The finally block disconnects even when connect or the read throws, and the exception
      // still reaches the caller.
      database.connect();
      return database.getRows( sql, limit );
    } finally {
      database.disconnect();
    }
  }

  public JSONObject insertRow( RowMetaAndData row, String table, IDatabaseConnection connection ) {
    DatabaseMeta databaseMeta = getDatabaseMeta( connection );
    RowMetaInterface fields = row.getRowMeta();
    StringBuilder names = new StringBuilder();
    StringBuilder values = new StringBuilder();
    for ( int i = 0; i < fields.size(); i++ ) {
      // Field names are quoted by the dialect. Values never enter the text, only one ? per field.
      names.append( i > 0 ? "," : "" ).append( databaseMeta.quoteField( fields.getValueMeta( i ).getName() ) );
      values.append( i > 0 ? ",?" : "?" );
    }
    // Example: fields id and name on table t give insert into "t" ("id","name") values (?,?) on a
    // dialect that uses double quotes, and the row binds in field order.
    String sql = "insert into " + databaseMeta.quoteField( table ) + " (" + names + ") values (" + values + ")";
    return execute( databaseMeta, sql, row );
  }

  public JSONObject updateRow( RowMetaAndData row, String keyField, String table, IDatabaseConnection connection ) {
    DatabaseMeta databaseMeta = getDatabaseMeta( connection );
    RowMetaInterface fields = row.getRowMeta();
    RowMetaAndData params = new RowMetaAndData();
    StringBuilder sets = new StringBuilder();
    // Index of keyField in the row, found by exact, case-sensitive name match.
    int key = -1;
    for ( int i = 0; i < fields.size(); i++ ) {
      if ( fields.getValueMeta( i ).getName().equals( keyField ) ) {
        key = i;
        continue;
      }
      // The comma test uses the count of values already added, not i, so skipping a key that comes
      // first still yields no leading comma.
      sets.append( params.getRowMeta().size() > 0 ? "," : "" ).append( databaseMeta.quoteField( fields.getValueMeta( i ).getName() ) ).append( "=?" );
      params.addValue( fields.getValueMeta( i ), row.getData()[i] );
    }
    // The key value is added last so that it binds to the final ? of the where clause. Example:
    // fields id, name, email with key id give set "name"=?,"email"=? where "id"=?, bound as name,
    // email, id.
    params.addValue( fields.getValueMeta( key ), row.getData()[key] );
    String sql = "update " + databaseMeta.quoteField( table ) + " set " + sets + " where " + databaseMeta.quoteField( keyField ) + "=?";
    return execute( databaseMeta, sql, params );
  }

  /**
   * Returns {"success":true}, or {"success":false,"msg":...} when Kettle reports a database error.
   * Other exceptions are not caught.
   */
  private JSONObject execute( DatabaseMeta databaseMeta, String sql, RowMetaAndData params ) {
    JSONObject json = new JSONObject();
    Database database = new Database( databaseMeta );
    try {
      database.connect();
      database.execStatement( sql, params.getRowMeta(), params.getData() );
      json.put( "success", true );
    } catch ( KettleDatabaseException e ) {
      json.put( "success", false );
      json.put( "msg", e.getMessage() );
    } finally {
      // Disconnects on both outcomes, so a failed statement does not leave the session open.
      database.disconnect();
    }
    return json;
  }
}
