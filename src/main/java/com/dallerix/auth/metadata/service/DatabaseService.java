/*
 * Database subclass that reads table and query column metadata through the shared DBCache and lets
 * callers force a refresh. getTableFieldsMeta chooses between JDBC metadata and a generated field
 * query based on a variable held in this instance's own VariableSpace, which setVariable fills.
 * Both paths check the cache first, return a cached row when not refreshing, and on refresh clear
 * every cached entry for this connection name before delegating to the inherited Database lookup.
 */
package com.dallerix.auth.metadata.service;

import org.pentaho.di.core.DBCache;
import org.pentaho.di.core.DBCacheEntry;
import org.pentaho.di.core.database.Database;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleDatabaseException;
import org.pentaho.di.core.logging.LogChannelInterface;
import org.pentaho.di.core.logging.LoggingObjectInterface;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.variables.VariableSpace;
import org.pentaho.di.core.variables.Variables;

public class DatabaseService extends Database {
	/**
	 * Private to this object and filled only through setVariable, so the compatibility flag must
	 * be set here before metadata is read.
	 */
	private VariableSpace variables = new Variables();
	private LogChannelInterface log;

	public DatabaseService(final DatabaseMeta databaseMeta) {

		super(databaseMeta);
	}

	public DatabaseService(final LoggingObjectInterface parentObject, final DatabaseMeta databaseMeta) {

		super(parentObject, databaseMeta);
	}

	/**
	 * True only when the variable is exactly "true"; an unset variable defaults to "false".
	 */
	boolean useJdbcMeta() {
		String useJdbcMeta = variables.getVariable("KETTLE_COMPATIBILITY_USE_JDBC_METADATA", "false");
		return Boolean.TRUE.toString().equals(useJdbcMeta);
	}

	public void setVariable(final String variableName, final String variableValue) {
		variables.setVariable(variableName, variableValue);
	}

	/**
	 * Read the database table field names, either from the JDBC metadata or via a field query
	 *
	 * @param schemaName schema
	 * @param tableName the table name to read from the database
	 * @param refresh whether cached field metadata is discarded
	 * @return a row containing field names & types
	 * @throws KettleDatabaseException
	 */
	public RowMetaInterface getTableFieldsMeta(final String schemaName, final String tableName, final Boolean refresh) throws KettleDatabaseException {

		if (useJdbcMeta()) {
			return getTableFieldsMetaByDbMeta(schemaName, tableName, refresh);
		} else {
			// Builds the quoted schema and table reference and a dialect-specific query whose
			// result metadata describes the columns; that SQL text also becomes the cache key in
			// getQueryFields.
			String tableSchema = getDatabaseMeta().getQuotedSchemaTableCombination(schemaName, tableName);

			String sql = getDatabaseMeta().getSQLQueryFields(tableSchema);
			return getQueryFields(sql, false, null, null, refresh);
		}

	}

	public RowMetaInterface getTableFieldsMetaByDbMeta(final String schemaName, final String tableName, final Boolean refresh) throws KettleDatabaseException {
		try {
			String useSchemaName = schemaName;
			String useTableName = tableName;

			// Empty names become null so the JDBC lookup treats them as unspecified, and the cache
			// key uses the nullSchema/nullTable placeholders.
			if ("".equals(useSchemaName)) {
				useSchemaName = null;
			}

			if ("".equals(useTableName)) {
				useTableName = null;
			}

			RowMetaInterface fields = null;
			DBCache dbcache = DBCache.getInstance();
			DBCacheEntry entry = null;
			if (dbcache != null) {
				// The fixed prefix keeps these keys apart from the SQL-text keys used by
				// getQueryFields under the same connection name; e.g. schema "s" and table "t"
				// give "LIGHTWEIGHT_SALTst".
				entry = new DBCacheEntry(getDatabaseMeta().getName(), "LIGHTWEIGHT_SALT".concat(useSchemaName == null ? "nullSchema" : useSchemaName).concat(useTableName == null ? "nullTable" : useTableName));
				fields = dbcache.get(entry);

				if (fields != null && !refresh) {
					return fields;
				}
				if (refresh) {
					// Clears all cached entries for this connection name, not just this table's.
					dbcache.clear(getDatabaseMeta().getName());
				}
			}

			// Calls the inherited two-argument overload, which performs the JDBC metadata read.
			return getTableFieldsMetaByDbMeta(useSchemaName, useTableName);
		} catch (Exception e) {
			// Any failure, including those from the cache, is reported as one
			// KettleDatabaseException with the cause attached.
			throw new KettleDatabaseException("Failed to fetch fields from jdbc meta ", e);
		}
	}

	/**
	 * The cache key is the connection name plus the exact SQL text, so differently spelled queries
	 * are cached separately.
	 */
	public RowMetaInterface getQueryFields(final String sql, final boolean param, final RowMetaInterface inform, final Object[] data, final Boolean refresh) throws KettleDatabaseException {

		DBCache dbcache = DBCache.getInstance();
		DBCacheEntry entry = null;
		if (dbcache != null) {
			entry = new DBCacheEntry(getDatabaseMeta().getName(), sql);
			RowMetaInterface fields = dbcache.get(entry);

			if (fields != null && !refresh) {
				return fields;
			}
			if (refresh) {
				dbcache.clear(getDatabaseMeta().getName());
			}
		}

		// Delegates to the inherited four-argument getQueryFields for the actual read.
		return getQueryFields(sql, param, inform, data);
	}

}
