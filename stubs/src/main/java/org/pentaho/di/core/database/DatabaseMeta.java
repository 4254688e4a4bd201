package org.pentaho.di.core.database;

/**
 * Stand-in for Kettle (Pentaho Data Integration), in stubs/:
 * where a connection's database is (its JDBC URL) and how its SQL quotes names and strings.
 */
public class DatabaseMeta {
  private final String name;
  private final String url;
  private final String username;
  private final String password;

  /**
   * @param type the JDBC sub-protocol, such as postgresql
   */
  public DatabaseMeta( String name, String type, String host, String database, String port, String username, String password ) {
    this.name = name;
    this.url = "jdbc:" + type.toLowerCase() + "://" + host + ( port == null || port.isEmpty() ? "" : ":" + port ) + "/" + database;
    this.username = username;
    this.password = password;
  }

  public String getName() {
    return name;
  }

  public String getURL() {
    return url;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Always quotes here; Kettle quotes only names that need it, unless set to quote all.
   */
  public String quoteField( String field ) {
    return "\"" + field.replace( "\"", "\"\"" ) + "\"";
  }

  public String quoteSQLString( String string ) {
    return "'" + string.replace( "'", "''" ) + "'";
  }

  public String getQuotedSchemaTableCombination( String schemaName, String tableName ) {
    return ( schemaName == null || schemaName.isEmpty() ? "" : quoteField( schemaName ) + "." ) + quoteField( tableName );
  }

  /**
   * A query that reads no rows but has the table's fields.
   */
  public String getSQLQueryFields( String tableName ) {
    return "SELECT * FROM " + tableName + " WHERE 1=0";
  }
}
